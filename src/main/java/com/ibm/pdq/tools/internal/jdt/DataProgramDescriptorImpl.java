/*
 * Loads an implementation class by name and prints its public static fields. Statement descriptors
 * print as a method line followed by the statement type and SQL, and simple constants print as
 * name = value.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Prints the description of a generated implementation class: its generation constants (generator
 * version, identifier, generation time, collection, package version) and, for each method, the
 * statement with its type.
 */
public class DataProgramDescriptorImpl {

    private final PrintStream out_;

    public DataProgramDescriptorImpl() {
        this(System.out);
    }

    public DataProgramDescriptorImpl(PrintStream out) {
        out_ = out;
    }

    public void printall(String implClassName) throws Exception {
        // Passing true initializes the class, which runs its static initializers, so the fields
        // hold their values when they are read.
        Class<?> implClass = Class.forName(implClassName, true, Thread.currentThread().getContextClassLoader());
        out_.println("Implementation class: " + implClass.getName());
        for (Field field : implClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                continue;
            }
            // The instance argument is ignored for a static field, so null is passed.
            Object value = field.get(null);
            if (value instanceof StatementDescriptor) {
                StatementDescriptor descriptor = (StatementDescriptor) value;
                out_.println("Method: " + descriptor.getMethodNameAndParameterTypesString());
                out_.println("    " + descriptor.getSqlStatementType() + ": " + descriptor.getProcessedSql());
            } else if (field.getType().isPrimitive() || value instanceof String || null == value) {
                // Primitive long fields print in hex, so 255 shows as 0xff. Fields that are
                // neither descriptors nor primitive, String or null print nothing.
                out_.println(field.getName() + " = " + (field.getType() == long.class ? "0x" + Long.toHexString((Long) value) : value));
            }
        }
    }
}

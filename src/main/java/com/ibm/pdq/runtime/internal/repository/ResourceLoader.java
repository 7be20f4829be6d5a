/*
 * Fills the public static message strings from a Properties object by reflection, using each
 * field's own name as the property key. InitilaizeMessages must run before the strings are read or
 * they stay null, and a field whose key is absent keeps its current value.
 */
package com.ibm.pdq.runtime.internal.repository;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

public final class ResourceLoader
{
    public static String COULD_NOT_READ_COLUMN_NAMES;
    public static String IGNORING_UNKNOWN_TABLE;
    public static String NO_MAPPING_FOR_KEY;
    public static String COULD_NOT_FIND_KEYMAP_FOR_TABLE;
    public static String CANNOT_FIND_DBINFO_KEY_IN_CACHE;
    public static String CANNOT_FIND_DBINFO_KEY_IN_KEYMAP;

    public static void InitilaizeMessages(Properties msgs) throws IllegalAccessException
    {
        Field[] fieldArray = ResourceLoader.class.getDeclaredFields();
        for (Field f : fieldArray)
        {
            if ((f.getModifiers() & Modifier.PUBLIC) > 0 && f.getType().equals(String.class))
            {
                String value;
                String name = f.getName();
                if ((value = msgs.getProperty(name)) != null)
                    f.set(null, value);
            }
        }
    }
}

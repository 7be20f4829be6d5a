/*
 * Holds one source reader row: a name plus the fields java_pkgname, classname, methodname,
 * methodsignature, path, lineno, nativemethod, stack_id and stacktraceorder. Every field starts
 * null and is set only through its setter.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of the source reader query (PROJECT_T, SRCINFO_T), as the AccessMetaData row handlers fill it.
 */
public class SourceReaderIt {

	protected Integer lineno;
	/**
	 * name is the only field with no counterpart in Srcinfo_t. The other nine appear there under
	 * the same names and types, so they can be copied across directly.
	 */
	protected String name;
	protected String java_pkgname;
	protected String classname;
	protected String methodname;
	protected String methodsignature;
	protected String path;
	/**
	 * nativemethod is a String, not a boolean, and it is kept exactly as set.
	 */
	protected String nativemethod;
	/**
	 * stack_id, stacktraceorder and lineno are the Integer fields here, and each returns null
	 * until set.
	 */
	protected Integer stack_id;
	protected Integer stacktraceorder;

	public SourceReaderIt() {
	}

	public Integer getLineno() {
		return lineno;
	}

	public void setLineno(Integer lineno) {
		this.lineno = lineno;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJava_pkgname() {
		return java_pkgname;
	}

	public void setJava_pkgname(String java_pkgname) {
		this.java_pkgname = java_pkgname;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getMethodname() {
		return methodname;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	public String getMethodsignature() {
		return methodsignature;
	}

	public void setMethodsignature(String methodsignature) {
		this.methodsignature = methodsignature;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getNativemethod() {
		return nativemethod;
	}

	public void setNativemethod(String nativemethod) {
		this.nativemethod = nativemethod;
	}

	public Integer getStack_id() {
		return stack_id;
	}

	public void setStack_id(Integer stack_id) {
		this.stack_id = stack_id;
	}

	public Integer getStacktraceorder() {
		return stacktraceorder;
	}

	public void setStacktraceorder(Integer stacktraceorder) {
		this.stacktraceorder = stacktraceorder;
	}
}

/*
 * Holds one SRCINFO_T row of fourteen fields. Five of them, stack_id, stacktraceorder, version,
 * lineno and project_key, are Integer and the other nine are String. Every field starts null after
 * the no-argument constructor and changes only through its own setter, with no checks.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of SRCINFO_T, as the AccessMetaData row handlers fill it.
 */
public class Srcinfo_t {

	/**
	 * stack_id and stacktraceorder appear with the same types in SourceReaderIt, and stack_id also
	 * appears in Src_stmt_t and Stack_t, so values copied between them need no conversion.
	 */
	protected Integer stack_id;
	protected Integer stacktraceorder;
	protected String path;
	/**
	 * version is an Integer here, but MCL and Dbinfo_t hold a version as a String. Moving a value
	 * between them needs an explicit parse or toString.
	 */
	protected Integer version;
	protected Integer lineno;
	protected String classname;
	protected String methodname;
	protected String methodsignature;
	protected String nativemethod;
	protected String java_pkgname;
	protected String language;
	/**
	 * project_key is an Integer that stays null when no project is set.
	 */
	protected Integer project_key;
	/**
	 * label and label_type are independent strings, and setting one does not set the other.
	 */
	protected String label;
	protected String label_type;

	public Srcinfo_t() {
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getLineno() {
		return lineno;
	}

	public void setLineno(Integer lineno) {
		this.lineno = lineno;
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

	public String getNativemethod() {
		return nativemethod;
	}

	public void setNativemethod(String nativemethod) {
		this.nativemethod = nativemethod;
	}

	public String getJava_pkgname() {
		return java_pkgname;
	}

	public void setJava_pkgname(String java_pkgname) {
		this.java_pkgname = java_pkgname;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Integer getProject_key() {
		return project_key;
	}

	public void setProject_key(Integer project_key) {
		this.project_key = project_key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel_type() {
		return label_type;
	}

	public void setLabel_type(String label_type) {
		this.label_type = label_type;
	}
}

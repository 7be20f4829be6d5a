package com.ibm.pdq.runtime.internal.qoc;

/**
 * A helper class to get and set the ClassLoader of the current thread
 * 
 * 
 */
public class VTIClassLoaderHelper {

	/**
	 * Each thread sees only the loader it set itself, and get returns null until set is called on
	 * that thread.
	 */
	static ThreadLocal<ClassLoader> currentThreadClassLoader = new ThreadLocal<ClassLoader>();

	public static ClassLoader getCurrentThreadClassLoader() {
		return currentThreadClassLoader.get();
	}

	public static void setCurrentThreadClassLoader(ClassLoader cl) {
		currentThreadClassLoader.set(cl);
	}

}

/*
 * Turns a ResultIterator of bean objects into an iterator of Object[] rows, with one slot per
 * given column name. On the first next() call it looks up, by reflection on that first bean's
 * class, a no-argument getter for each column and keeps them. Later rows reuse those same methods,
 * so every bean must share a class. Columns with no getter stay null in each row, and close()
 * passes straight to the wrapped iterator.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export;

import com.ibm.pdq.runtime.ResultIterator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class RowIterator implements Iterator<Object[]> {
	private ResultIterator pqIterator = null;
	private String[] columnNames = null;
	private Method[] methods = null;

	public RowIterator(ResultIterator pqIterator, String[] columnNames) {
		super();
		this.pqIterator = pqIterator;
		this.columnNames = columnNames;
	}

	public boolean hasNext() {
		return pqIterator.hasNext();
	}

	public Object[] next() {
		Object[] row = new Object[columnNames.length];
		Object objBean = pqIterator.next();

		// Lookup waits for the first bean, because the getters can only be found from an actual
		// instance's class.
		if (methods == null) {
			methods = findMethods(objBean);
		}

		// A failed invoke prints its stack trace and leaves that slot null; the row is still
		// returned.
		for (int i = 0; i < methods.length; i++) {
			try {
				if (methods[i] != null) {
					row[i] = (Object) methods[i].invoke(objBean, (Object[]) null);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return row;
	}

	/**
	 * Does nothing, so nothing is removed from the wrapped iterator.
	 */
	public void remove() {

	}

	public void close() {
		pqIterator.close();
	}

	/**
	 * Tries two passes per column, both ignoring case. First it looks for an exact match, so
	 * "NAME" finds getName. Otherwise it takes the first zero-argument method that starts with
	 * "get" and whose name contains the column name, so "KEY" could find getAppKey.
	 */
	public Method[] findMethods(Object bean) {
		Method[] methods = new Method[columnNames.length];
		Method[] allMethods = bean.getClass().getMethods();
		for (int i = 0; i < columnNames.length; i++) {
			String colName = columnNames[i];
			Method foundMethod = null;
			String methodNameGuess = ("get" + colName).toLowerCase();
			for (Method m : allMethods) {
				String mName = m.getName().toLowerCase();
				if (mName.equals(methodNameGuess)) {
					if (m.getParameterTypes() == null || m.getParameterTypes().length == 0) {
						foundMethod = m;
						break;
					}
				}
			}

			if (foundMethod == null) {
				for (Method m : allMethods) {
					String mName = m.getName().toLowerCase();
					if (mName.startsWith("get")) {
						if (mName.toLowerCase().contains(colName.toLowerCase())) {
							if (m.getParameterTypes() == null || m.getParameterTypes().length == 0) {
								foundMethod = m;
								break;
							}
						}
					}
				}
			}

			methods[i] = foundMethod;
			if (foundMethod == null) {
				System.out.println("could not find method for column " + colName);
			}
		}
		return methods;
	}

	public Method[] getColumnMethods() {
		return methods;
	}

	public String[] getColumnNames() {
		return this.columnNames;
	}
}

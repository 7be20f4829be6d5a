package com.ibm.pdq.hibernate3;

/**
 * Unchecked failure of the Hibernate tuning module, such as a missing prerequisite.
 */
public class HibernateGenerationRuntimeException extends RuntimeException {

	/**
	 * Kept at 1 so serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public HibernateGenerationRuntimeException(String message) {
		super(message);
	}
}

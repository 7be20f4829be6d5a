package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer;

/**
 * Represents an Entity Helper for instance variables are accessed using
 * reflection
 */
public interface Entity {

	/**
	 * Methods are prefixed with an underscore to keep them apart from the entity's own accessors.
	 */
	public Object _getSessionWeakRef();

	public void _setSessionWeakRef(Object pureQueryTracker);

	public void _setSFWeakRef(Object sf);

	public Object _getSFWeakRef();

	public void _setSessionHashCode(Object sessionHashCode);

	public Object _getSessionHashCode();
}

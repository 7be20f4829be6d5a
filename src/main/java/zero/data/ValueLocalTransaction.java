package zero.data;

/**
 * A local transaction that returns some data.
 */
public abstract class ValueLocalTransaction extends LocalTransaction {

	/**
	 * Read only after execute has run; before that the value is whatever the subclass starts with.
	 */
	public abstract Object getValue();
	
}

package zero.data;

/**
 * A unit of work that {@link Manager#inTransaction(LocalTransaction)} runs on one connection,
 * committing when execute returns and rolling back when it throws.
 */
public abstract class LocalTransaction {

	/**
	 * The work of the transaction; throw {@link RollbackException} to roll back quietly.
	 */
	public abstract void execute() throws Exception;

}

package zero.data;

/**
 * Only applicable in local transaction processing. 
 * Thrown if you need to roll back from a local transaction.
 */
public class RollbackException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown out of a local transaction body without being declared.
     */
    private static final long serialVersionUID = -6374788894021760367L;
	
}

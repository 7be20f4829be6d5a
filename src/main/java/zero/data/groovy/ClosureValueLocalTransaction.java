package zero.data.groovy;

import groovy.lang.Closure;

import zero.data.ValueLocalTransaction;

/**
 * Implementation of {@link zero.data.ValueLocalTransaction} that wraps a groovy Closure.
 * Return type will be {@code Object}.
 */
public class ClosureValueLocalTransaction extends ValueLocalTransaction {
	
    /**
     * The closure run by the transaction.
     */
    private Closure closure;

    /**
     * The object return from the closure. Can be null.
     */
    private Object value;

    /**
     * Arguments to the Closure.
     */
    private Object[] args;

    public ClosureValueLocalTransaction (final Closure closure, final Object[] args) {
        this.closure = closure;
        // The array is copied so later changes by the caller do not alter what the closure
        // receives.
        this.args = args.clone();
    }

	public ClosureValueLocalTransaction (final Closure closure) {
        this.closure = closure;
        // A null args array makes execute call the closure with no arguments.
        this.args = null;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void execute() throws Exception {
        if (null == args) {
            // The closure's return value is kept, including null, for getValue to return.
            value = closure.call();
        } else {
            value = closure.call(args);
        }
    }
}

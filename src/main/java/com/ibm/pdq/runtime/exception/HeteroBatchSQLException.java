/*
 * Wraps one SQLException from a failed JDBC batch so that callers can tell which batch element,
 * and which statement of a heterogeneous batch, it belongs to, and links such wrappers into a
 * chain of their own. The wrapping constructor keeps the wrapped exception and records its
 * position in the chain it came from. For exceptions whose class lies in the com.ibm.db2.jcc
 * package, it also parses the message for element and statement numbers. Most Throwable and
 * SQLException accessors forward to the wrapped exception, and the DB2Diagnosable methods forward
 * only when the wrapped exception implements that interface. The next-exception chain lives in
 * this class's own field, so only instances of this class can be linked, and each is appended at
 * the tail.
 */
package com.ibm.pdq.runtime.exception;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;
import com.ibm.db2.jcc.DBBindDiagnostics;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

/**
 * Implements DB2Diagnosable itself so any wrapper can be asked for SQLCA and bind diagnostics; the
 * answers come from the wrapped exception or are null.
 */
public class HeteroBatchSQLException extends SQLException implements
        DB2Diagnosable {
    private static final long serialVersionUID = -5217442784449778863L;
    /**
     * A wrapped message must start with this prefix, immediately followed by a digit, for
     * parseBatchElementStmtOffset to find offsets.
     */
    private static final String batchElementHeader_ = "Error for batch element #";
    /**
     * The wrapped exception, or this object itself when nothing was wrapped; every delegating
     * method reads from it.
     */
    private final SQLException exceptionContainer_;
    /**
     * Being final, it holds its default false while the superclass constructor runs and becomes
     * true only at the end of each constructor; the overridden methods check it to fall back to
     * inherited behaviour during that window.
     */
    private final boolean initialized_;
    private final boolean implementsDB2Diagnosable_;
    /**
     * Zero-based offsets parsed from the message; -1 means unknown, and either one being other
     * than -1 makes the exception row specific.
     */
    private int batchElementOffset_;
    private int stmtOffset_;
    /**
     * Position of the wrapped exception in the chain it was taken from; stays 0 when the wrapped
     * exception is null.
     */
    private int originalOffsetInChain_;
    /**
     * Head of this class's own chain, kept apart from the chain inherited from SQLException.
     */
    private HeteroBatchSQLException nextHeteroBatchSQLException_ = null;
    /**
     * True only when a non-null exception was wrapped; when false, the delegating getters throw
     * DataRuntimeException instead of answering.
     */
    private boolean validContainer_ = false;

    public HeteroBatchSQLException() {
        super();
        exceptionContainer_ = this;
        validContainer_ = false;
        implementsDB2Diagnosable_ = false;
        batchElementOffset_ = -1;
        stmtOffset_ = -1;
        initialized_ = true;
    }

    public HeteroBatchSQLException(SQLException sqlExceptionToBeWrapped,
            int originalOffsetInChain) {
        super();
        if (null != sqlExceptionToBeWrapped) {
            originalOffsetInChain_ = originalOffsetInChain;
            exceptionContainer_ = sqlExceptionToBeWrapped;
            Class<?> inputSQLExceptionClass = sqlExceptionToBeWrapped.getClass();
            // parseBatchElementStmtOffset reads exceptionContainer_, so it must run after that
            // field is assigned. Exceptions from other packages are treated as not row specific.
            if (inputSQLExceptionClass.getCanonicalName().startsWith(
                    "com.ibm.db2.jcc.")) {
                parseBatchElementStmtOffset();
                if (sqlExceptionToBeWrapped instanceof DB2Diagnosable) {
                    implementsDB2Diagnosable_ = true;
                } else {
                    implementsDB2Diagnosable_ = false;
                }
            } else {
                implementsDB2Diagnosable_ = false;
                batchElementOffset_ = -1;
                stmtOffset_ = -1;
            }
            validContainer_ = true;
            initialized_ = true;
        } else {
            // With nothing to wrap, the object points at itself and is marked invalid, so the
            // delegating getters will throw.
            exceptionContainer_ = this;
            validContainer_ = false;
            implementsDB2Diagnosable_ = false;
            batchElementOffset_ = -1;
            stmtOffset_ = -1;
            initialized_ = true;
        }
    }

    /**
     * Returns this class's chain rather than the inherited one, so JDBC code walking
     * getNextException sees only wrappers.
     */
    public SQLException getNextException() {
        return nextHeteroBatchSQLException_;
    }

    public HeteroBatchSQLException getNextHeteroBatchSQLException() {
        return nextHeteroBatchSQLException_;
    }

    public int getOriginalOffsetInChain() {
        return originalOffsetInChain_;
    }

    public SQLException getUnderlyingSQLException() {
        return exceptionContainer_;
    }

    public boolean isRowSpecificSQLException() {
        return batchElementOffset_ != -1 || stmtOffset_ != -1;
    }

    public boolean implementsDB2Diagnosable() {
        return implementsDB2Diagnosable_;
    }

    /**
     * Rejects anything that is not a wrapper, including null, because the chain field is typed to
     * this class.
     */
    synchronized public void setNextException(SQLException ex) {
        if (ex instanceof HeteroBatchSQLException) {
            setNextHeteroBatchSQLException((HeteroBatchSQLException) ex);
        } else {
            throw new DataRuntimeException(
                    "Input parameter of HeteroBatchSQLException.setNextException must be an instance "
                            + "of HeteroBatchSQLException", ex, 11730,
                    "3.300.29");
        }
    }

    synchronized public void setNextHeteroBatchSQLException(
            HeteroBatchSQLException ex) {
        // Walks to the tail so earlier links keep their order; each append walks the whole chain.
        // The lock is held only on this object, not on the links being walked.
        if (nextHeteroBatchSQLException_ == null) {
            nextHeteroBatchSQLException_ = ex;
        } else {
            HeteroBatchSQLException previousHeteroBatchSQLException = nextHeteroBatchSQLException_;
            while (previousHeteroBatchSQLException.nextHeteroBatchSQLException_ != null)
                previousHeteroBatchSQLException = previousHeteroBatchSQLException.nextHeteroBatchSQLException_;
            previousHeteroBatchSQLException.nextHeteroBatchSQLException_ = ex;
        }
    }

    public DBBindDiagnostics getBindDiagnostics() {
        // The cast is guarded by the flag from the constructor, which is true only when the
        // wrapped exception is a DB2Diagnosable.
        if (implementsDB2Diagnosable_) {
            return ((DB2Diagnosable) exceptionContainer_).getBindDiagnostics();
        } else {
            return null;
        }
    }

    public DB2Sqlca getSqlca() {
        if (implementsDB2Diagnosable_) {
            return ((DB2Diagnosable) exceptionContainer_).getSqlca();
        } else {
            return null;
        }
    }

    public Throwable getThrowable() {
        if (implementsDB2Diagnosable_) {
            return ((DB2Diagnosable) exceptionContainer_).getThrowable();
        } else {
            return null;
        }
    }

    /**
     * Prints nothing when the wrapped exception is not a DB2Diagnosable.
     */
    public void printTrace(PrintWriter printWriter, String messageHeader) {
        if (implementsDB2Diagnosable_) {
            ((DB2Diagnosable) exceptionContainer_).printTrace(printWriter,
                    messageHeader);
        }
    }

    public int getBatchElementOffset() {
        return batchElementOffset_;
    }

    public int getStmtOffset() {
        return stmtOffset_;
    }

    /**
     * Localized text used as the message of every DataRuntimeException thrown when no exception
     * was wrapped.
     */
    private String notInitializedMsg() {
        return Messages.getText("ERR_HETEROBATCH_WRAP", //$NON-NLS-1$
                "pureQuery Runtime"); //$NON-NLS-1$
    }

    private void parseBatchElementStmtOffset() {
        // Example: the header followed by "5 x y z w v 2 tail" splits into
        // "5","x","y","z","w","v","2","tail", giving batchElementOffset_ 4 and stmtOffset_ 1. The
        // message numbers are one-based, and both offsets are stored zero-based.
        String exceptiomMessage = exceptionContainer_.getMessage();
        if (exceptiomMessage.startsWith(batchElementHeader_)
                && Character
                        .isDigit(exceptiomMessage.charAt(batchElementHeader_
                                .length()))) {
            exceptiomMessage = exceptiomMessage.substring(batchElementHeader_
                    .length());
            String[] tokens = null;
            try {
                // Splits on '#', ':' or whitespace into at most eight tokens, so tokens[6] is the
                // seventh field and any remainder stays in tokens[7]. Adjacent separators yield
                // empty tokens, which shift later positions.
                tokens = exceptiomMessage.split("[#:\\s]", 8); //$NON-NLS-1$
            } catch (PatternSyntaxException e) {
                System.out.println(e.toString());
                e.printStackTrace();
            }
            if (null != tokens && tokens.length > 1) {
                try {
                    // A first token that is not a plain integer, such as "5,", leaves the
                    // exception non-row specific and skips the statement parsing.
                    batchElementOffset_ = Integer.parseInt(tokens[0]) - 1;
                } catch (NumberFormatException e) {
                    batchElementOffset_ = -1;
                    stmtOffset_ = -1;
                    tokens = null;
                }
                // When a batch element was found but no numeric seventh token follows, the
                // statement offset defaults to 0, the first statement.
                if (null != tokens && tokens.length > 6
                        && tokens[6].length() > 0
                        && Character.isDigit(tokens[6].charAt(0))) {
                    try {
                        stmtOffset_ = Integer.parseInt(tokens[6]) - 1;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        stmtOffset_ = 0;
                    }
                } else {
                    stmtOffset_ = 0;
                }
            } else {
                // A single token means no separator followed the number, so no offsets are
                // recorded.
                batchElementOffset_ = -1;
                stmtOffset_ = -1;
            }
        } else {
            batchElementOffset_ = -1;
            stmtOffset_ = -1;
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public int getErrorCode() {
        // The first check covers calls made while the superclass constructor is still running.
        // After construction, an instance with no wrapped exception throws here rather than
        // reporting its own empty state.
        if (!initialized_) {
            return super.getErrorCode();
        }
        if (validContainer_) {
            return exceptionContainer_.getErrorCode();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11731,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public String getSQLState() {
        if (!initialized_) {
            return super.getSQLState();
        }
        if (validContainer_) {
            return exceptionContainer_.getSQLState();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11732,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public Throwable fillInStackTrace() {
        // Throwable's constructor calls fillInStackTrace, which reaches this override before the
        // fields are set; the initialized_ check sends that call to the inherited version.
        // Afterwards, the wrapped exception's stack is refilled and that exception, not this
        // wrapper, is returned.
        if (!initialized_) {
            return super.fillInStackTrace();
        }
        if (validContainer_) {
            return exceptionContainer_.fillInStackTrace();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11733,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public Throwable getCause() {
        // Cause, messages and stack trace all come from the wrapped exception, so this wrapper's
        // own inherited state is never reported once it is constructed with a valid container.
        if (!initialized_) {
            return super.getCause();
        }
        if (validContainer_) {
            return exceptionContainer_.getCause();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11734,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public String getLocalizedMessage() {
        if (!initialized_) {
            return super.getLocalizedMessage();
        }
        if (validContainer_) {
            return exceptionContainer_.getLocalizedMessage();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11735,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public String getMessage() {
        if (!initialized_) {
            return super.getMessage();
        }
        if (validContainer_) {
            return exceptionContainer_.getMessage();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11736,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public StackTraceElement[] getStackTrace() {
        if (!initialized_) {
            return super.getStackTrace();
        }
        if (validContainer_) {
            return exceptionContainer_.getStackTrace();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11737,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    synchronized public Throwable initCause(Throwable throwable) {
        if (!initialized_) {
            return super.initCause(throwable);
        }
        if (validContainer_) {
            // Sets the cause on the wrapped exception; Throwable allows this only once, so it
            // throws IllegalStateException if that exception already has a cause.
            return exceptionContainer_.initCause(throwable);
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11738,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public void printStackTrace() {
        if (!initialized_) {
            super.printStackTrace();
            return;
        }
        if (validContainer_) {
            // Prints the wrapped exception's trace, so the frames where this wrapper was created
            // do not appear.
            exceptionContainer_.printStackTrace();
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11739,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public void printStackTrace(PrintStream err) {
        if (!initialized_) {
            super.printStackTrace(err);
            return;
        }
        if (validContainer_) {
            exceptionContainer_.printStackTrace(err);
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11740,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public void printStackTrace(PrintWriter err) {
        if (!initialized_) {
            super.printStackTrace(err);
            return;
        }
        if (validContainer_) {
            exceptionContainer_.printStackTrace(err);
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11741,
                    "3.300.29");
        }
    }

    /**
     * Delegates all methods to exceptionContainer
     */
    public void setStackTrace(StackTraceElement[] trace) {
        if (!initialized_) {
            super.setStackTrace(trace);
            return;
        }
        if (validContainer_) {
            exceptionContainer_.setStackTrace(trace);
        } else {
            throw new DataRuntimeException(notInitializedMsg(), null, 11742,
                    "3.300.29");
        }
    }

    public String toString() {
        // similar to SQLException.toString(), but no nextException and
        // print SQLCA if we wrap a DB2Diagnosable.

        if (!initialized_) {
            return super.toString();
        }

        if (!validContainer_) {
            throw new DataRuntimeException(notInitializedMsg(), null, 11743,
                    "3.300.29");
        }

        StringBuilder sb = new StringBuilder("HeteroBatchSQLException, ");//$NON-NLS-1$
        // The statement offset is printed only when it is 0 or more, while the batch element
        // offset is always printed for a row-specific exception.
        if (isRowSpecificSQLException()) {
            if (stmtOffset_ >= 0) {
                sb.append("stmtOffset: ");//$NON-NLS-1$
                sb.append(stmtOffset_);
                sb.append(", ");//$NON-NLS-1$
            }
            sb.append("batchElementOffset: ");//$NON-NLS-1$
            sb.append(batchElementOffset_);
            sb.append(", ");//$NON-NLS-1$
        } else {
            sb.append("Non-row specific exception, "); //$NON-NLS-1$
        }
        // SQLCA fields are read through getSqlca, so this section appears only for a wrapped
        // DB2Diagnosable.
        if (implementsDB2Diagnosable_) {
            sb.append("DB2Diagnosable {DB2Sqlca: ");//$NON-NLS-1$
            DB2Sqlca db2Sqlca = getSqlca();
            if (null != db2Sqlca) {
                sb.append('{');
                sb.append("SQLCode: ");//$NON-NLS-1$
                sb.append(db2Sqlca.getSqlCode());
                sb.append(", SQLErrMc: \"");//$NON-NLS-1$
                sb.append(db2Sqlca.getSqlErrmc());
                sb.append("\", SQLErrP: \"");//$NON-NLS-1$
                sb.append(db2Sqlca.getSqlErrp());
                sb.append("\", SQLState: \"");//$NON-NLS-1$
                sb.append(db2Sqlca.getSqlState());
                sb.append("\", SQLWarn: \"");//$NON-NLS-1$
                sb.append(db2Sqlca.getSqlWarn());
                sb.append("\", SQLErrD: ");//$NON-NLS-1$
                sb.append(Arrays.toString(db2Sqlca.getSqlErrd()));
                sb.append(", SQLErrmcTokens: ");//$NON-NLS-1$
                sb.append(Arrays.toString(db2Sqlca.getSqlErrmcTokens()));
                sb.append("}, ");//$NON-NLS-1$
            } else {
                sb.append("{null}, ");//$NON-NLS-1$
            }
            sb.append(", BindDiagnostics: ");//$NON-NLS-1$
            sb.append(getBindDiagnostics());
            sb.append("}, ");//$NON-NLS-1$
        }
        sb.append("original Offset in SQLException chain: ");//$NON-NLS-1$
        sb.append(originalOffsetInChain_);
        sb.append(", ");//$NON-NLS-1$
        // Ends with the wrapped exception's own toString, which for a plain Throwable gives its
        // class name and message.
        sb.append("Actual Exception: ");//$NON-NLS-1$
        sb.append(exceptionContainer_.toString());
        return sb.toString();
    }
}

package com.ibm.pdq.runtime.exception;

import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.internal.generator.GeneratorImpl;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Provides methods for exception and warning factories used by the pureQuery Runtime or Runtime
 * for DB2 by JCC implementations.  Methods defined, as the name implies, adds a warning to the
 * container of which are available to the consumer/developer.  Additionally, warnings can invoke
 * the log facility.  These methods are appropriate when you should not throw an exception.
 * @see PureQueryWarning
 *
 */
public class WarningFactory
{
    /**
     * The warning log level - warnings must be logged at a level greater than or equal to this level to be logged by the runtime
     */
    public static final Level warningsLogLevel = Level.WARNING;

    // THIS CODE MUST ONLY BE INVOKED FROM THE generator.
    /**
     * Creates a PureQueryWarning that is embedded in the
     * generator warning container and logged.
     *
     * @param exceptionMessage Message to delegate to supertype's constructor describing this warning
     * @param exceptionLocation The value corresponding to the warning message identifier
     * @param generatorImpl the generator, used as the warnings collector to which the warning instance is added.
     * @param node the node in the abstract source tree being processed that is related to the warning.  This
     *             structure correlates to the structure used in the source parsing performed by the generator.
     * @param methodInfo the method information related to the warning.  May be null.
     * @param sourceClass The source class of the routine causing the trace.
     * @param sourceMethod The source method on that class that causes the trace.
     */
    public static void createPureQueryWarningForGeneratorOnly (
            String exceptionMessage,
            int exceptionLocation,
            GeneratorImpl generatorImpl,
            ASTNode node,
            MethodInfo methodInfo,
            Class<?>sourceClass, String sourceMethod)
    {
        // The generator serves as the warnings collector, so the warning reaches both the
        // generator's list and the log. The product version is fixed here.
        createPureQueryWarning(exceptionMessage,
                             exceptionLocation,
                             generatorImpl,
                             node,
                             methodInfo,
                             sourceClass,
                             sourceMethod,
                             "3.300.29");
    }

    /**
     * Creates a PureQueryWarning and places the exceptions in the log.
     * The warning is not added to any queues available to the consumer.
     *
     * @param exceptionMessage Message to delegate to supertype's constructor describing this warning
     * @param exceptionLocation The value corresponding to the warning message identifier
     * @param sourceClass The source class of the routine causing the trace.
     * @param sourceMethod The source method on that class that causes the trace.
     */
    public static void createPureQueryWarningForRuntimeLogOnly (
            String exceptionMessage,
            int exceptionLocation,
            Class<?>sourceClass, String sourceMethod)
    {
        // Nothing is created or kept; only a log record is written. sourceClass must not be null,
        // since its canonical name is read.
        logWarning((PureQueryWarning)null,
                   exceptionMessage,
                   exceptionLocation,
                   sourceClass.getCanonicalName(),
                   sourceMethod,
                   (Throwable)null);
    }

    /**
     * Creates a PureQueryWarning and places the exceptions in the log.
     * This warning is not added to any queues available to the consumer.
     * The log priority is always
     * <code>warningsLogLevel</code> in this context.
     *
     * @param exceptionMessage the message.
     * @param exceptionLocation the warning message identifier.
     * @param cause the Throwable that should be printed.
     * @param sourceClass the location, the routine's class location.
     * @param sourceMethod the location, the routine's method location.
     */
    public static void createPureQueryWarningForToolsLogOnly (
            String exceptionMessage,
            int exceptionLocation,
            Class<?>sourceClass, String sourceMethod, Throwable cause)
    {
        // The cause is handed to the logger so its stack trace is recorded with the message.
        logWarning((PureQueryWarning)null,
                   exceptionMessage,
                   exceptionLocation,
                   sourceClass.getCanonicalName(),
                   sourceMethod,
                   cause);
    }

    /**
     * Creates a PureQueryWarning and places the exceptions in the log.
     * This warning is not added to any queues available to the consumer.
     * The log priority is always
     * <code>warningsLogLevel</code> in this context.
     *
     * @param exceptionMessage the message.
     * @param exceptionLocation the warning message identifier.
     * @param sourceClass the location, the routine's class location.
     * @param sourceMethod the location, the routine's method location.
     */
    public static void createPureQueryWarningForToolsLogOnly (
            String exceptionMessage,
            int exceptionLocation,
            Class<?>sourceClass, String sourceMethod)
    {
        logWarning((PureQueryWarning)null,
                   exceptionMessage,
                   exceptionLocation,
                   sourceClass.getCanonicalName(),
                   sourceMethod,
                   (Throwable)null);
    }

    /**
     * Creates a PureQueryWarning without a cause, adds it to the given warnings collector and logs it.
     *
     * @param exceptionMessage Message to delegate to supertype's constructor describing this warning
     * @param exceptionLocation The value corresponding to the warning message identifier
     * @param pdqWarningsInternal the warnings collector object to which the warning instance is added.
     * @param node the node in the abstract source tree being processed that is related to the warning.  This
     *             structure correlates to the structure used in the source parsing performed by the generator.
     * @param methodInfo the method information related to the warning.  May be null.
     * @param sourceClass The source class of the routine causing the trace.
     * @param sourceMethod The source method on that class that causes the trace.
     */
    private static PureQueryWarning createPureQueryWarning (
            String exceptionMessage,
            int exceptionLocation,
            WarningsCollector pdqWarningsInternal,
            ASTNode node,
            MethodInfo methodInfo,
            Class<?>sourceClass,
            String sourceMethod,
            String productVersion)
    {
        // Behaves like the cause variant with a null cause.
        return createPureQueryWarningWithCause (exceptionMessage, (Throwable)null, exceptionLocation,  pdqWarningsInternal, node, methodInfo, sourceClass, sourceMethod, productVersion);
    }

    /**
     * Creates a PureQueryWarning with a Throwable cause, adds it to the given warnings collector
     * and logs it.
     * @param exceptionMessage Message to delegate to supertype's constructor describing this warning
     * @param cause the Throwable cause of the exception
     * @param exceptionLocation The value corresponding to the warning message identifier
     * @param pdqWarningsInternal the warnings collector object to which the warning instance is added.
     * @param node the node in the abstract source tree being processed that is related to the warning.  This
     *             structure correlates to the structure used in the source parsing performed by the generator.
     * @param methodInfo the method information related to the warning.  May be null.
     * @param sourceClass The source class of the routine causing the trace.
     * @param sourceMethod The source method on that class that causes the trace.
     */
    private static PureQueryWarning createPureQueryWarningWithCause (
            String exceptionMessage,
            Throwable cause,
            int exceptionLocation,
            WarningsCollector pdqWarningsInternal,
            ASTNode node,
            MethodInfo methodInfo,
            Class<?>sourceClass,
            String sourceMethod,
            String productVersion)
    {
        PureQueryWarning pureQueryWarning = null;

        pureQueryWarning = new PureQueryWarning(exceptionMessage,
                                                cause,
                                                exceptionLocation,
                                                productVersion,
                                                node,
                                                methodInfo);

        // Added to the collector before logging, so the warning is kept even when the log level
        // filters it out. The collector must not be null.
        pdqWarningsInternal.addWarning(pureQueryWarning);

        // Because a warning is passed, logWarning takes the message and any cause from it. The
        // null message, the placeholder location 99999 and the null cause given here are not used.
        logWarning(pureQueryWarning,
                   (String)null,
                   99999, /*UNKNOWN_IDENTIFIER*/
                   sourceClass.getCanonicalName(),
                   sourceMethod,
                   (Throwable)null);
        return pureQueryWarning;
    }

    /**
     * Helper routine to log a warning.  If a PureQueryWarning is supplied, its message is logged;
     * otherwise a message is formatted from the other parameters.
     *
     * @param pureQueryWarning an existing PureQueryWarning, or null.
     * @param exceptionMessage If pureQueryWarning is not supplied, use this message to format the logged message.
     * @param exceptionLocation The value corresponding to the warning message identifier.
     * @param sourceClass The source class of the routine causing the trace.
     * @param sourceMethod The source method on that class that causes the trace.
     * @param cause The Throwable to be traced, unless the supplied pureQueryWarning has its own cause.
     */
    private static void logWarning(PureQueryWarning pureQueryWarning,
                                   String exceptionMessage,
                                   int exceptionLocation,
                                   String sourceClass,
                                   String sourceMethod,
                                   Throwable cause)
    {
        Logger logger = Log.getLogger();
        // With no logger, or with WARNING not enabled, nothing is formatted or written.
        if (null != logger && logger.isLoggable(warningsLogLevel))
        {
            String warningMessage;
            if (null != pureQueryWarning)
            {
                warningMessage = pureQueryWarning.getMessage();
                Throwable pqWarningCause = pureQueryWarning.getCause();
                if (null != pqWarningCause)
                {
                    // A cause carried by the warning overrides the cause argument.
                    cause = pqWarningCause;
                }
            }
            else
            {
                // Only this branch uses exceptionLocation and exceptionMessage.
                warningMessage = PureQueryWarning.formatMessage(exceptionLocation, "3.300.29", exceptionMessage);
            }
            // Explicit class and method names make the log record show the caller rather than this
            // factory.
            logger.logp(warningsLogLevel, sourceClass, sourceMethod, warningMessage, cause);
        }
    }
}

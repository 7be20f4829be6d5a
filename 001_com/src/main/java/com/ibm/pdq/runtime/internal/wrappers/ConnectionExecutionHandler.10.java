package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.PDQConnectionCallbackImpl;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base handler holding per-connection state: property refresh settings, capture keys, special
 * register tracking and cached reflective JDBC methods.
 */
public abstract class ConnectionExecutionHandler implements ExecutionHandler
{
    public Connection physicalConnection_ = null;
    protected static final Logger logger__ = Log.getClientOptimizerLogger();
    private short executionMode_;
    private CachedConnectionAttributes currentConnectionAttributes_;
    private CentralStoreKey inputCaptureKey_;
    private CentralStoreKey outputCaptureKey_;
    private CentralStoreKey propertyRedirectedKey_;
    private CentralStoreKey tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_;
    private long propertiesRefreshInterval_;
    private boolean propertyRefreshEnabled_;
    private String propertiesGroupId_;
    private boolean isAccessResolutionNotLogged_;
    private DataProperties.RepositoryRequiredValue repositoryRequired_;
    private String outputXmlRepository_;
    private StaticProfileCaptureHelper profilerHelperInstance_;
    protected boolean hasPhysicalConnection_ = true;
    protected CentralStoreKey.CachedConnectionInfo connInfo_ = null;
    protected Object baseDS_;
    private String globalPropertyString_;
    private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_ = new DataProperties.SourceInfoForNonGlobalProperties();
    protected CachedResolvedStates currentStates_ = null;
    private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;
    protected StaticProfileConstants.DBInfo dbInfo_ = StaticProfileConstants.DBInfo.dummyDBInfo_;
    private HashMap<String, String> cursorNameToSelectStmtMap_ = new HashMap<>();
    private boolean repositoryConnection_ = false;
    private boolean nextInvokeResetRepositoryConnection_ = false;
    private boolean saveServiceThread_ = false;
    private boolean srValueSetChangeRequired_ = false;
    private boolean srValueSetImmediateTrackRequired_ = false;
    private boolean specialRegQueryFailedEarlier_ = false;
    private String currentSrValue_ = null;
    private String specialRegSqlUsed_ = null;
    private boolean untrackedSpecialRegisterSetFound_ = false;
    public String connectionsTimeZoneCEH_ = null;
    private PdqServiceThreadProvider serviceThreadProvider_ = null;
    public static Method methodPrepareStatement4args_;
    protected static Method methodPrepareStatementAGKIntFlag_;
    protected static Method methodPrepareStatementAGKIntArray_;
    protected static Method methodPrepareStatementAGKStringArray_;
    protected static Method methodPrepareCall4args_;
    protected static Method methodStmt3ints_;

    /**
     * Refresh is enabled outright when either the handler interval is positive or the key interval
     * is nonzero. Only when both are unset does it depend on where the properties live and on the
     * activation check interval.
     */
    private void setPropertyRedirectedKeyCEH(CentralStoreKey propertyRedirectedKey)
    {
        this.propertyRedirectedKey_ = propertyRedirectedKey;

        if ((this.propertiesRefreshInterval_ <= 0L) &&
            (propertyRedirectedKey.getPropertiesRefreshIntervalInMinutes() == 0L))
        {
            boolean repositoryPropertiesOnDBMS = propertyRedirectedKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM;

            // Throws NumberFormatException if the property is not a valid long.
            long asyncInterval = Long.parseLong(DataProperties.getProperty("pdq.runtimeGroupActivationCheckInterval"));

            // Inside this branch the interval is at most zero and the key interval is exactly
            // zero, so the last condition is true only when the handler interval is exactly zero.
            // A negative handler interval therefore disables refresh.
            if ((repositoryPropertiesOnDBMS) && (asyncInterval > 0L) && ((this.propertiesRefreshInterval_ >= 0L) || (propertyRedirectedKey.getPropertiesRefreshIntervalInMinutes() >= 0L)))
            {
                this.propertyRefreshEnabled_ = true;
            }
            else {
                this.propertyRefreshEnabled_ = false;
            }
        }
        else {
            this.propertyRefreshEnabled_ = true;
        }
    }

    public CentralStoreKey getPropertyRedirectedKeyCEH() {
        return this.propertyRedirectedKey_;
    }

    public boolean isPropertyRefreshEnabledCEH() {
        return this.propertyRefreshEnabled_;
    }

    public long getPropertiesRefreshIntervalCEH() {
        return this.propertiesRefreshInterval_;
    }

    public String getPropertiesGroupIdCEH() {
        return this.propertiesGroupId_;
    }

    public void setPropertiesGroupIdCEH(String propertiesGroupId) {
        this.propertiesGroupId_ = propertiesGroupId;
    }

    public DataProperties.RepositoryRequiredValue getRepositoryRequiredCEH() {
        return this.repositoryRequired_;
    }

    public void setRepositoryRequiredCEH(String repositoryRequired)
        throws SQLException
    {
        this.repositoryRequired_ = DataProperties.parseRepositoryRequiredValue(repositoryRequired, this.propertyRedirectedKey_, this.sourceInfoForNonGlobalProperties_);
    }

    public String getOutputXmlRepositoryCEH()
    {
        return this.outputXmlRepository_;
    }

    public void setOutputXmlRepositoryCEH(String outputXmlRepository) {
        this.outputXmlRepository_ = outputXmlRepository;
    }

    public CentralStoreKey getOutputCaptureKeyCEH() {
        return this.outputCaptureKey_;
    }

    public void setOutputCaptureKeyCEH(CentralStoreKey outputCaptureKey) {
        this.outputCaptureKey_ = outputCaptureKey;
    }

    public void setSrValueSetChangeRequired(boolean srChangeReq)
    {
        this.srValueSetChangeRequired_ = srChangeReq;
    }
    public boolean getSrValueSetChangeRequired() {
        return this.srValueSetChangeRequired_;
    }

    public void setSrValueSetImmediateTrackRequired(boolean srImmedChangeReq) {
        this.srValueSetImmediateTrackRequired_ = srImmedChangeReq;
    }
    public boolean getSrValueSetImmediateTrackRequired() {
        return this.srValueSetImmediateTrackRequired_;
    }
    public void setSpecialRegQueryFailedEarlier(boolean queryFailed) {
        this.specialRegQueryFailedEarlier_ = queryFailed;
    }
    public boolean getSpecialRegQueryFailedEarlier() {
        return this.specialRegQueryFailedEarlier_;
    }

    /**
     * Builds the special register query once, from dbInfo_, and caches it. If dbInfo_ changes
     * later the cached text is not rebuilt.
     */
    public String getSpecialRegSqlUsed()
    {
        if (null != this.specialRegSqlUsed_)
        {
            String srQueryUsed = this.specialRegSqlUsed_;
            return srQueryUsed;
        }

        String srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode ||'|PRECISION: ' || current precision";

        // On DB2 for z/OS the PRECISION register is always included and DECFLOAT ROUNDING only
        // when DECFLOAT is supported. On other databases PRECISION is never included.
        if (StaticProfileConstants.DatabaseType.DB2forZOS == this.dbInfo_.databaseType_)
        {
            if (!this.dbInfo_.supportsDecFloat_)
                srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|PRECISION: ' || current precision";
        }
        else if (this.dbInfo_.supportsDecFloat_)
        {
            srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode";
        }
        else {
            srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid";
        }

        // Column 1 is the concatenated register string and column 2 is the time zone.
        // performSRegQueryAndSetTimeZone reads the two by position.
        if (this.dbInfo_.supportsTimestampWithTimeZone_)
            srQueryUsed = "select " + srQueryUsed + ", SESSION TIME ZONE" + " from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
        else {
            srQueryUsed = "select " + srQueryUsed + ", CURRENT TIMEZONE" + " from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
        }

        this.specialRegSqlUsed_ = srQueryUsed;
        return srQueryUsed;
    }

    public void setCurrentSrValue(String currSrVal)
    {
        this.currentSrValue_ = currSrVal;
    }
    public String getCurrentSrValue() {
        return this.currentSrValue_;
    }

    private void captureSetSpecialRegisterMethods(String methodName)
        throws SQLException
    {
        if (null != this.profilerHelperInstance_)
        {
            this.profilerHelperInstance_.captureSetSpecialRegisterMethods(this, methodName);
        }
    }

    /**
     * Setting an untracked register also forces a value-set change. This flag is only ever set to
     * true here and is not cleared anywhere in this class.
     */
    public void setUntrackedSpecialRegisterSetFound()
    {
        this.untrackedSpecialRegisterSetFound_ = true;
        this.srValueSetChangeRequired_ = true;
    }
    public boolean getUntrackedSpecialRegisterSetFound() {
        return this.untrackedSpecialRegisterSetFound_;
    }

    public String performSRegQueryAndSetTimeZone() throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        String srValueStr = null;

        // Both tracking flags are cleared before the query runs, so they stay false even if the
        // query fails or returns no row.
        setSrValueSetChangeRequired(false);
        setSrValueSetImmediateTrackRequired(false);

        // Detach the thread's JDBC callback context while the special register query runs
        DB2JdbcData currJdbcData = PDQConnectionCallbackImpl.threadLocalContext_.get();
        if (currJdbcData != null) {
            PDQConnectionCallbackImpl.threadLocalContext_.set(null);
        }
        try
        {
            // The numeric arguments are the JDBC constants TYPE_FORWARD_ONLY (1003),
            // CONCUR_READ_ONLY (1007) and CLOSE_CURSORS_AT_COMMIT (2), so the probe leaves no
            // updatable or held cursor behind.
            stmt = getPhysicalConnection().createStatement(1003, 1007, 2);
            String srQueryUsed = getSpecialRegSqlUsed();

            String finalServerTimeZone = null;
            rs = stmt.executeQuery(srQueryUsed);
            // With no row, null is returned and the current special register value is left
            // unchanged.
            if (rs.next())
            {
                srValueStr = rs.getString(1);

                // The time zone is recorded only when the database supports timestamp with time
                // zone; otherwise connectionsTimeZoneCEH_ keeps its earlier value.
                if (getDBInfo().supportsTimestampWithTimeZone_)
                {
                    // The query text tells which column 2 holds: CURRENT TIMEZONE gives a decimal
                    // offset that has to be converted, while SESSION TIME ZONE is already usable
                    // and is only trimmed.
                    if (srQueryUsed.contains("CURRENT TIMEZONE"))
                    {
                        String decimal6zone = rs.getString(2).trim();
                        finalServerTimeZone = StaticProfileCaptureHelper.decima6ToTimeZone(decimal6zone);
                    }
                    else if (srQueryUsed.contains("SESSION TIME ZONE"))
                    {
                        finalServerTimeZone = rs.getString(2).trim();
                    }
                    this.connectionsTimeZoneCEH_ = finalServerTimeZone;
                }
                String untrackedSpecialRegisterSetFoundString = getUntrackedSpecialRegisterSetFound() ? "TRUE" : "FALSE";

                // The untracked-set flag goes in front of the register values so that two values
                // differ whenever the flag differs, e.g. "UNTRACKED_SET: TRUE|SCHEMA: ...".
                srValueStr = "UNTRACKED_SET: " + untrackedSpecialRegisterSetFoundString + "|" + srValueStr;

                setCurrentSrValue(srValueStr);
            }
        } finally {
            // Close failures are swallowed so they cannot hide an exception from the query itself;
            // closing the statement also closes the result set.
            if (null != stmt)
                try
                {
                    stmt.close();
                } catch (Throwable t) {
                }
            stmt = null;
            rs = null;

            // Restores the context saved above; only a non-null context was cleared, so only a
            // non-null one is put back.
            if (currJdbcData != null) {
                PDQConnectionCallbackImpl.threadLocalContext_.set(currJdbcData);
            }
        }
        return srValueStr;
    }

    public Object getBaseDS()
    {
        return this.baseDS_;
    }

    public String getGlobalPropertyString()
    {
        return this.globalPropertyString_;
    }

    public ExecutionHandler checkAndReplaceExecutionHandler()
        throws SQLException
    {
        return this;
    }

    /**
     * On failure the stack trace is printed and the default properties are returned, so callers
     * never see the exception.
     */
    public Properties getConnectionSpecificPropertiesWithRedirect()
    {
        ClassLoader appClassLoader = getApplicationClassloader();
        Properties appSpecificProperties = DataProperties.createDefaultProperties();
        try
        {
            appSpecificProperties = DataProperties.getAppSpecificProperties(this.allowUpdateofPropertiesAndResolvedStatesMaps_, appClassLoader, getDataSourceName());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return appSpecificProperties;
    }

    public void writeCentralStoreInformation(StringBuilder sb)
    {
        if (null != this.propertyRedirectedKey_)
        {
            sb.append("This connection uses finalRepositoryProperties from: " + this.propertyRedirectedKey_ + ".\n");

            GregorianCalendar propertiesLastModified = new GregorianCalendar();
            if (this.propertyRedirectedKey_.isPropertiesExistsForRead())
            {
                propertiesLastModified.setTime(new Date(this.propertyRedirectedKey_.getPropertiesLastModifiedTime()));
                String propLastModStr = XmlFileHelper.getXMLTimeStampString(propertiesLastModified);
                sb.append("finalRepositoryProperties last modified at: " + propLastModStr + ".\n");
                if (this.propertyRedirectedKey_.getGroupVersion() != null) {
                    sb.append("Properties groupVersion: " + this.propertyRedirectedKey_.getGroupVersion() + ".\n");
                }
            }
            else {
                sb.append("Warning - finalRepositoryProperties at: " + this.propertyRedirectedKey_ + " do not exist.\n");
            }
            sb.append('\n');
        }

        if (null != this.outputCaptureKey_)
        {
            sb.append("This connection uses the following output XML capture target: " + this.outputCaptureKey_ + '\n');

            if (this.outputCaptureKey_.isOutputXmlExists())
            {
                try
                {
                    GregorianCalendar xmlLastModified = new GregorianCalendar();
                    xmlLastModified.setTime(new Date(this.outputCaptureKey_.getOutputXmlLastModifiedTime()));

                    // A last-modified time of 0 is treated as unknown, and no timestamp line is
                    // written for it.
                    if (0L != this.outputCaptureKey_.getOutputXmlLastModifiedTime())
                    {
                        String xmlLastModifiedStr = XmlFileHelper.getXMLTimeStampString(xmlLastModified);
                        sb.append("Output XML target last modified: " + xmlLastModifiedStr + ".\n");
                    }
                }
                catch (Throwable t) {
                    sb.append("Warning - error retrieving output XML target information: " + t.getMessage());
                }
            }
            else
            {
                sb.append("Warning - output XML target at: " + this.outputCaptureKey_ + " does not exist.\n");
            }
        }

        if (null != this.inputCaptureKey_)
        {
            sb.append("This connection uses the following input XML source: " + this.inputCaptureKey_ + '\n');

            if (this.inputCaptureKey_.isInputXmlExists())
            {
                try
                {
                    GregorianCalendar xmlLastModified = new GregorianCalendar();
                    xmlLastModified.setTime(new Date(this.inputCaptureKey_.getInputXmlLastModifiedTime()));

                    if (0L != this.inputCaptureKey_.getInputXmlLastModifiedTime()) {
                        String xmlLastModifiedStr = XmlFileHelper.getXMLTimeStampString(xmlLastModified);
                        sb.append("Input XML last modified: " + xmlLastModifiedStr + ". ");

                        // The length is printed only when it is positive. Without it the "last
                        // modified" text ends in ". " with no newline.
                        if (this.inputCaptureKey_.getInputXmlLength() > 0L)
                        {
                            sb.append("Input XML length: " + this.inputCaptureKey_.getInputXmlLength() + ".\n");
                        }
                    }
                } catch (Throwable t) {
                    sb.append("Warning - error retrieving input XML information: " + t.getMessage());
                }
            }
            else
            {
                sb.append("Warning - input XML source at: " + this.inputCaptureKey_ + " does not exist.\n");
            }
        }
    }

    public void setAllowUpdateofPropertiesAndResolvedStatesMaps(boolean allowUpdateofPropertiesAndResolvedStatesMaps)
    {
        boolean oldValue = this.allowUpdateofPropertiesAndResolvedStatesMaps_;
        this.allowUpdateofPropertiesAndResolvedStatesMaps_ = allowUpdateofPropertiesAndResolvedStatesMaps;

        if (logger__.isLoggable(Level.FINEST))
        {
            String header = "[Thread:" + Thread.currentThread().getName() + "][" + DataLogger.getShortName(this) + "][" + "setAllowUpdateofPropertiesAndResolvedStatesMaps" + "] ";
            logger__.logp(Level.FINEST, null, null, header + "allowUpdateofPropertiesAndResolvedStatesMaps_ (old / new): " + oldValue + " / " + this.allowUpdateofPropertiesAndResolvedStatesMaps_ + ")");
        }
    }

    public CachedResolvedStates getCurrentStates()
    {
        return this.currentStates_;
    }

    public boolean isAccessResolutionNotLoggedCEH() {
        return this.isAccessResolutionNotLogged_;
    }

    public void setIsAccessResolutionNotLoggedCEH(boolean isAccessResolutionNotLogged) {
        this.isAccessResolutionNotLogged_ = isAccessResolutionNotLogged;
    }

    public void setExecutionModeCEH(short executionMode) {
        this.executionMode_ = executionMode;
    }

    public HashMap<String, String> getCursorNameToSelectStmtMap()
    {
        return this.cursorNameToSelectStmtMap_;
    }

    public boolean isRepositoryConnection() {
        return this.repositoryConnection_;
    }

    /**
     * Passing false does not clear the flag right away. It only marks a pending reset through
     * nextInvokeResetRepositoryConnection_, and isRepositoryConnection stays true until then.
     */
    public void setRepositoryConnection(boolean repositoryConnection)
    {
        if (repositoryConnection) {
            this.repositoryConnection_ = true;
            if (logger__.isLoggable(Level.FINER))
            {
                DataLogger.logAtLevelFiner(logger__, this, "setRepositoryConnection", "set as Repository Connection");
            }
        }
        else
        {
            this.nextInvokeResetRepositoryConnection_ = true;
        }
    }

    public boolean isHasPhysicalConnection()
    {
        return this.hasPhysicalConnection_;
    }

    public CentralStoreKey.CachedConnectionInfo getConnInfo()
    {
        return this.connInfo_;
    }

    /**
     * Fallback order is the argument, then the temporary key, then the redirected key. Any of
     * these may still be null when it is passed on.
     */
    protected String getMessageDescribingPropertyLocations(CentralStoreKey propertiesKey)
    {
        if (null == propertiesKey) {
            propertiesKey = this.tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_;
        }
        if (null == propertiesKey) {
            propertiesKey = this.propertyRedirectedKey_;
        }
        return DataProperties.getMessageDescribingPropertyLocations(propertiesKey, this.sourceInfoForNonGlobalProperties_, false, "  ");
    }

    public PdqServiceThreadProvider getServiceThreadProvider()
    {
        return this.serviceThreadProvider_;
    }

    public void setServiceThreadProvider(PdqServiceThreadProvider serviceThread) {
        this.serviceThreadProvider_ = serviceThread;
    }

    /**
     * Synchronized so the flag is seen consistently by the service thread and by connection
     * threads.
     */
    public synchronized boolean isSaveServiceThread()
    {
        return this.saveServiceThread_;
    }

    public synchronized void setSaveServiceThread(boolean saveServiceThread)
    {
        this.saveServiceThread_ = saveServiceThread;
    }

    /**
     * Reads the second parameter of the method, so the method must take at least two parameters.
     * Returns -3 for an int array, -2 for a String array and 0 otherwise.
     */
    public int getTypeOfParameterForAGK(Method method) {
        Class<?> parameter = method.getParameterTypes()[1];
        int parameterTypeFromApp = 0;
        if (parameter.isAssignableFrom(int[].class))
        {
            parameterTypeFromApp = -3;
        } else if (parameter.isAssignableFrom(String[].class)) {
            parameterTypeFromApp = -2;
        }
        return parameterTypeFromApp;
    }

    public void setHasPhysicalConnection(boolean hasPhysicalConnection)
    {
        this.hasPhysicalConnection_ = hasPhysicalConnection;
    }

    public void setPhysicalConnection(Connection physicalConnection)
    {
        this.physicalConnection_ = physicalConnection;
    }

    /**
     * Throws NullPointerException if no cached attributes have been assigned.
     * setCachedConnectionAttributes does not store its argument.
     */
    public void restoreConnectionAttributes() throws SQLException
    {
        this.currentConnectionAttributes_.transferCachedConnectionAttributes(this.physicalConnection_);
    }

    public void setAndTransferModifiedStatementAttributes(ModifiedStatementAttributes modifiedStatementAttributes)
        throws SQLException
    {
    }

    public void setCachedConnectionAttributes(CachedConnectionAttributes cachedConnectionAttributes)
    {
    }

    public CachedConnectionAttributes getCurrentConnectionAttributes()
    {
        return this.currentConnectionAttributes_;
    }

    public static class LiteralSubstitutionFailedEarlier
    {
        public boolean failed_ = false;
    }

    public boolean isAtomicMRIPropertySetToYES()
    {
        return false;
    }

    public static String getStrcreatestmt()
    {
        return "createStatement";
    }

    public static String getStrpreparestmt()
    {
        return "prepareStatement";
    }

    public static String getStrpreparecall()
    {
        return "prepareCall";
    }

    public static Method getMethodPrepareStatement4args()
    {
        return methodPrepareStatement4args_;
    }

    public static Method getMethodPrepareStatementAGKIntFlag()
    {
        return methodPrepareStatementAGKIntFlag_;
    }

    public static Method getMethodPrepareStatementAGKIntArray()
    {
        return methodPrepareStatementAGKIntArray_;
    }

    public static Method getMethodPrepareStatementAGKStringArray()
    {
        return methodPrepareStatementAGKStringArray_;
    }

    public static Method getMethodPrepareCall4args()
    {
        return methodPrepareCall4args_;
    }

    public static Method getMethodStmt3ints()
    {
        return methodStmt3ints_;
    }

    /**
     * Under a security manager the lookup runs in a privileged block. A NoSuchMethodException then
     * arrives wrapped in PrivilegedActionException rather than thrown directly.
     */
    private static Method getMethodByNameForClass(Class forClass, String name, Class[] typeParms)
        throws PrivilegedActionException, SecurityException, NoSuchMethodException
    {
        if (DataProperties.runningUnderSecurityManager_)
        {
            return AccessController.doPrivileged(getMethodWithParms(forClass, name, typeParms));
        }

        return getMethodWithParmsNoSM(forClass, name, typeParms);
    }

    private static Method getMethodWithParmsNoSM(Class forClass, String methodName, Class[] parmTypes)
        throws SecurityException, NoSuchMethodException
    {
        // Class.getMethod finds only public methods, including inherited ones.
        Method whichMethod = forClass.getMethod(methodName, parmTypes);
        return whichMethod;
    }

    private static final PrivilegedExceptionAction<Method> getMethodWithParms(final Class forClass, final String methodName, final Class[] parmTypes)
    {
        try
        {
            return new PrivilegedExceptionAction<Method>()
            {
                public Method run() throws NoSuchMethodException
                {
                    Method whichMethod = ConnectionExecutionHandler.getMethodWithParmsNoSM(forClass, methodName, parmTypes);
                    return whichMethod;
                }
            };
        }
        catch (Throwable failure)
        {
            throw sneakyThrow(failure);
        }
    }

    // Rethrows any throwable without it having to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}

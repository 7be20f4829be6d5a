package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.DB2LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.db2.PDQConnectionCallbackImpl;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.generatePdqXml.SQLStatementInInputSQLFile;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the literals found in an SQL string, their types and the SQL with the literals replaced by parameter markers.
 * Literal substitution is best effort: it is disallowed whenever parsing, preparing or setting the parameters fails.
 */
public class LiteralsInfo
{
   // stores the type of a particular literal
   private HashMap<Integer, Short> literalTypes_ = new HashMap<Integer, Short>();

   /**
    * stores the literals values for each particular literal if any found.
    */
   protected HashMap<Integer, String> literals_ = new HashMap<Integer, String>();

   /**
    * If this is true, literal substitution is going to happen.
    */
   protected boolean allowLiteralSubstitution_ = false;

   /**
    * <CODE>true</CODE> if <code>{@link #disallowLiteralSubstitution(boolean, Throwable, String)}</code> was invoked
    * with a non-null <code>Throwable</code> while a disallow reason message was generated.
    */
   private boolean disallowedDueToException_ = false;

   /**
    * Reason for why literal substitution is not allowed. Might be null.
    */
   protected String reasonForDisallowLiteralSubstitution_ = null;

   /**
    * Logger.
    */
   private final Logger logger_;

   /**
    * Log level used upon disallowing literal substitution, first time it is disallowed for a <code>
    * sql</code>.
    */
   private final static Level disallowLogLevelFirstTime_ = Level.FINE;

   /**
    * Log level used upon disallowing literal substitution, not the first time it is disallowed for a <code>
    * sql</code>.
    */
   private final static Level disallowLogLevelNotFirstTime_ = Level.FINER;

   /**
    * Shared state telling whether literal substitution has failed earlier. Once it has failed, later disallow messages
    * are logged at {@link #disallowLogLevelNotFirstTime_}. Might be <code>null</code>.
    */
   private final ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier_;

   /**
    * <CODE>true</CODE> once the reason for disallowing literal substitution has been stored or logged, so that only
    * one message is generated per instance.
    */
   private boolean hasOpportunityOccurredToLogOrStoreMessageAboutReasonForDisallow_ = false;

   /**
    * The SQL string after literal substitution occurred.
    */
   private String literalReplacedSql_;

   /**
    * The SQL string as given to the constructor.
    */
   private final String originalSql_;

   /**
    * <CODE>true</CODE> if we are running as a utility such as GeneratePureQueryXml. In that case the reason for
    * disallowing literal substitution is always stored.
    */
   private final boolean isRunningAsAUtility_;

   /**
    * Location of the SQL in the input file when used by GeneratePureQueryXml; otherwise <CODE>null</CODE>.
    */
   private final SQLStatementInInputSQLFile sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml_;

   /**
    * DBInfo associated with the Connection for these literals.
    */
   public StaticProfileConstants.DBInfo dbInfo_ = null;

   /**
    * latest info for timezone for connection maintained by this object.
    */
   public String connectionsTimeZoneLI_ = null;

   /**
    * connection execution handler that created this literal information.
    */
   private ConnectionExecutionHandler connExecutionHandler_ = null;


   /**
    * Parses the SQL and substitutes parameter markers for its literals.
    * 
    * @param sql
    *        The SQL string that we are changing.
    * @param isRunningAsAUtility
    *        <CODE>true</CODE> if we are running as a utility such as GeneratePureQueryXml.
    * @param sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml
    *        Non-<CODE>null</CODE> value only when creating sometime from the <code>
    *        LiteralsInfo
    *        </code>
    *        static build methods from the GeneratePureQueryXml utility and <code>isRunningAsAUtility</code> is <code>
    *        true
    *        </code>
    *        .
    * @param literalSubstitutionFailedEarlier
    *        See {@link #literalSubstitutionFailedEarlier_}.
    * @param logger
    *        Logger.
    * @param dbInfo
    *        DBInfo associated with the Connection for these literals.
    * @param connectionsTimeZone
    *        latest info for timezone for connection maintained by this object.
    * @param connExecutionHandler
    *        connection execution handler that created this literal information.
    */
   private LiteralsInfo(String sql, boolean isRunningAsAUtility,
         @SuppressWarnings("hiding") SQLStatementInInputSQLFile sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
         ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier, Logger logger,
         StaticProfileConstants.DBInfo dbInfo, String connectionsTimeZone, ConnectionExecutionHandler connExecutionHandler)
   {
      this.literalSubstitutionFailedEarlier_ = literalSubstitutionFailedEarlier;
      this.logger_ = logger;
      this.originalSql_ = sql;
      this.isRunningAsAUtility_ = isRunningAsAUtility;
      this.sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml_ = sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml;

      this.dbInfo_ = dbInfo;
      this.connectionsTimeZoneLI_ = connectionsTimeZone;
      this.connExecutionHandler_ = connExecutionHandler;
      try
      {
         // These delimiter characters decide how the SQL is split into tokens. Removing one merges
         // tokens around it and changes which literals get found.
         EscapeLexer lexer = new EscapeLexer(sql, " \n\t\r'\"{},()\\[]:=+-*/<>!&|;");
         lexer.parseAndSubstituteParameterMarkersforLiterals(this);
      }
      catch (Throwable t)
      {
         // Any parse failure, including an Error, leaves substitution disallowed.
         // alwaysAllowedToLog is true, so the reason is stored or logged whenever a logger exists.
         disallowLiteralSubstitution(true, t, Messages.getText(
               "ERR_EXCEPTION_WHILE_PARSING_SQL_LITERAL_SUBSTITUTION", "pureQuery Runtime"));
      }
   }

   /**
    * Creates the literals information object for pureQuery.
    * 
    * @param sql
    *        the SQL string
    * @param sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml
    *        Non-<CODE>null</CODE> value only when creating sometime from the <code>
    *        LiteralsInfo
    *        </code>
    *        static build methods from the GeneratePureQueryXml utility and <code>isRunningAsAUtility</code> is <code>
    *        true
    *        </code>
    *        .
    * @param literalSubstitutionFailedEarlier
    *        See {@link #literalSubstitutionFailedEarlier_}.
    * @param logger
    *        Logger.
    * @param dbInfo
    *        DBInfo associated with the Connection for these literals.
    * @param connectionsTimeZone
    *        latest info for timezone for connection maintained by this object.
    */
   protected LiteralsInfo(String sql,
         SQLStatementInInputSQLFile sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
         ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier, Logger logger,
         StaticProfileConstants.DBInfo dbInfo, String connectionsTimeZone)
   {
      // This constructor always marks the instance as running as a utility. As a result disallow
      // reasons are always stored, even with logging off.
      this(sql, true, sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml, literalSubstitutionFailedEarlier,
            logger, dbInfo, connectionsTimeZone, (ConnectionExecutionHandler) null);
   }

   /**
    * Creates the literals information object for pureQuery.
    * 
    * @param sql
    *        the SQL string
    * @param connExecutionHandler
    *        connection execution handler that created this literal information.
    */
   protected LiteralsInfo(String sql, ConnectionExecutionHandler connExecutionHandler)
   {
      // connExecutionHandler must be non-null here, because it is dereferenced before delegating.
      // The runtime path never runs as a utility.
      this(sql, false, (SQLStatementInInputSQLFile) null, connExecutionHandler.getLiteralSubstitutionFailedEarlier(),
            connExecutionHandler.getLogger(), connExecutionHandler.getDBInfo(),
            connExecutionHandler.connectionsTimeZoneCEH_, connExecutionHandler);
   }

   /**
    * Returns the LiteralsInformation Object.
    * 
    * @param sql
    *        the SQL string
    * @param sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml
    *        Non-<CODE>null</CODE> value only when creating sometime from the <code>
    *        LiteralsInfo
    *        </code>
    *        static build methods from the GeneratePureQueryXml utility and <code>isRunningAsAUtility</code> is <code>
    *        true
    *        </code>
    *        .
    * @param logger
    *        Logger.
    * @param dbInfo
    *        DBInfo associated with the Connection for these literals.
    * @param connectionsTimeZone
    *        latest info for timezone for connection maintained by this object.
    *        <P>
    *        The result can never be null.
    * 
    * @return literal information to be used.
    */
   public static LiteralsInfo getLiteralsInfoForGeneratePureQueryXml(String sql,
         SQLStatementInInputSQLFile sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml, Logger logger,
         StaticProfileConstants.DBInfo dbInfo, String connectionsTimeZone)
   {
      return getLiteralsInfo(sql, sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
            (ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier) null, logger, dbInfo, connectionsTimeZone);
   }

   /**
    * Returns the LiteralsInformation Object.
    * 
    * @param sql
    *        the SQL string
    * @param connExecutionHandler
    *        connection execution handler creating this literal information.
    * 
    * @return literal information to be used.
    */
   public static LiteralsInfo getLiteralsInfoForClientOptimizerRuntime(String sql,
         ConnectionExecutionHandler connExecutionHandler)
   {
      return getLiteralsInfo(sql, connExecutionHandler);
   }

   /**
    * Returns the LiteralsInformation Object.
    * 
    * @param sql
    *        the SQL string
    * @param sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml
    *        Non-<CODE>null</CODE> value only when creating sometime from the <code>
    *        LiteralsInfo
    *        </code>
    *        static build methods from the GeneratePureQueryXml utility and <code>isRunningAsAUtility</code> is <code>
    *        true
    *        </code>
    *        .
    * @param literalSubstitutionFailedEarlier
    *        See {@link #literalSubstitutionFailedEarlier_}.
    * @param logger
    *        Logger.
    * @param dbInfo
    *        DBInfo associated with the Connection for these literals.
    * @param connectionsTimeZone
    *        latest info for timezone for connection maintained by this object.
    * 
    * @return literal information to be used.
    */
   private static LiteralsInfo getLiteralsInfo(String sql,
         SQLStatementInInputSQLFile sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
         ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier, Logger logger,
         StaticProfileConstants.DBInfo dbInfo, String connectionsTimeZone)
   {
      LiteralsInfo li = null;
      // dbInfo must be non-null. DB2 databases get the DB2LiteralsInfo subclass, and all others
      // get this base class.
      if (dbInfo.databaseType_.isDB2())
      {
         li = getDB2LiteralsInfo(sql, sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
               literalSubstitutionFailedEarlier, logger, dbInfo, connectionsTimeZone);
      }
      else
      {
         li = new LiteralsInfo(sql, sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
               literalSubstitutionFailedEarlier, logger, dbInfo, connectionsTimeZone);
      }
      return li;
   }

   /**
    * Returns the LiteralsInformation Object.
    * 
    * @param sql
    *        the SQL string
    * @param connExecutionHandler
    *        connection execution handler creating this literal information.
    * 
    * @return literal information to be used.
    */
   private static LiteralsInfo getLiteralsInfo(String sql, ConnectionExecutionHandler connExecutionHandler)
   {
      LiteralsInfo li = null;
      if (connExecutionHandler.getDBInfo().databaseType_.isDB2())
      {
         li = getDB2LiteralsInfo(sql, connExecutionHandler);
      }
      else
      {
         li = new LiteralsInfo(sql, connExecutionHandler);
      }
      return li;
   }

   private static LiteralsInfo getDB2LiteralsInfo(String sql,
         SQLStatementInInputSQLFile sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
         ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier, Logger logger,
         StaticProfileConstants.DBInfo dbInfo, String connectionsTimeZone)
   {
      return new DB2LiteralsInfo(sql, sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml,
            literalSubstitutionFailedEarlier, logger, dbInfo, connectionsTimeZone);
   }

   private static LiteralsInfo getDB2LiteralsInfo(String sql, ConnectionExecutionHandler connExecutionHandler)
   {
      return new DB2LiteralsInfo(sql, connExecutionHandler);
   }

   /**
    * Gets the literalReplacedSql.
    * 
    * @return literalReplacedSql
    */
   public String getLiteralReplacedSql()
   {
      return this.literalReplacedSql_;
   }

   /**
    * Sets the literalReplacedSql.
    * 
    * @param literalReplacedSql
    *        string used to replace
    */
   public void setLiteralReplacedSql(String literalReplacedSql)
   {
      this.literalReplacedSql_ = literalReplacedSql;
   }

   /**
    * Gets the literal type of the literal.
    * 
    * @param index
    *        one based index of the literal within the string
    * 
    * @return the type of the literal
    */
   public short getLiteralType(int index)
   {
      short literalType = 0;

      // A missing index returns 0, which none of the setter type codes match. The literal is then
      // set as a String.
      if ((literalTypes_ != null) && (literalTypes_.containsKey(index)))
      {
         literalType = literalTypes_.get(index).shortValue();
      }
      return literalType;
   }

   /**
    * Gets the literals value for the given index.
    * 
    * @param index
    *        one based index of the literal within the string
    * 
    * @return String value representing the literal
    */
   public String getLiteralValueforIndex(int index)
   {
      String literalValue = null;

      if (literals_ != null)
      {
         literalValue = literals_.get(index);
      }
      return literalValue;
   }

   /**
    * Allows literal substitution to occur for the original SQL.
    */
   public void allowLiteralSubstitution()
   {
      this.allowLiteralSubstitution_ = true;
   }

   /**
    * Returns the level of log to use for disallowing this SQL.
    * 
    * @return log level
    */
   private Level getDisallowLogLevel()
   {
      if (null != this.literalSubstitutionFailedEarlier_ && this.literalSubstitutionFailedEarlier_.failed_)
      {
         return disallowLogLevelNotFirstTime_;
      }
      return disallowLogLevelFirstTime_;
   }

   /**
    * Tells whether a message should be generated when disallowing the SQL at the log level given.
    * 
    * @param level
    *        Log level which should be non-<CODE>Level.OFF</CODE>.
    * 
    * @return <code>true</code> if a disallow message should be generated, <code>false</code> otherwise.
    */
   @SuppressWarnings("boxing")
   private boolean generateDisallowReasonMessage(Level level)
   {
      return isRunningAsAUtility_ || logger_.isLoggable(level);
   }

   /**
    * Tells whether a message should be generated when disallowing the SQL at the current disallow log level.
    * 
    * @return <code>true</code> if a disallow message should be generated, <code>false</code> otherwise.
    */
   protected boolean generateDisallowReasonMessage()
   {
      return generateDisallowReasonMessage(getDisallowLogLevel());
   }

   /**
    * Not allowing literal substitution.
    */
   public void disallowLiteralSubstitution(boolean alwaysAllowedToLog, Throwable throwable,
         String reasonForDisallowLiteralSubstitution)
   {
      this.allowLiteralSubstitution_ = false;

      // Only the first qualifying call stores a reason and logs it. Later calls still clear
      // allowLiteralSubstitution_, but their reasons are dropped.
      if (!this.hasOpportunityOccurredToLogOrStoreMessageAboutReasonForDisallow_
            && (alwaysAllowedToLog && null != this.logger_ || this.isRunningAsAUtility_))
      {
         hasOpportunityOccurredToLogOrStoreMessageAboutReasonForDisallow_ = true;

         this.reasonForDisallowLiteralSubstitution_ = reasonForDisallowLiteralSubstitution;

         // The level is read before the shared flag is set. That way the first failure itself
         // still logs at FINE.
         Level level = getDisallowLogLevel();

         // Whether or not the log level needs to sometimes change...
         boolean logLevelWillChange = false;
         // The first instance to fail flips the shared flag. Instances that fail later on the same
         // connection log at FINER instead of FINE.
         if (null != this.literalSubstitutionFailedEarlier_ && !this.literalSubstitutionFailedEarlier_.failed_)
         {
            this.literalSubstitutionFailedEarlier_.failed_ = true;
            logLevelWillChange = true;
         }

         // As a utility, the reason is stored even when nothing gets logged.
         if (generateDisallowReasonMessage(level))
         {
            String sqlLocation = getSQLLocationDescription();

            if (null != throwable)
            {
               this.disallowedDueToException_ = true;

               // Append the exception to the reason, separated by two spaces when a reason is present.
               if (null == this.reasonForDisallowLiteralSubstitution_)
               {
                  this.reasonForDisallowLiteralSubstitution_ = "";
               }
               else if (!(0 == this.reasonForDisallowLiteralSubstitution_.length()))
               {
                  this.reasonForDisallowLiteralSubstitution_ += "  ";
               }

               this.reasonForDisallowLiteralSubstitution_ += Messages.getText("ERR_EXCEPTION_OCCURRED", throwable
                     .toString());
            }

            // In utility mode logger_ may be null, so it is checked before it is used.
            if (null != this.logger_ && this.logger_.isLoggable(level))
            {
               String logMessage = Messages.getText("ERR_PROFILER_LITERAL_SUBSTITUTION_ATTEMPT_FAILURE2",
                     this.originalSql_, sqlLocation);

               if (null != this.reasonForDisallowLiteralSubstitution_)
               {
                  logMessage += ("  " + this.reasonForDisallowLiteralSubstitution_);
               }

               if (null != throwable)
               {
                  if (null != this.literalReplacedSql_)
                  {
                     logMessage += ("  " + Messages.getText("MSG_LITERAL_SUBSTITUTED_SQL",
                           "pureQuery Runtime", this.literalReplacedSql_));
                  }
               }

               // The extra note goes out only once, on the first failure, when FINER is not
               // loggable. It warns that later failures will not show at the current level.
               if (logLevelWillChange && !this.logger_.isLoggable(disallowLogLevelNotFirstTime_))
               {
                  Level currentLevel = Log.getEffectiveLogLevel(this.logger_);
                  logMessage += "  "
                        + Messages.getText("MSG_DISALLOW_LOG_LEVEL_WILL_CHANGE", currentLevel,
                              disallowLogLevelNotFirstTime_);
               }

               this.logger_.logp(level, this.getClass().getCanonicalName(), "disallowLiteralSubstitution",
                     logMessage, throwable);
            }
         }
      }
   }

   /**
    * Sets the literal type and adds it to the literalTypes list.
    * 
    * @param index
    *        the literal index within the sql string
    * @param type
    *        the type of the literal
    */
   public void addLiteralType(int index, short type)
   {
      if (literalTypes_ != null)
      {
         this.literalTypes_.put(index, new Short(type));
      }
   }

   /**
    * Sets the value of the lietral.
    * 
    * @param index
    *        the literal index within the sql string
    * @param value
    *        the value of the literal
    */
   public void addLiteralValue(int index, String value)
   {
      if (literals_ != null)
      {
         this.literals_.put(index, value);
      }
   }

   /**
    * Sets the literals information.
    * 
    * @param literals
    *        instance to set for literals info
    */
   public void setLiteralsInformation(HashMap<Integer, String> literals)
   {
      this.literals_ = literals;
   }

   /**
    * @return <CODE>true</CODE>, if literal substitution is allowed
    */
   public boolean isLiteralSubstitutionAllowed()
   {
      return this.allowLiteralSubstitution_;
   }

   /**
    * @return <CODE>true</CODE> if {@link #disallowLiteralSubstitution} was invoked with a non-<CODE>null</CODE>
    *         <code>throwable</code>.
    */
   public boolean disallowedDueToException()
   {
      return this.disallowedDueToException_;
   }

   /**
    * @return reason for failed literal substitution
    */
   public String getReasonForDisallowLiteralSubstitution()
   {
      return reasonForDisallowLiteralSubstitution_;
   }

   /**
    * Returns string representation of the object.
    * 
    * @return a string representation of the object.
    */
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder(512);
      sb.append(this.hashCode());
      sb.append('@');
      sb.append(originalSql_);
      sb.append(this.allowLiteralSubstitution_);
      if (this.literalReplacedSql_ != null)
      {
         sb.append("literalReplacedSql_");
      }
      if (literals_ != null)
      {
         sb.append(literals_.toString());
      }
      if (literalTypes_ != null)
      {
         sb.append(literalTypes_.toString());
      }
      // The result is interned, which adds every distinct description to the string pool.
      return sb.toString().intern();
   }

   /**
    * Due to the possible replacement of literals in the SQL text, we can have two versions of it. If literal
    * substitution is allowed, the literal replaced SQL is used. Otherwise the original SQL is used.
    * 
    * @return the SQL to use.
    */
   public String getCurrentSql()
   {
      String sql = this.originalSql_;

      // When substitution is allowed, this returns literalReplacedSql_ even if it is null.
      if (this.allowLiteralSubstitution_)
      {
         sql = literalReplacedSql_;
      }

      return sql;
   }

   private String getSQLLocationDescription()
   {
      if (null != this.sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml_)
      {
         return this.sqlStatementInInputSQLFileIfSpecifiedInGeneratePureQueryXml_.getSQLLocationDescription();
      }
      return DataLogger.getLocationInUserApplicationMessage();
   }

   /**
    * Literal substitution is not allowed for certain SQL statement types: CALL, XQUERY, COMPOUND, DECLARE GLOBAL
    * TEMPORARY TABLE and DDL statements.
    * 
    * @param sqlStatementType
    *        the parsed SQL statement type
    * 
    * @return <code>true</code> if literal substitution is allowed for the passed-in SQL statement type.
    */
   public static boolean isLiteralSubstitutionAllowedForStatementType(SqlStatementType sqlStatementType)
   {
      switch (sqlStatementType)
      {
         case CALL:
         case XQUERY:
         case COMPOUND:
         case DECLAREGLOBALTEMPTABLE:
            return false;
         default:
            // DDL types are checked after the explicit cases.
            if (SqlStatementType.isDDL(sqlStatementType))
            {
               return false;
            }
      }

      return true;
   }

   /**
    * @param token
    *        A token that might or might not signify that literal substitution is not allowed: parameter markers,
    *        ":" and XMLQUERY.
    * 
    * @return <code>true</code> if literal substitution is allowed for the token.
    */
   public static boolean isLiteralSubstitutionAllowedForTheseTokens(String token)
   {
      boolean allowed = true; // OK unless detected problem

      // Existing parameter markers, host variable colons and XMLQUERY all disable substitution.
      // Mixing them with new markers would shift the parameter positions.
      if (token.startsWith("?") || token.equals(":") || token.equalsIgnoreCase("XMLQUERY"))
      {
         allowed = false;
      }

      return allowed;
   }

   /**
    * Gets the literal types information.
    * 
    * @return literal types instance
    */
   public HashMap<Integer, Short> getLiteralTypes()
   {
      return this.literalTypes_;
   }

   /**
    * Gets the literals information.
    * 
    * @return literals instance
    */
   public HashMap<Integer, String> getLiterals()
   {
      return this.literals_;
   }

   /**
    * Sets the literals as parameters of the prepared statement, disallowing literal substitution on failure.
    * 
    * @param preparedStatement
    *        PreparedStatement being executed by the user
    * @param preparedStatementExecutionHandler
    *        statement execution handler for the PreparedStatement
    * 
    * @return <CODE>true</CODE> if <code>allowLiteralSubstitution</code>.
    */
   public boolean verifyAndSetActualLiteralsDataType(java.sql.PreparedStatement preparedStatement,
         PreparedStatementExecutionHandler preparedStatementExecutionHandler)
   {
      if (!allowLiteralSubstitution_)
      {
         return false;
      }

      try
      {
         verifyAndSetActualLiteralsDataTypeX(preparedStatement, preparedStatementExecutionHandler);
      }
      // CHECKSTYLE:OFF
      catch (Exception e)
      // CHECKSTYLE:ON
      {
         disallowLiteralSubstitution(true, e, Messages.getText("MSG_LIT_SUB_ERROR_WHILE_TRYING_TO_PREPARE",
               "pureQuery Runtime"));
      }
      // The return value reflects failures recorded inside the loop as well as any exception
      // caught here.
      return this.allowLiteralSubstitution_;
   }

   /**
    * Sets each literal on the prepared statement using the setter matching its type.
    * 
    * @param prpStmt
    *        PreparedStatement reference
    * @param preparedStatementExecutionHandler
    *        PreparedStatement execution handler for PreparedStatement
    * 
    * @throws Exception
    *         if setting the parameters fails
    */
   protected void verifyAndSetActualLiteralsDataTypeX(java.sql.PreparedStatement prpStmt,
         PreparedStatementExecutionHandler preparedStatementExecutionHandler) throws Exception
   {
      HashMap<Integer, String> allLiterals = getLiterals();
      // Keys are one based and run from 1 to size(). This relies on isSuccessfulLiteralReplacement
      // assigning keys contiguously.
      for (int i = 0; i < allLiterals.size(); i++)
      {
         String literalValue = getLiteralValueforIndex(i + 1);
         short typeInfo = getLiteralType(i + 1);

         Class<?> setTypeUsedClass = null;
         try
         {
            // integer literal
            if (typeInfo == 33)
            {
               setTypeUsedClass = Long.class;
               prpStmt.setLong(i + 1, Long.parseLong(literalValue));
            }
            // decimal literal
            else if (typeInfo == 34)
            {
               setTypeUsedClass = BigDecimal.class;
               prpStmt.setBigDecimal(i + 1, new BigDecimal(literalValue));
            }
            // double literal
            else if (typeInfo == 36)
            {
               setTypeUsedClass = Double.class;
               prpStmt.setDouble(i + 1, Double.parseDouble(literalValue));
            }
            else if (typeInfo == 35)
            {
               setTypeUsedClass = BigDecimal.class;
               prpStmt.setBigDecimal(i + 1, new BigDecimal(literalValue));
            }
            else
            {
               setTypeUsedClass = String.class;
               prpStmt.setString(i + 1, literalValue);
            }
         }
         // CHECKSTYLE:OFF
         catch (Throwable t)
         // CHECKSTYLE:ON
         {
            String setTypeUsedString = null == setTypeUsedClass ? null : setTypeUsedClass.getSimpleName();
            // The message text is built only when it would be stored or logged, which avoids the
            // formatting cost.
            String disallowMessage = !generateDisallowReasonMessage() ? null : Messages.getText(
                  "MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_EXCEPTION_DURING_SET",
                  literalValue, i + 1,
                  StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(typeInfo), setTypeUsedString,
                  "pureQuery Runtime");

            // A failing parameter disallows substitution but does not stop the loop. The remaining
            // literals are still set, and their reasons are ignored after the first one.
            this.disallowLiteralSubstitution(true, t, disallowMessage);
         }
      }
   }

   /**
    * Records the literal with its type and appends a parameter marker in its place.
    * 
    * @param literalValue
    *        value of the literal
    * @param type
    *        type of the literal
    * @param sqlAfterReplacement
    *        SQL being built with the literals replaced
    * @param currentSeparatedBy
    *        current separator character
    * @param currentLevelDetails
    *        details of the current parenthesized level
    * 
    * @return <code>true</code> as the replacement always succeeds.
    */
   public boolean isSuccessfulLiteralReplacement(String literalValue, short type, StringBuilder sqlAfterReplacement,
         char currentSeparatedBy, EscapeLexer.ParenthesizedLevelDetail currentLevelDetails)
   {
      boolean isLiteralRelacedctedsuccessfully = true;
      // the key for this literal is one past the number of literals recorded so far
      int oneBasedKeyForLiteralsTypeInfo = this.literals_.size() + 1;
      this.addLiteralValue(oneBasedKeyForLiteralsTypeInfo, literalValue);
      this.addLiteralType(oneBasedKeyForLiteralsTypeInfo, type);

      String straightOus = "?";
      String justStuffInLiteral = straightOus;
      sqlAfterReplacement.append(justStuffInLiteral);
      return isLiteralRelacedctedsuccessfully;
   }


   /**
    * Checks whether a timestamp literal can be substituted. When the server supports timestamps with time zone and
    * the literal has no time zone, the session time zone of the connection is queried once.
    * 
    * @param literalValue
    *        value of the timestamp literal
    * 
    * @return true is operation should proceed.
    */
   public boolean testIsTimestampSubstitutionOK(String literalValue)
   {
      String trimmedValue = literalValue.trim();
      int lengthOfValue = trimmedValue.length();
      boolean timeZonePresent = this.isTimezonePresent(trimmedValue);
      if (timeZonePresent)
      {
         // A zoned literal can be substituted only when both the driver and the server support
         // timestamps with time zone.
         if (!Configuration.doesJccVersionSupportFeature(1) || !this.dbInfo_.supportsTimestampWithTimeZone_)
         {
            return false;
         }
         // trim the zone off
         int zoneMinusIndicator = trimmedValue.lastIndexOf("-");
         int zonePlusIndicator = trimmedValue.lastIndexOf("+");
         int zoneIndicator = zoneMinusIndicator > zonePlusIndicator ? zoneMinusIndicator : zonePlusIndicator;
         trimmedValue = trimmedValue.substring(0, zoneIndicator).trim();
         lengthOfValue = trimmedValue.length();
      }

      int periodPoint = trimmedValue.indexOf('.');
      if (-1 != periodPoint)
      {
         // The trimmed length is used, so a trailing zone is not counted as fraction digits. For
         // "10:00:00.123456789012" there are 12 digits after the period, which is more than 9.
         int digitsAfterDecimal = lengthOfValue - periodPoint - 1;

         // More than 9 fractional digits is accepted only when the driver supports feature 1 and
         // the server supports precision above 6. Otherwise the literal stays in the SQL.
         if (9 < digitsAfterDecimal
               && (!Configuration.doesJccVersionSupportFeature(1) || !this.dbInfo_.supportsTimestampPrecisionGreaterThan6_))
         {
            return false;
         }
      }
      // query the server time zone when it is not known yet and the literal has none
      if (this.dbInfo_.supportsTimestampWithTimeZone_ && this.connectionsTimeZoneLI_ == null && !timeZonePresent)
      {
         // if this connection already has a failure then return.
         if (this.connExecutionHandler_ != null && !this.connExecutionHandler_.getSpecialRegQueryFailedEarlier())
         {
            String zoneQuery = null;

            // This condition is always true here, because the enclosing check already requires
            // supportsTimestampWithTimeZone_. The CURRENT TIMEZONE branch cannot run from this
            // call path.
            if (this.dbInfo_.supportsTimestampWithTimeZone_)
            {
               zoneQuery = "select SESSION TIME ZONE from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
            }
            else
            {
               zoneQuery = "select CURRENT TIMEZONE from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
            }

            // set the threadlocal datastructure to null to let this thread do its operation.
            DB2JdbcData currJdbcData = PDQConnectionCallbackImpl.threadLocalContext_.get();

            if (currJdbcData != null)
            {
               PDQConnectionCallbackImpl.threadLocalContext_.set(null);
            }

            java.sql.Statement stmt = null;
            java.sql.ResultSet rs = null;
            try
            {
               stmt = this.connExecutionHandler_.getPhysicalConnection().createStatement(
                     java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
                     java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);

               String finalServerTimeZone = null;
               rs = stmt.executeQuery(zoneQuery);
               // If the query returns no row, the zone stays null and the method still returns
               // true. The query will then be tried again for the next timestamp literal.
               if (rs.next())
               {
                  if (this.dbInfo_.supportsTimestampWithTimeZone_)
                  {
                     finalServerTimeZone = rs.getString(1).trim();
                  }
                  else
                  {
                     String decimal6zone = rs.getString(1).trim();
                     finalServerTimeZone = StaticProfileCaptureHelper.decima6ToTimeZone(decimal6zone);
                  }

                  this.connExecutionHandler_.connectionsTimeZoneCEH_ = finalServerTimeZone;
                  this.connectionsTimeZoneLI_ = finalServerTimeZone;
               }
            }
            catch (java.sql.SQLException sqlE)
            {
               // the time zone query failed, so no literal substitution
               return false;
            }
            finally
            {
               // Only the statement is closed. Closing a JDBC Statement also closes its current
               // ResultSet.
               if (null != stmt)
               {
                  try
                  {
                     stmt.close();
                  }
                  // CHECKSTYLE:OFF
                  catch (Throwable e)
                  {
                     // ignore failures while closing
                  }
                  // CHECKSTYLE:ON
               }
               stmt = null;
               rs = null;
               // switch the context back
               if (currJdbcData != null)
               {
                  PDQConnectionCallbackImpl.threadLocalContext_.set(currJdbcData);
               }
            }
            // A null time zone value or a failure while converting it is not caught here. Only an
            // SQLException turns into false.
            return true;
         }
         return false;
      }
      return true;
   }

   /**
    * return true, if the last six characters of the literal contain a time zone sign.
    *
    * @param trimmedValue
    *        value of literal
    * @return
    *        true if timezone is present.
    */
   public boolean isTimezonePresent(String trimmedValue)
   {
      int lengthOfValue = trimmedValue.length();
      boolean hasTimeZone = false;
      if (6 < lengthOfValue)
      {
         String last6 = trimmedValue.substring(lengthOfValue - 6);
         if (last6.contains("+") || last6.contains("-"))
         {
            hasTimeZone = true;
         }
      }
      return hasTimeZone;
   }

   /**
    * Tells whether the timestamp literal has a time zone or more than 9 fractional digits.
    * 
    * @param literalValue
    *        value of the timestamp literal
    * @return true if the literal needs a database timestamp.
    */
   public boolean needsDBTimestamp(String literalValue)
   {
      String trimmedValue = literalValue.trim();
      int lengthOfValue = trimmedValue.length();
      // Unlike testIsTimestampSubstitutionOK, this does not strip the zone before counting digits.
      // A zoned value already returns true.
      boolean retValue = this.isTimezonePresent(trimmedValue);
      if (!retValue)
      {
         int periodPoint = trimmedValue.indexOf('.');
         if (-1 != periodPoint)
         {
            int digitsAfterDecimal = lengthOfValue - periodPoint - 1;
            if (9 < digitsAfterDecimal)
            {
               retValue = true;
            }
         }
      }
      return retValue;
   }

}

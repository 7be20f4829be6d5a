/*
 * Creates, upgrades, drops, validates and grants access to a metadata repository of tables and
 * views under one database schema, for DB2, Derby, Oracle and Informix/IDS connections. The
 * create, upgrade, script and grant paths first make the schema current on the shared connection
 * c. They then load platform-specific SQL scripts from classpath resources, edit them in memory,
 * and either run them through SQLUtilities.runScript or return them with statement terminators.
 * Comparisons with versions 2.2.4, 2.2.6 and 2.2.7 select incremental scripts, package names and
 * privileges, and package binding goes through StaticBinder. removeRepository fills
 * existingTablespaces, which later drop-script generation on the same instance uses to filter
 * tablespace drops.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.SchemaDoesNotExistException;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.TableNames;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.repository.util.StreamUtils;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.StaticBinder;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepositorySetupManagerImpl implements RepositorySetupManager
{
  /**
   * Appended by addStmtTerminator to every statement that does not start with "--", and by
   * commentDropStmts to the lines it comments out, so each generated statement ends with exactly
   * one terminator.
   */
  private static final String STMT_TERMINATOR = ";";
  
  /**
   * Null until setGivenSchema receives a non-null name or getDefaultOrGivenSchema stores the
   * default; on Informix/IDS the stored value is lower case.
   */
  private String givenSchema = null;
  
  // all 15 tables of a full repository
  String[] AllTables = { 
    "METADATASOURCE_T",
    "METADATAGROUP_T", 
    "METADATAGROUPMEMBERS_T", 
    "CONTACT_T", 
    "CAPTUREDATA_T", 
    "SCHEMA_VERSION_T", 
    "APP_T", 
    "PROJECT_T", 
    "DBINFO_T", 
    "STMT_T", 
    "DEPTAB_T", 
    "STACK_T", 
    "SRCINFO_T", 
    "METADATASOURCE_STMT_T",
    "SRC_STMT_T" };

  // the 6 tables present in both lite and full repositories
  String[] COTables = { 
    "METADATASOURCE_T",
    "METADATAGROUP_T", 
    "METADATAGROUPMEMBERS_T", 
    "CONTACT_T", 
    "CAPTUREDATA_T", 
    "SCHEMA_VERSION_T" };

  /**
   * Row i lists the expected columns of AllTables[i] and of the view named after it, so rows must
   * stay in AllTables order. The six COTables entries are the first six AllTables entries in the
   * same order, which lets the lite layout reuse rows 0 to 5 by position in both validate methods.
   */
  String[][] AllColumns = { 
    { "METADATASRC_KEY", "SOURCE", "IMPORT_TIME", "CONTENT_LENGTH", "CONTENT" , "SOURCEFILE"},        
    { "METADATAGROUP_KEY", "NAME", "VERSION", "ACTIVE", "TYPE_", "CONTACT_KEY" }, 
    { "METADATAGROUP_KEY", "MEMBER_TYPE", "METADATASRC_KEY", "CHILDGROUP_KEY", "CHILDGROUP_NAME", "CHILDGROUP_TYPE" }, 
    { "CONTACT_KEY", "CONTACT" }, 
    { "CAPTUREDATA_KEY", "GROUP_NAME", "GROUP_VERSION", "UPDATE_TIME", "CONTENT", "CONTENT_LENGTH", "STATE", "STATE_TRANSITION_TIME" }, 
    { "COMPONENT", "VERSION", "RELEASE", "MOD" }, 
    { "APP_KEY", "NAME", "VERSION" }, 
    { "PROJECT_KEY", "NAME" }, 
    { "DBPKG_KEY", "DBPKGROOT", "COLLECTIONID", "CONTOKEN", "VERSION", "IS_BINDABLE" }, 
    { "STMT_KEY", "EXPRESSION", "QUERYTEXT", "QUERYTEXTTYPE", "STATEMENTTYPE", "EXPRESSIONTYPE", "PROCESSEDSQLTEXT",
      "TOTALCOST", "CARDINALITY", "JOINCOUNT", "SECTIONNUM", "ID", "TBSCANCOUNT", "IXSCANCOUNT", "DBPKG_KEY", 
      "IS_BINDABLE", "DEFAULTSCHEMA", "PATH", "SPECREG", "EXECOUNT", "LASTUSEDTS" },
    { "SCHEMANAME", "TABLENAME", "COLUMNNAME", "STMT_KEY" }, 
    { "STACK_ID", "METADATASRC_KEY" }, 
    { "STACK_ID", "STACKTRACEORDER", "PATH", "VERSION", "LINENO", "CLASSNAME", "METHODNAME", "METHODSIGNATURE", "NATIVEMETHOD", "JAVA_PKGNAME", "LANGUAGE", "PROJECT_KEY", "LABEL", "LABEL_TYPE" }, 
    { "METADATASRC_KEY", "STMT_KEY", "APP_KEY", "PROJECT_KEY" }, 
    { "STMT_KEY", "STMT_OP", "STACK_ID", "APP_KEY" } };

  // Columns stored in upper case in IDS databases
  // The values must be all upper case and the list must stay sorted in ascending lexical order (used with Arrays.binarySearch)
  String[] idsColumnsUPC = {
    "APP_KEY", "CAPTUREDATA_KEY", "CONTACT_KEY", "DBPKG_KEY", "EXPRESSION", "LABEL", "LANGUAGE", "LINENO", "METADATAGROUP_KEY",
    "METADATASRC_KEY", "MOD", "PATH", "PROJECT_KEY", "RELEASE", "SOURCE", "STACK_ID", "STMT_KEY", "VERSION"};

  /**
   * Upper-case tablespace names from getTablespaces, assigned only in removeRepository.
   * getDropScriptInternal filters DROP TABLESPACE lines only when this is non-null, so on a fresh
   * instance every such line is kept.
   */
  HashSet<String> existingTablespaces;

  /**
   * Shared by every method. The resource lookups fall back to the DB2 scripts when it is null, but
   * most other methods read its metadata directly and need it set.
   */
  private Connection c = null;

  /**
   * Token separators for replaceDBNameInCreateDropScript, so the database name is only recognized
   * when it stands between these characters and not as part of a longer word.
   */
  public static final String sqlDelimeters_ = " \n\t\r\f'\"{},()\\[]:=+-*/<>!&|;.";


  /**
   * No schema is chosen here; givenSchema stays null until setGivenSchema or
   * getDefaultOrGivenSchema runs.
   */
  public RepositorySetupManagerImpl(Connection c)
  {
    this.c = c;
  }

  /**
   * A null argument leaves the stored schema unchanged. If the product name cannot be read, the
   * platform counts as non-IDS and the name is kept exactly as given.
   */
  @Override
  public void setGivenSchema(String givenSchema)
  {
    boolean isIDS = false;
    if( null != givenSchema)
    {
      try
      {
        // Upper-casing makes the INFORMIX and IDS prefix checks case-insensitive; the same
        // detection appears in several methods below.
        String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS");        
      }
      catch( SQLException e){}

      if( isIDS)
        this.givenSchema = givenSchema.toLowerCase();
      else
        this.givenSchema = givenSchema;
    }
  }

  @Override
  public String getGivenSchema()
  {
    return this.givenSchema;
  }
  
  // Without a given schema the default schema IBMPDQ is used, in lower case on Informix/IDS
  @Override
  public String getDefaultOrGivenSchema()
  {
    boolean isIDS = false;
    // Once a schema is stored, the database is not consulted again, so the returned case is
    // whatever was stored first.
    if( null != getGivenSchema())
    {
      return getGivenSchema();
    }
    else
    {
      try
      {
        String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS");        
      }
      catch( SQLException e){}

      if( isIDS)
      {
        // Storing the default makes later getGivenSchema calls return it instead of null. A
        // metadata failure counts as non-IDS and yields upper-case IBMPDQ.
        this.givenSchema = ("IBMPDQ").toLowerCase();
        return ("IBMPDQ").toLowerCase();
      }
      else
      {
        this.givenSchema = "IBMPDQ";
        return "IBMPDQ";
      }
    }
  }

  /**
   * Returns true only when the create script actually ran. The schema is made current in a
   * platform-specific way, the installed version is read, and for OnlyIfDownlevel it is compared
   * with the setup version. An existing repository is removed and recreated when createType is
   * Always or the repository is downlevel. Creation also happens whenever no repository was found,
   * and for any other createType that is the only case that creates anything.
   */
  @Override
  public boolean createRepository(String schema, RepositorySetupManager.CreateType createType, boolean allTables, PrintWriter outputConsole) throws RepositorySetupException, SQLException
  {
    RepositoryVersionImpl rv = null;
    boolean createHappened = false;

    // Only DB2, Derby, Oracle and Informix get schema handling here; other connection types go
    // straight to the version check.
    ConnectionManager.ConnectionType connectionType = ConnectionManager.getConnectionType(c);
    if (connectionType.equals(ConnectionManager.ConnectionType.DB2) || connectionType.equals(ConnectionManager.ConnectionType.Derby))
    {
      Statement statement = null;
      try
      {
        statement = c.createStatement();
        try {
          // A failed create schema is swallowed. Only for DSN versions matching the patterns below
          // is the current SQLID then set to the schema name before the current schema is
          // switched.
          statement.executeUpdate("create schema " + schema);
        }
        catch (SQLException e) {
          String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
          // The patterns check the exact version text, e.g. DSN10010 matches DSN10\d\d[0-1] while
          // DSN10015 does not, because its last character is outside 0 to 1.
          if ( version.startsWith("DSN08")|| version.startsWith("DSN07") || version.matches("DSN09\\d\\d[0-4]") || version.matches("DSN10\\d\\d[0-1]") )
            statement.execute("set current sqlid ='"+schema+"'");
        }        
        // Runs whether or not the schema creation succeeded, so an existing schema is still made
        // current.
        statement.execute("set current schema "+schema);
      }
      finally
      {
        // The commit only happens when the statement was created; a createStatement failure
        // propagates without one.
        if (statement != null)
        {
          statement.close();
          c.commit();
        }
      }
    }
    else
    if( connectionType.equals(ConnectionManager.ConnectionType.Oracle))
    {
       Statement statement = c.createStatement();
      
      try
      {
       // Oracle switches the session's current schema instead of creating a schema. A failure is
       // reported with ERR_ORA_SET_SCHEMA_IBMPDQ, naming the repository schema option and the
       // schema.
       statement.executeUpdate("alter session set current_schema=" + schema);    
      }
      catch( SQLException e)
      {
        String msg = Messages.getText("ERR_ORA_SET_SCHEMA_IBMPDQ", PossibleArgs.REPOSITORY_SCHEMA, schema);
        throw new RepositorySetupException(msg, e);
      }
      finally
      {
        if (statement != null)
        {
          statement.close();
          c.commit();
        }
      }
    }
    else
    if( connectionType.equals(ConnectionManager.ConnectionType.Informix))
    {
      // Informix gets no session switch. The connected user must equal the schema, compared
      // without case, and a mismatch stops creation before any version is read.
      String userName = c.getMetaData().getUserName();
      if( !userName.equalsIgnoreCase(schema))
      {
        String msg = Messages.getText("ERR_MANAGEREPOSITORY_BAD_USERID_FOR_CREATE_REPOSITORY", schema, userName);
        throw new RepositorySetupException(msg, null);
      }
    }
    try
    {
      // A null result is treated below as no repository present, which forces creation regardless
      // of createType.
      rv = RepositoryUtility.getPQRepositoryVersion(c, schema);
    }
    catch (Exception e)
    {
      throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_REPOSITORY"), e);
    }
    
    boolean repositoryDownlevel = false;
    // Only OnlyIfDownlevel with an existing repository needs the setup version. For every other
    // case repositoryDownlevel stays false.
    if( RepositorySetupManager.CreateType.OnlyIfDownlevel.equals(createType) && (null != rv ))
    {
      try
      {
        // getSetupVersion supplies version, release and mod in that order, and rv is compared with
        // a version built from them using rv's own component. Example: rv 2.2.6 against setup
        // 2.2.7 compares negative and marks the repository downlevel.
        int[] setupVersion = RepositoryUtility.getSetupVersion();
        RepositoryVersionImpl setupRV = new RepositoryVersionImpl(rv.getComponent(), setupVersion[0], setupVersion[1], setupVersion[2]);
        repositoryDownlevel = rv.compareTo(setupRV) < 0;
      }
      catch( IOException e)
      {
        throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_REPOSITORY"), e);
      }
    }
    
    try 
    {
      if ( null != rv && 
          ( RepositorySetupManager.CreateType.Always.equals(createType) ||  (RepositorySetupManager.CreateType.OnlyIfDownlevel.equals(createType) && repositoryDownlevel)))
      {
          // The old repository is dropped before the create script runs. The commits around
          // restoreConnection make the drop final on the same connection first.
          removeRepository(schema, outputConsole, rv);
          c.commit();
          ConnectionManager.restoreConnection(c);
          c.commit();
      }
      // Same decision as above, plus the case of no repository at all, so a downlevel or forced
      // repository is first dropped and then created.
      if ( RepositorySetupManager.CreateType.Always.equals(createType) ||  
          (RepositorySetupManager.CreateType.OnlyIfDownlevel.equals(createType) && repositoryDownlevel) || 
          (null == rv))
        {
        // The script already contains the incremental upgrade statements expanded from its
        // {upgrades} marker.
        List<String> script = getCreateScriptInternal(allTables);

        String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
        // DB2 scripts for DSN versions refer to the database PDQDSN, which is renamed for schemas
        // other than IBMPDQ.
        if( connectionType.equals(ConnectionManager.ConnectionType.DB2) && version.startsWith("DSN"))
          script = replaceDBNameInCreateDropScript(script, schema);

        SQLUtilities.runScript(c, schema, script, false, null, outputConsole);
        c.commit();
        createHappened = true;
        }

        // Reaching here without running the script means a current repository was left as is, and
        // the result is false.
        return createHappened;
    }
    catch (Exception e) 
    {
        // Any failure during drop, rename or script execution, including runtime exceptions, is
        // wrapped as ERR_CANNOT_SETUP_REPOSITORY.
        throw new RepositorySetupException(Messages.getText("ERR_CANNOT_SETUP_REPOSITORY"), e);
    }
  }
  
    /**
     * 
     * @param schemaName The name of the repository as specified. can be null if default should be used
     * @param rv The repositoryVersion of the current repository
     * @param dbMD The DatabaseMetadata object
     * @param isIDS whether this on a IDS platform
     * @param forExecute whether this is meant to actually execute in which case the parameter ddlStatements will be empty or forExecute is false in which case ddlStatements is filled
     * @param ddlStatements supplied to collect the statements when the intent is to not execute
     * @param outputConsole the Writer to which the results of the operation are written to
     * @return the result of the upgrade process - SUCCESS, SKIP if the authorization information cannot be read, or FAILURE if binding the packages failed
     * @throws RepositorySetupException
     * @throws IOException
     * @throws MetadataException
     * @throws SQLException
     */
  public PureQueryUtility.UtilityResult getScriptOrExecuteRepositoryUpgrade( String schemaName, RepositoryVersion rv, DatabaseMetaData dbMD, boolean isIDS, boolean forExecute, List<String> ddlStatements, 
                                                                             PrintWriter outputConsole) throws 
                                                                             RepositorySetupException, IOException, MetadataException, SQLException
  {
   // Remains SUCCESS unless catalog reads fail, which return SKIP, or binding returns 127 or 255,
   // which return FAILURE.
   PureQueryUtility.UtilityResult utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
   boolean fullRepository = rv.isFullRepository();
   // Executes the set-schema statement on the connection even when only collecting statements, and
   // the same text heads the collected list.
   String createSchemaStmt = getCurrentSchemaAndSet(schemaName);
   List<String> localStatements = new ArrayList<String>();
   localStatements.add(createSchemaStmt);
   
   // Only a repository at exactly 2.2.4 gets the 2.2.5 statements, and they are placed ahead of
   // the version-based upgrade.
   if (rv.getVersion() == 2 && rv.getRelease() == 2 && rv.getMod() == 4)
   {
     localStatements.addAll(getUpgradeScript225(fullRepository));
   }
   // getUpgradeScript returns null above 2.2.6, leaving only the set-schema and grant statements
   // for such repositories.
   List<String> upgradeScript = getUpgradeScript(fullRepository, rv);
   if( null != upgradeScript)
     localStatements.addAll(upgradeScript);

   // Used for the package-name prefix, for the LOG grants below and by both grantee lookups.
   RepositoryVersionImpl version2_2_6 = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 6);
   int compareTo2_2_6 = rv.compareTo(version2_2_6);

   // get the users holding execute rights on the repository packages, if any

   String[] packageGranteeIds = null;
   ArrayList<String> grantees = null;
   try
   {
     // Failure to read package authorizations ends the upgrade with SKIP before any collected
     // statement is run or returned; the reason names executePackage.
     grantees = getPackageGranteeIds(schemaName, compareTo2_2_6, c);
   }
   catch(SQLException e)
   {
     utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
     utilityResult.reason = Messages.getText("ERR_REPOSITORY_AUTHORIZATION_INFO_NOT_FOUND", "executePackage", e.toString());
     return utilityResult;
   }
   // Computed before the current user is removed, so a repository where only the current user
   // holds execute rights still counts as bound and is rebound below.
   boolean isBoundRepository = grantees != null && !grantees.isEmpty();
   // remove the current user
   String repositoryUser = dbMD.getUserName();
   // Tries the exact user name, then the upper-case form, and removes one occurrence. Example:
   // user appuser stored in the catalog as APPUSER is found by the second lookup.
   int userIndex = grantees.indexOf(repositoryUser);
   if (userIndex < 0)
   {
     userIndex = grantees.indexOf(repositoryUser.toUpperCase());
   }
   if (userIndex >= 0)
   {
     grantees.remove(userIndex);
   }

   // packageGranteeIds stays null when the current user was the only grantee, and then no execute
   // grants are generated later.
   if (!grantees.isEmpty())
   {
     packageGranteeIds = grantees.toArray(new String[grantees.size()]);
   }

   // get the users that were granted access to the repository tables, if any
   String[] tableGranteeIds = null;
   try
   {
     // Table grantees come from CAPTUREDATA_T privileges. isBoundRepository lets package names
     // that appear there be filtered out.
     tableGranteeIds = getTableGranteeIds(schemaName, dbMD, isBoundRepository, compareTo2_2_6);
   }
   catch( SQLException e)
   {
     utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
     utilityResult.reason = Messages.getText("ERR_REPOSITORY_AUTHORIZATION_INFO_NOT_FOUND", "tableAccess", e.toString());
     return utilityResult;
   }
   
   // Each user with CAPTUREDATA_T privileges also receives access to the sequence and
   // SCHEMA_VERSION_T, and for repositories up to 2.2.6 also to LOG_T and LOG.
   if ( (null != tableGranteeIds && tableGranteeIds.length > 0))
   {
     // the LOG_T and LOG tables are newly created in 2.2.6; hence grants to them are needed only if such an upgrade to 2.2.6 or above is going on
     if( compareTo2_2_6 <= 0)
     {
       String log_t_name;
       String log_name;
       if( isIDS)
       {
         log_t_name = "log_t";
         log_name = "log";
       }
       else
       {
         log_t_name = "LOG_T";
         log_name = "LOG";
       }
       // Intial grant access to LOGT
       String grantStmt = getGrantRevokeStmt(true, "SELECT, INSERT, UPDATE, DELETE", false, log_t_name, tableGranteeIds);
       localStatements.add(grantStmt);
       // Intial grant access to LOG
       grantStmt = getGrantRevokeStmt(true, "SELECT", false, log_name, tableGranteeIds);
       localStatements.add(grantStmt);
     }
     
     // grant access to the sequence and the SCHEMA_VERSION_T table
     String sequenceName = "METADATAGROUP_REFRESH_SEQ";
     // Upper-case names are used everywhere except IDS, where they are converted below.
     String versionTableName = "SCHEMA_VERSION_T";

     if( isIDS)
     {
       sequenceName = sequenceName.toLowerCase();
       versionTableName = versionTableName.toLowerCase();
     }
    
     // Intial grant access to sequence
     String grantStmt = getGrantRevokeSequenceStmt(true, isIDS, sequenceName, tableGranteeIds);
     localStatements.add(grantStmt);
     // grant access to SCHEMA_VERSION_T
     grantStmt = getGrantRevokeStmt(true, "SELECT, INSERT, UPDATE, DELETE", false, versionTableName, tableGranteeIds);
     localStatements.add(grantStmt);
   }
   
   // When executing, all DDL runs as one script followed by a commit. Otherwise the same
   // statements, set-schema first, are appended to the caller's ddlStatements.
   if( forExecute)
   {
     try
     {
       SQLUtilities.runScript(c, schemaName, localStatements, false, null, outputConsole);
       c.commit();
     }
     catch (Exception e) 
     {
       throw new RepositorySetupException(Messages.getText("ERR_CANNOT_UPGRADE_REPOSITORY"), e);
     } 
   }
   else
   {
     // In script mode ddlStatements must be non-null; in execute mode it is not touched by this
     // step.
     ddlStatements.addAll(localStatements);
   }


   // Binding and package execute grants apply only to repositories where some user held execute on
   // the AMDA2 package.
   if ( isBoundRepository)
   {
     if( forExecute)
     {
       // forUpgradeOperation is true, so the AMDRF package is always bound as well. Return codes
       // other than those handled below leave utilityResult at SUCCESS.
       int resultSuccess = bindStaticPackages(schemaName, rv, true, outputConsole);
       switch (resultSuccess)
       {
         case 0:
           // all binds were successful
           utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
           break;
         case 63:
           // bind completed with warnings; treated as success
           utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
           break;
         case 127:
           // bind failure
           utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.FAILURE);
           return utilityResult;
         case 255:
           // severe bind failure
           utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.FAILURE);
           return utilityResult;
       }
     }
     else
     {
       // Bind commands are command lines rather than SQL, so a commit is emitted first and each
       // command is added as a "--" comment, which addStmtTerminator leaves without a terminator.
       ddlStatements.add("commit work");
       List<String> javaStaticBinderCommands = getBindStaticPackages(schemaName, rv, true);
       if( null != javaStaticBinderCommands && !javaStaticBinderCommands.isEmpty())
       {
         // Any bind command generated needs to be commented out
         for (int i = 0; i < javaStaticBinderCommands.size(); i++)
         {
           ddlStatements.add("-- " + javaStaticBinderCommands.get(i));
         }
       }
     }
     
     // Package execute grants form a second script that again starts with the set-schema statement
     // and runs after the binds.
     localStatements = new ArrayList<String>();
     // grant execute on packages to the users that held execute rights before
     if( packageGranteeIds != null && packageGranteeIds.length>0)
     {
       localStatements.add(createSchemaStmt);
       // Returns statements only for repositories below 2.2.7: EXECUTE on IBMPDQ.AMDRF1 to AMDRF4
       // for every remaining grantee.
       List<String> grantExecuteStatements = getUpgrade227GrantExecutePackageScript(rv, schemaName, packageGranteeIds);
       if( null != grantExecuteStatements && !grantExecuteStatements.isEmpty())
       {
         localStatements.addAll(grantExecuteStatements);
       }

       if( forExecute)
       {
         try
         {
           SQLUtilities.runScript(c, schemaName, localStatements, false, null, outputConsole);
           c.commit();
         }
         catch (Exception e) 
         {
           // The first script was already committed at this point, so a failure here is reported
           // as a partial upgrade.
           throw new RepositorySetupException(Messages.getText("ERR_PARTIAL_UPGRADE_REPOSITORY", "executePackage", "pureQuery Runtime"), e);
         } 
       }
       else
         ddlStatements.addAll(localStatements);
     }
   }
   return utilityResult;
  }

  /**
   * Chooses the create script resource by platform and by full or lite layout, reads it with
   * StreamUtils.getScript, removes blank entries and expands the {upgrades} marker with the
   * incremental statements for a new repository.
   */
  private List<String> getCreateScriptInternal(boolean allTables) throws RepositorySetupException, IOException
  {
    URL url = null;
    try
    {
      // Without a connection the DB2 scripts are used.
      if (c == null)
      {
        if (allTables)
          url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositorySetup.sql");
        else
          url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2LiteRepositorySetup.sql");
      }
      else
      {
        String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        // The order of checks matters: Oracle by containment, Informix/IDS by prefix, Derby by
        // containment, and anything else is treated as DB2, split by whether the version starts
        // with DSN.
        if (productName.contains("ORACLE"))
        {
          if (allTables)
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/Oracle/oraRepositorySetup.sql");
          else
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/Oracle/oraLiteRepositorySetup.sql");
        }
        else
          if (productName.startsWith("INFORMIX") || productName.startsWith("IDS"))
          {
            if (allTables)
              url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/IDS/idsRepositorySetup.sql");
            else
              url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/IDS/idsLiteRepositorySetup.sql");
          }
          else
            if (productName.contains("DERBY"))
            {
              if (allTables)
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/derbyRepositorySetup.sql");
              else
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/derbyLiteRepositorySetup.sql");
            }
            else
            {
              String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
              if (allTables)
              {
                if( version.startsWith("DSN"))
                  url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zV8RepositorySetup.sql");
                else
                  url = getClass().getResource(
                    "/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositorySetup.sql");
              }
              else
              {
                if( version.startsWith("DSN"))
                  url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zV8LiteRepositorySetup.sql");
                else
                  url = getClass().getResource(
                    "/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2LiteRepositorySetup.sql");
              }
            }        
      }
    } catch (SQLException e)
    {
      throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_CREATE_SCRIPT"), e);
    }

    List<String> script = null;
    InputStream inputStream = null;
    try
    {
      inputStream = url.openStream();
      script = StreamUtils.getScript(inputStream);
    }
    finally
    {
      if (inputStream != null)
      {
        inputStream.close();
      }
    }
    // remove empty lines
    for( int i = script.size()-1 ;  i >= 0; i--)
    {
      // Iterating from the end keeps the unvisited indexes valid while entries are removed.
      if( script.get(i) == null || script.get(i).trim().length()==0)
        script.remove(i);
    }
    for( int i = (script.size()-1); i >= 0; i--)
    {
      // Only the last line starting with {upgrades} is replaced, with the upgrade lines inserted
      // at its position in order.
      if(script.get(i).startsWith("{upgrades}"))
      {
        // A null version makes getUpgradeScript return the 2.2.6 statements plus the 2.2.7
        // statements without their ALTER TABLE and commit work lines.
        List<String> upgradeScript = getUpgradeScript(allTables, null);
        script.remove(i);
        script.addAll(i, upgradeScript);
        break;
      }
    }
    return script;
  }

  /**
   * Makes the schema current and returns the statement that did it, for prepending to generated
   * scripts. Informix and other connection types execute nothing and get null.
   */
  private String getCurrentSchemaAndSet(String schema) throws RepositorySetupException,
      SQLException
  {
    String setSchemaStmt = null;
    ConnectionManager.ConnectionType connectionType = ConnectionManager.getConnectionType(c);
    if (connectionType.equals(ConnectionManager.ConnectionType.DB2) || connectionType.equals(ConnectionManager.ConnectionType.Derby))
    {
      Statement statement = null;
      // For DSN versions create schema is never attempted, so no exception occurs and the SQLID
      // branch below is not taken for them.
      String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
      try
      {
        statement = c.createStatement();
        try {
          if( !version.startsWith("DSN"))
            statement.executeUpdate("create schema " + schema);
        }
        catch (SQLException e) {
          if ( version.startsWith("DSN08")|| version.startsWith("DSN07") || version.matches("DSN09\\d\\d[0-4]") || version.matches("DSN10\\d\\d[0-1]") )
            statement.execute("set current sqlid ='"+schema+"'");
        }
        // This exact text is what callers place at the head of their scripts.
        setSchemaStmt = "set current schema "+schema;
        statement.execute(setSchemaStmt);
      }
      finally
      {
        if (statement != null)
        {
          statement.close();
          c.commit();
        }
      }
    }
    else
      if (connectionType.equals(ConnectionManager.ConnectionType.Oracle))
      {
        Statement statement = null;
        try
        {
          statement = c.createStatement();
          setSchemaStmt = "alter session set current_schema=" + schema;
          statement.executeUpdate(setSchemaStmt);
        } catch (SQLException e)
        {
          throw e;
        }
        finally
        {
          if (statement != null)
          {
            statement.close();
            c.commit();
          }
        }
      }

    // Null means no set-schema statement exists for this platform, which getCreateScript and
    // getDropScript check before prepending.
    return setSchemaStmt;
  }

  @Override
  public List<String> getCreateScript(boolean allTables, String schema) throws RepositorySetupException, IOException, SQLException
  {
    // Unlike createRepository, nothing is created, but the set-schema statement is executed on the
    // connection as a side effect.
    String createSchemaStmt = getCurrentSchemaAndSet(schema);
    List<String> res = getCreateScriptInternal(allTables);
    // The set-schema statement comes first so the returned script works against the intended
    // schema when replayed.
    if( null != createSchemaStmt)
      res.add(0, createSchemaStmt);
    ConnectionManager.ConnectionType connectionType = ConnectionManager.getConnectionType(c);
    String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
    // Renaming runs after prepending, so the set-schema line changes only if it contains PDQDSN as
    // a token.
    if( connectionType.equals(ConnectionManager.ConnectionType.DB2) && version.startsWith("DSN"))
         res = replaceDBNameInCreateDropScript(res, schema);
    return addStmtTerminator(res);
  }
  
  /**
   * Renames the database PDQDSN used in DSN scripts to PQ plus the first six characters of the
   * schema. Example: schema SALESDATA gives PQSALESD, while a schema starting with IBMPDQ returns
   * the input list unchanged. A statement is changed only when PDQDSN appears as a whole token,
   * and then every occurrence of that text in it is replaced. The token check is case-sensitive.
   * Null or empty entries are copied as they are.
   */
  private List<String> replaceDBNameInCreateDropScript(List<String> inScript, String schema)
  {
    int siz = inScript.size();
    String dbName = "PDQDSN";
    // Schemas shorter than six characters are used whole, e.g. SALES gives PQSALES.
    int end = schema.length() > 6 ? 6 : schema.length();
    String truncatedSchemaName = schema.substring(0, end);
    // When the repository schema part (truncated at 6 characters for database name) matches "IBMPDQ", 
    // no changes to dbname are needed; otherwise, the dbname must be changed to "PQ" + truncated repository schema name
    if( truncatedSchemaName.equals("IBMPDQ"))
      return inScript;

    List<String> res2 = new ArrayList<String>(siz);
    for( int index=0; index < siz; index++)
    { 
      String stmt = inScript.get(index);
      if( stmt != null && stmt.length() > 0)
      {
        // Quotes, brackets, dots and operators are separators, so a qualified name such as
        // PDQDSN.TS1 still yields PDQDSN as a token.
        StringTokenizer st = new StringTokenizer(stmt, sqlDelimeters_);
        String currentToken = null;
        boolean done = false;
        while ( st.hasMoreTokens() && !done)
        {
          currentToken = st.nextToken();
          if( currentToken.equals(dbName))
          {
            stmt = stmt.replace(dbName, "PQ"+truncatedSchemaName);
            done = true;
          }
        }
      }

      res2.add(stmt);
    }
    return res2;
  }
  
  @Override
  /*
   * For an existing repository below 2.2.6 the 2.2.6 setup statements are followed by a commit work statement.
   * For a new repository (rv == null) the ALTER TABLE and commit work statements of the 2.2.7 script are stripped.
   */
  public List<String> getUpgradeScript(boolean allTables, RepositoryVersion rv) throws RepositorySetupException, IOException
  {
    // Both lists stay null unless their version condition holds.
    List<String> script = null;
    List<String> script2_2_7 = null;
    RepositoryVersionImpl version2_2_6 = null;
    
    // -1 makes a null version behave like one below 2.2.6, which is how new repositories get every
    // incremental statement. Below 2.2.6 the result is the 2.2.6 statements, commit work, then
    // 2.2.7. Exactly 2.2.6 gives only 2.2.7, and above 2.2.6 gives null.
    int compareTo2_2_6 = -1;
    
    if( rv != null)
    {
      version2_2_6 = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 6);
      compareTo2_2_6 = rv.compareTo(version2_2_6);
    }
    
    if( compareTo2_2_6 < 0 )
    {
      script = createVersionBasedScript(allTables, "Setup_2.2.6.sql");
      // The commit separates the 2.2.6 and 2.2.7 steps only for an existing repository; new
      // repositories get none.
      if( rv != null)
      {
        script.add("commit work");
      }
    }
    
    if( compareTo2_2_6 <= 0)
    {
      script2_2_7 = createVersionBasedScript(allTables, "Setup_2.2.7.sql");
      if( rv == null)
      {
       for( int i = script2_2_7.size()-1 ; i >= 0; i--)
       {
         // The prefix match is case-sensitive, so only lines beginning exactly with ALTER TABLE or
         // commit work are dropped for a new repository.
         if( script2_2_7.get(i).startsWith("ALTER TABLE") || script2_2_7.get(i).startsWith("commit work") )
           script2_2_7.remove(i);
       }
      }
    }
    
    // Null here means the version is above 2.2.6 and callers must handle a null list.
    if( null == script )
    {
      script = script2_2_7;
    }
    else
    {
      script.addAll(script2_2_7);
    }
    
    return script;
  }

  /**
   * Builds the resource name from a platform prefix plus the suffix. Example: Setup_2.2.6.sql on
   * Oracle resolves to oraRepositorySetup_2.2.6.sql, and Drop_2.2.7.sql on Derby to
   * derbyRepositoryDrop_2.2.7.sql.
   */
  private List<String> createVersionBasedScript(boolean allTables, String fileTypeAndVersionSuffix)
      throws RepositorySetupException, IOException
  {
    URL url = null;
    try
    {
      if (c == null)
      {
          url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2Repository" + fileTypeAndVersionSuffix);
      }
      else
      {
        String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        if (productName.contains("ORACLE"))
        {
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/Oracle/oraRepository" + fileTypeAndVersionSuffix);
        }
        else
          if (productName.startsWith("INFORMIX") || productName.startsWith("IDS"))
          {
              url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/IDS/idsRepository" + fileTypeAndVersionSuffix);
          }
          else
            if (productName.contains("DERBY"))
            {
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/derbyRepository" + fileTypeAndVersionSuffix);
            }
            else
            {
              String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
              if( version.startsWith("DSN"))
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zV8Repository" + fileTypeAndVersionSuffix);
              else
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2Repository" + fileTypeAndVersionSuffix);
            }
      }
    } catch (SQLException e)
    {
      // The suffix decides whether a metadata failure is reported as a create or a delete script
      // problem.
      if( fileTypeAndVersionSuffix.startsWith("Setup"))
        throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_CREATE_SCRIPT"), e);
      else 
        throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_DELETE_SCRIPT"), e);
    }

    List<String> script = null;
    InputStream inputStream = null;
    try
    {
      inputStream = url.openStream();
      script = StreamUtils.getScript(inputStream);
    }
    finally
    {
      if (inputStream != null)
      {
        inputStream.close();
      }
    }
    // remove empty lines
    for( int i = script.size()-1 ;  i >= 0; i--)
    {
      if( script.get(i) == null || script.get(i).trim().length()==0)
        script.remove(i);
    }
    return script;
  }
  
  /**
   * Returns the 2.2.5 statements for DB2, chosen by whether the version starts with DSN, and an
   * empty list for Oracle, Informix/IDS and Derby.
   */
  private List<String> getUpgradeScript225(boolean allTables) throws RepositorySetupException, IOException
  {
    URL url = null;
    try
    {
      if (c == null)
      {
          url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositorySetup_2.2.5.sql");
      }
      else
      {
        String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        if ( productName.contains("ORACLE") || productName.startsWith("INFORMIX") || productName.startsWith("IDS") || productName.contains("DERBY") )
        {
          // no 2.2.5 upgrade statements for these platforms
          return new ArrayList<String>();
        }
        else
        {
          String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
          if( version.startsWith("DSN"))
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zV8RepositorySetup_2.2.5.sql");
          else
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositorySetup_2.2.5.sql");
        }
      }
    } catch (SQLException e)
    {
      throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_CREATE_SCRIPT"), e);
    }

    // A resource that cannot be found yields an empty list instead of a failure.
    if( null == url ) return new ArrayList<String>();

    List<String> script = null;
    InputStream inputStream = null;
    try
    {
      inputStream = url.openStream();
      script = StreamUtils.getScript(inputStream);
    }
    finally
    {
      if (inputStream != null)
      {
        inputStream.close();
      }
    }
    // remove empty lines
    for( int i = script.size()-1 ;  i >= 0; i--)
    {
      if( script.get(i) == null || script.get(i).trim().length()==0)
        script.remove(i);
    }
    return script;
  }

  /**
   * Chooses a drop script by platform, layout and version, strips blank entries, expands the
   * {upgrades} marker with version-dependent drop statements, filters tablespace drops against
   * existingTablespaces, and on DB2 qualifies DROP PACKAGE names.
   */
  private List<String> getDropScriptInternal(boolean allTables, String schema, RepositoryVersion rv) throws RepositorySetupException, IOException
  {

    URL url = null;
    String productName = null;
    try
    {
      if (c == null)
      {
        if (allTables)
          url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositoryDrop.sql");
        else
          url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2LiteRepositoryDrop.sql");
      }
      else
        {
        productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        // Oracle is detected by prefix here, while the create path uses containment.
        if (productName.startsWith("ORACLE"))
        {
          if (allTables)
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/Oracle/oraRepositoryDrop.sql");
          else
            url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/Oracle/oraLiteRepositoryDrop.sql");
        }
        else
          if (productName.startsWith("INFORMIX") || productName.startsWith("IDS"))
          {
            if (allTables)
              url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/IDS/idsRepositoryDrop.sql");
            else
              url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/IDS/idsLiteRepositoryDrop.sql");
          }
          else
            if (productName.contains("DERBY"))
            {
              if (allTables)
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/derbyRepositoryDrop.sql");
              else
                url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/derbyLiteRepositoryDrop.sql");
            }
            else
            {
              String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
              boolean repositoryVer224 = false;
              if( null != rv)
              {
                RepositoryVersionImpl setupRV = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 4);
                // True only for a repository at exactly 2.2.4, which selects the M4 drop variants.
                repositoryVer224 = rv.compareTo(setupRV) == 0;
              }
              if (allTables)
              {
                if( version.startsWith("DSN"))
                  if( repositoryVer224 )
                    url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zRepositoryDropM4.sql");
                  else
                    url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zRepositoryDrop.sql");
                else
                  if( repositoryVer224 )
                  url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositoryDropM4.sql");
                else
                  url = getClass().getResource(
                      "/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2RepositoryDrop.sql");
              }
              else
              {
                if( version.startsWith("DSN"))
                  if( repositoryVer224 )
                    url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zLiteRepositoryDropM4.sql");
                  else
                    url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2zLiteRepositoryDrop.sql");
                else
                  if( repositoryVer224 )
                    url = getClass().getResource("/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2LiteRepositoryDropM4.sql");
                  else
                    url = getClass().getResource(
                      "/com/ibm/pdq/runtime/internal/repository/config/sql/current/DB2/db2LiteRepositoryDrop.sql");
              }
            }
      }
    } catch (SQLException e)
    {
      throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_DELETE_SCRIPT"), e);
    }

    List<String> script = null;
    InputStream inputStream = null;
    try
    {
      inputStream = url.openStream();
      script = StreamUtils.getScript(inputStream);
    }
    finally
    {
      if (inputStream != null)
      {
        inputStream.close();
      }
    }
    // remove empty lines
    for( int i = script.size()-1 ;  i >= 0; i--)
    {
      if( script.get(i) == null || script.get(i).trim().length()==0)
        script.remove(i);
    }
    for( int i = (script.size()-1); i >= 0; i--)
    {
      if(script.get(i).startsWith("{upgrades}"))
      {
        // getDropScriptInternal226Plus returns null for repositories below 2.2.6, in which case
        // the marker is removed and nothing is inserted.
        List<String> drop235 = getDropScriptInternal226Plus(allTables, rv, schema);
        script.remove(i);
        if( null != drop235 )
          script.addAll(i,drop235);
        break;
      }
    }
    
    // Filtering happens only after removeRepository filled existingTablespaces on this instance;
    // otherwise every DROP TABLESPACE line is kept.
    if( null != existingTablespaces)
    {
      for( int i = script.size()-1; i >= 0; i--)
      {
        String sql = script.get(i);
        String[] tablespace = new String[1];
        // Example: DROP TABLESPACE X.TS1 is removed unless TS1 was listed by the catalog query in
        // getTablespaces.
        if( isDropTablespace(sql, tablespace) && !isExistingTablespace(tablespace[0]))
          script.remove(i);
      }
    }
    
    // Runs only when the product name starts with DB2; with no connection productName is null and
    // package names stay unqualified.
    if( null != productName && productName.startsWith("DB2"))
      script = qualifyDropPackageStmts(schema, script, rv);
    return script;
  }

  /**
   * Reads the version from the database when none is given and a connection exists.
   */
  private List<String> getDropScriptInternal226Plus(boolean allTables, RepositoryVersion rv, String schema) throws RepositorySetupException, IOException
  {
    List<String> script = null ;
    List<String> script2_2_7 = null;
    int compareToResult = -1;
    
    if( null == rv && null != c)
    {
      try
      {
        rv = RepositoryUtility.getPQRepositoryVersion(c, schema);
      }
      catch (Exception e)
      {
        throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_REPOSITORY"), e);
      }
    }

    if( null != rv)
    {
      RepositoryVersionImpl version2_2_6 = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 6);
      // The comparison is reversed relative to the rest of the class: the result is at most 0 when
      // rv is 2.2.6 or newer.
      compareToResult = version2_2_6.compareTo(rv);
    }
    
    // 2.2.6 gets only the 2.2.6 drop statements, newer versions add 2.2.7's, and older ones return
    // null. A version still null keeps -1 and gets both.
    if(compareToResult <= 0)
    {
      script = createVersionBasedScript(allTables, "Drop_2.2.6.sql");
      if( compareToResult < 0)
      {
        script2_2_7 = createVersionBasedScript(allTables, "Drop_2.2.7.sql");
        script.addAll(script2_2_7);
      }
    }
    return script;
  }

  /**
   * A null rv is treated as a full repository. Tablespace names are read first so the drop script
   * omits tablespaces that do not exist.
   */
  @Override
  public List<Exception> removeRepository(String schema, PrintWriter printWriter, RepositoryVersion rv) throws RepositorySetupException, SQLException
  {
    List<Exception> errorList = new ArrayList<Exception>();
    
    boolean isFull = true;
    try
    {
      if( null != rv)
        isFull = rv.isFullRepository();
      // Side effect: replaces existingTablespaces, which also affects later getDropScript calls on
      // this instance.
      existingTablespaces = getTablespaces();
    }
    catch (Exception e)
    {
      throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DETERMINE_REPOSITORY"), e);
    }

    try
    {
      List<String> script = getDropScriptInternal(isFull, schema, rv);

      ConnectionManager.ConnectionType connectionType = ConnectionManager.getConnectionType(c);
      String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
      // The drop script is executed only on DB2 connections, with DSN database renaming or, for
      // versions starting with SQL, bufferpool and tablespace drops commented out.
      if( connectionType.equals(ConnectionManager.ConnectionType.DB2))
      {
        if( version.startsWith("DSN"))
          script = replaceDBNameInCreateDropScript(script, schema);
        else
          if( version.startsWith("SQL"))
            script = commentDropStmts(script);            
        // errorList is handed to runScript with the flag set to true and is returned to the
        // caller.
        SQLUtilities.runScript(c, schema, script, true, errorList, printWriter);
      }
    }
    catch (Exception e)
    {
      throw new RepositorySetupException(Messages.getText("ERR_CANNOT_DELETE_REPOSITORY"), e);
    }
    // Runs after the script for every connection type; getOrExecuteSchemaStmtToDrop decides
    // whether a drop is issued.
    getOrExecuteSchemaStmtToDrop(true, schema);
    
    return errorList;
  }

  /**
   * Returns "drop schema S restrict" for DB2 with a version starting with SQL, for Derby and for
   * Oracle, and an empty string otherwise, including DSN DB2 and Informix. With execute set it
   * also runs the statement.
   */
  private String getOrExecuteSchemaStmtToDrop(boolean execute, String schema) throws SQLException
 {
   // Outside the try, so a failure reading the product name propagates to the caller.
   String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
   String dropSchemaSQL = "";
    try{
      String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
      // the schema is not dropped on DB2 for z/OS
      if( (!( productName.contains("DB2") && version.startsWith("DSN")) &&
          (( productName.contains("DB2") && version.startsWith("SQL") ) || productName.contains("DERBY") || productName.contains("ORACLE")) )) 
      {
       // RESTRICT makes the drop fail while objects remain in the schema. Such failures are only
       // logged at WARNING, and the statement text is still returned.
       dropSchemaSQL = "drop schema "+schema+" restrict";
       if( execute)
       {
         Statement statement = c.createStatement();
         try
         {
            statement.executeUpdate(dropSchemaSQL);                
         }
         finally
         {
           if( null != statement)
             statement.close();
         }
       }
      }
    }
    catch(SQLException e){
      Logger l = Log.getLogger();
      boolean isLogging = l!= null && l.isLoggable(Level.WARNING);
        if(isLogging) {
          String msg = "Exception dropping schema "+schema+" after deleting repository";
          l.logp(Level.WARNING, "RepositorySetupManagerImpl","getOrExecuteSchemaStmtToDrop", msg);
        }
    }
    return dropSchemaSQL;
 }

  @Override
  public List<String> getDropScript(boolean allTables, String schema, RepositoryVersion rv) throws RepositorySetupException, IOException, SQLException
  {
    // Executes the set-schema statement on the connection even though the drop statements are only
    // returned.
    String createSchemaStmt = getCurrentSchemaAndSet(schema);
    
    // Uses existingTablespaces as last set by removeRepository on this instance, if it ever ran.
    List<String> res = getDropScriptInternal(allTables, schema, rv);
    ConnectionManager.ConnectionType connectionType = ConnectionManager.getConnectionType(c);
    String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
    if( connectionType.equals(ConnectionManager.ConnectionType.DB2) && version.startsWith("DSN"))
      res = replaceDBNameInCreateDropScript(res, schema);
    // The set-schema statement is prepended after renaming, so it is never rewritten.
    if( null != createSchemaStmt)
      res.add(0,createSchemaStmt);
    // append the drop schema statement (empty where the schema is not dropped)
    res.add(getOrExecuteSchemaStmtToDrop(false, schema));

    // For versions starting with SQL, bufferpool and tablespace drops appear commented out.
    if( connectionType.equals(ConnectionManager.ConnectionType.DB2) && version.startsWith("SQL"))
      res = commentDropStmts(res);
    // An empty drop-schema entry becomes a lone ";" here.
    return addStmtTerminator(res);
  }
  
  /**
   * Returns the upper-case names of all tablespaces in the DB2 catalog. It returns null when there
   * is no connection, the product is not DB2, or the query fails (logged at FINE), and null
   * disables tablespace filtering.
   */
  private HashSet<String> getTablespaces()
  {
    if( null == c)
      return null;
    
    try
    {
      String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
      if( ! productName.contains("DB2"))
        return null;
  
      String version = c.getMetaData().getDatabaseProductVersion().toUpperCase();
  
      HashSet<String> set = new HashSet<String>();
      ResultSet rs = null;      
      Statement s = null;
      try
      {
        s = c.createStatement();
        // DSN versions read NAME from SYSIBM.SYSTABLESPACE; other DB2 versions read TBSPACE from
        // SYSIBM.SYSTABLESPACES.
        if( version.startsWith("DSN"))
          rs = s.executeQuery("SELECT NAME FROM SYSIBM.SYSTABLESPACE");
        else
          rs = s.executeQuery("SELECT TBSPACE FROM SYSIBM.SYSTABLESPACES");
        
        while (rs.next())
        {
          String ts = rs.getString(1);
          if( ts!=null)
            set.add(ts.toUpperCase());
        }
      }
      finally
      {
        if( rs != null)
        {
          rs.close();
        }
        if( s != null)
        {
          s.close();
        }
      }
      return set;
    }
    catch (SQLException ex)
    {
      ToolsLogger.getLogger().log(Level.FINE, ex.getMessage());
      return null;
    }
  }

  /**
   * matches() requires the whole line to fit: optional leading spaces, DROP TABLESPACE in any
   * case, then one non-space name and nothing after it.
   */
  final static Pattern dropTsPattern = Pattern.compile("\\s*DROP\\s+TABLESPACE\\s+([^\\s]+)", Pattern.CASE_INSENSITIVE);
  /**
   * Interface class names that StaticBinder binds, used both by bindStaticPackages and in the
   * generated command lines.
   */
  final static String dao_pkg1AMD_ = "com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData";
  final static String dao_pkg2AMDA_ = "com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl";
  final static String dao_pkg3AMDL_ = "com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite";
  final static String dao_db2AMDRF_ = "com.ibm.pdq.runtime.internal.repository.sql.db2.DB2AsyncRefreshMaintenance";

  /**
   * Returns the name through tsName[0], upper-cased and without everything up to the first dot.
   * Example: drop tablespace ibmpdq.ts1 gives TS1, comparable with the names from getTablespaces.
   */
  private boolean isDropTablespace(String sql, String[] tsName)
  {
    Matcher m = dropTsPattern.matcher(sql);
    if( m.matches())
    {
      String name = m.group(1);
      name = name.toUpperCase();
      int dotIndex = name.indexOf('.');
      if( dotIndex>-1)
      {
        name = name.substring(dotIndex+1);
      }
      tsName[0] = name;
      return true;
    }
    return false;
  }
  
  private boolean isExistingTablespace(String tsName)
  {
    if( null == existingTablespaces)
      return false;

    return existingTablespaces.contains(tsName);
  }
  
  /**
   * Builds GRANT ... TO or REVOKE ... FROM with the users comma-separated. Packages are qualified
   * with IBMPDQ and always use EXECUTE, ignoring privilege. Tables and views are double-quoted,
   * which keeps their case exact. Example: grant, SELECT, table LOG, users U1 and U2 gives GRANT
   * SELECT ON "LOG" TO U1, U2. Callers pass at least one user.
   */
  private static String getGrantRevokeStmt(boolean isGrant, String privilege, boolean isExecutePackage, String dbObject, String[] userIds)
  {
    String stmt = "";
    if (isGrant)
      stmt += "GRANT ";
    else
      stmt += "REVOKE ";
    if (isExecutePackage)
      stmt += "EXECUTE ON PACKAGE " + "IBMPDQ" + "." + dbObject;
    else
    {
      // the table or view identifier is quoted
      stmt += privilege + " ON \"" + dbObject + "\"";
    }
    if (isGrant)
      stmt += " TO ";
    else
      stmt += " FROM ";
    for (int j = 0; j < userIds.length; j++)
    {
      if (j > 0)
        stmt += ", ";
      stmt += userIds[j];
    }
    return stmt;
    
  }
  
  /**
   * Example: on IDS, GRANT SELECT ON "metadatagroup_refresh_seq" TO U1; elsewhere, GRANT USAGE ON
   * SEQUENCE "METADATAGROUP_REFRESH_SEQ" TO U1. Lower-casing is done by the caller.
   */
  private static String getGrantRevokeSequenceStmt(boolean isGrant, boolean isIDS, String dbObject, String[] userIds)
  {
    String stmt = "";
    if (isGrant)
      stmt += "GRANT ";
    else
      stmt += "REVOKE ";
    // IDS uses SELECT on the sequence, the other platforms USAGE ON SEQUENCE
    if(isIDS)
      stmt += "SELECT ON ";
    else
      stmt += "USAGE ON SEQUENCE ";
    stmt += "\"" + dbObject + "\"";
    
    if (isGrant)
      stmt += " TO ";
    else
      stmt += " FROM ";
    for (int j = 0; j < userIds.length; j++)
    {
      if (j > 0)
        stmt += ", ";
      stmt += userIds[j];
    }
    return stmt;
    
  }
  
  /**
   * The names carry no schema prefix and are qualified only with IBMPDQ by getGrantRevokeStmt.
   */
  private static List<String> getUpgrade227GrantExecutePackageScript(RepositoryVersion rv, String schema, String[] userIds)
  {
    List<String> statements = new ArrayList<String>();

    RepositoryVersionImpl version2_2_7 = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 7);
    int compareTo2_2_7 = rv.compareTo(version2_2_7);
    
   if( compareTo2_2_7 < 0 )
   {
    String pk4 = "AMDRF";
    String[] allPackages = {pk4+"1", pk4+"2", pk4+"3", pk4+"4"};
    int arrayBound = allPackages.length;
    
    for (int i=0; i<arrayBound; i++)
    {
      String stmt = getGrantRevokeStmt(true, "EXECUTE", true, allPackages[i], userIds);
      statements.add(stmt);
    }
   }
    return statements;
  }

  /**
   * Builds grant or revoke statements for one role: null or manager, remainingAdminPrivileges, or
   * any other value, which is handled as application. With isExecutePackage set, it covers
   * packages. Otherwise it covers table and view privileges, preceded by the set-schema statement
   * and, above 2.2.6, followed by the sequence privilege. Object lists depend on the full or lite
   * layout and on whether LOG_T exists, which is from 2.2.6 on.
   */
  private List<String> getGrantRevokeAccessScriptInternal(RepositoryVersion rv, String schema, boolean isGrant, String role, boolean isExecutePackage,
      String[] userIds) throws RepositorySetupException, IOException, SQLException
  {
    List<String> statements = new ArrayList<String>();

    // No users means no statements, and this keeps getGrantRevokeStmt from producing an empty user
    // list.
    if( 0 == userIds.length)
      return statements;
    boolean isIDS = false;
    
    // rv must be non-null here, since its layout and version are read directly.
    boolean isFull = rv.isFullRepository();
    try
    {
    String productName = c.getMetaData().getDatabaseProductName().toUpperCase();
    isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS");
    }
    catch( SQLException e){}
    
    RepositoryVersionImpl version2_2_6 = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 6);
    int compareTo2_2_6 = rv.compareTo(version2_2_6);
    
    String packagePrefix = "";
    // Package names carry the schema as prefix only above 2.2.6 and for schemas other than IBMPDQ.
    // Example: schema SALES at 2.2.7 gives SALES_AMD1 and SALES_AMDRF4.
    if( compareTo2_2_6 > 0 && !schema.equalsIgnoreCase("IBMPDQ"))
      packagePrefix = schema+"_";
    
    String pk1 = packagePrefix + "AMD";
    String pk2 = packagePrefix + "AMDA";
    String pk3 = packagePrefix + "AMDL";
    String pk4 = packagePrefix + "AMDRF";

    String[] liteTables = { "METADATASOURCE_T", 
                            "CAPTUREDATA_T", 
                            "METADATAGROUP_T", 
                            "METADATAGROUPMEMBERS_T", 
                            "CONTACT_T" };
      
    // Four numbered packages per family. Manager gets all of them (lite: without AMD), the
    // application role gets AMDA and AMDRF, and remainingAdminPrivileges gets the rest of all
    // packages (AMD, AMDL, AMDRF; lite: AMDL, AMDRF).
    String[] allPackages = {pk1+"1", pk1+"2", pk1+"3", pk1+"4",
                            pk2+"1", pk2+"2", pk2+"3", pk2+"4",
                            pk3+"1", pk3+"2", pk3+"3", pk3+"4",
                            pk4+"1", pk4+"2", pk4+"3", pk4+"4"};
    
    String[] appPackages = {pk2+"1", pk2+"2", pk2+"3", pk2+"4",
                            pk4+"1", pk4+"2", pk4+"3", pk4+"4"};

    String[] litePackages = {pk2+"1", pk2+"2", pk2+"3", pk2+"4",
                             pk3+"1", pk3+"2", pk3+"3", pk3+"4",
                             pk4+"1", pk4+"2", pk4+"3", pk4+"4"};
    
    String[] remFullPackages = {pk1+"1", pk1+"2", pk1+"3", pk1+"4",
                                pk3+"1", pk3+"2", pk3+"3", pk3+"4",
                                pk4+"1", pk4+"2", pk4+"3", pk4+"4"};
    
    String[] remLitePackages = {pk3+"1", pk3+"2", pk3+"3", pk3+"4",
                                pk4+"1", pk4+"2", pk4+"3", pk4+"4"};


    String[] tablesReadBaseList = { "METADATASOURCE_T", 
                                    "METADATAGROUP_T", 
                                    "METADATAGROUPMEMBERS_T", 
                                    "CONTACT_T",
                                    "SCHEMA_VERSION_T"                                    
                                    };
  
    String[] viewsReadBaseList = { "METADATASOURCE", 
                                   "METADATAGROUP", 
                                   "METADATAGROUPMEMBERS", 
                                   "CONTACT", 
                                   "SCHEMA_VERSION",
                                   "CAPTUREDATA"
                                   };
    String[] tablesRead = null;
    String[] viewsRead  = null;
 
    String[] tablesWrite  = { "CAPTUREDATA_T" };
    String[] tablesWrite2_2_6  = { "CAPTUREDATA_T", "LOG_T" };
    String[] tablesWrite2_2_7  = { "CAPTUREDATA_T", "LOG_T", "SCHEMA_VERSION_T" };
    
    // The full layout takes every name from TableNames.AllTables and the lite layout takes
    // liteTables. SCHEMA_VERSION_T, and from 2.2.6 on LOG_T, are appended.
    ArrayList<String> buildListTables  = new ArrayList<String>(5);
    if(isFull)
    {
      for( int i=0; i < TableNames.AllTables.length; i++)
        buildListTables.add(TableNames.AllTables[i]);
    }
    else
    {
      for ( int i=0; i < liteTables.length; i++)
        buildListTables.add(liteTables[i]);
    }
    buildListTables.add("SCHEMA_VERSION_T");
    
    // Below 2.2.6 the base arrays are used directly, and tablesWrite stays CAPTUREDATA_T only.
    if( compareTo2_2_6 < 0)
    {
      // no table LOG_T exists to grant or revoke access. Also the view corresponding to LOG_T, LOG does not exist either
      tablesRead = tablesReadBaseList;
      viewsRead = viewsReadBaseList;
    }
    else
    {
      // Any version >= 2.2.6 will have LOG_T
      buildListTables.add("LOG_T");

      // Start the section where tablesRead and viewsRead arrays are built-up by copying elements from the baseList and then adding LOG_T and LOG
      tablesRead = new String[tablesReadBaseList.length + 1];
      viewsRead = new String[viewsReadBaseList.length + 1];

      for(int i=0; i < tablesReadBaseList.length; i++)
      {
        tablesRead[i] = tablesReadBaseList[i];
      }

      for( int i=0; i < viewsReadBaseList.length; i++)
      {
        viewsRead[i] = viewsReadBaseList[i];
      }

      // Example at 2.2.7: tablesRead ends with LOG_T, viewsRead ends with LOG, and tablesWrite
      // covers CAPTUREDATA_T, LOG_T and SCHEMA_VERSION_T.
      tablesRead[tablesRead.length - 1] = "LOG_T";
      viewsRead[viewsRead.length - 1] = "LOG";

      // end of section where tablesRead and viewsRead arrays are built-up by copying elements from the baseList and then adding LOG_T and LOG
      
      if ( compareTo2_2_6 == 0) 
        tablesWrite = tablesWrite2_2_6;
      else
        tablesWrite = tablesWrite2_2_7;
    }
    int listSize = buildListTables.size();
    String[] allTables = new String[listSize];
    String[] allViews = new String[listSize];
    
    for ( int index=0; index<listSize; index++)
    {
      allTables[index] = buildListTables.get(index);
      // The view name is the table name minus its last two characters, e.g. CAPTUREDATA_T gives
      // CAPTUREDATA, so every listed table name must end in _T.
      allViews[index] = allTables[index].substring(0,allTables[index].length()-2);
    
    }
    
    // On IDS every object list is lower-cased in place. All these arrays are built in this call,
    // so the changes stay local.
    if( isIDS )
    {
      for( int index=0; index<allTables.length; index++)
      {
        allTables[index] = allTables[index].toLowerCase();
        allViews[index] = allViews[index].toLowerCase();
      }
      
      for( int index=0; index<tablesRead.length; index++)
      {
        tablesRead[index] = tablesRead[index].toLowerCase();
      }
      
      for( int index=0; index<viewsRead.length; index++)
      {
        viewsRead[index] = viewsRead[index].toLowerCase();
      }
      
      for( int index=0; index<tablesWrite.length; index++)
      {
        tablesWrite[index] = tablesWrite[index].toLowerCase();
      }

      // Only an exact upper-case IBMPDQ is lowered; other schema names keep their case.
      if ( schema.equals("IBMPDQ") )
      {
        schema = "IBMPDQ".toLowerCase();
      }
    }
    
    String[] sequencesUsed = {"METADATAGROUP_REFRESH_SEQ"};

    // Executed for package grants too, although only the table branch places the statement in the
    // result.
    String createSchemaStmt = getCurrentSchemaAndSet(schema);
    
    if (isExecutePackage)
    {
      String[] packages = null;
      // Roles are compared without case.
      if (role == null || role.equalsIgnoreCase("manager"))
      {
        if( isFull)
          packages = allPackages;
        else
          packages = litePackages;
      } else if (role.equalsIgnoreCase("remainingAdminPrivileges")) 
      {
        if( isFull)
          packages = remFullPackages;
        else
          packages = remLitePackages;
      } else // Application
      {
        packages = appPackages;
      }
      int arrayBound = packages.length;
      // repositories up to version 2.2.6 do not get the last 4 (AMDRF) packages
      if( compareTo2_2_6 <= 0)
        arrayBound = arrayBound - 4;
      for (int i=0; i<arrayBound; i++)
      {
        String stmt = getGrantRevokeStmt(isGrant, "EXECUTE", isExecutePackage, packages[i], userIds);
        statements.add(stmt);
      }
    } else
    {
      // The set-schema statement leads so the unqualified, quoted table names resolve in the
      // repository schema.
      statements.add(createSchemaStmt);
      // Manager gets all privileges on every table and SELECT on every view.
      if (role == null || role.equalsIgnoreCase("manager")) // Manager privileges on table
      {
        int siz = allTables.length;
        for (int i=0; i<siz; i++)
        {
          String stmt = getGrantRevokeStmt(isGrant, "SELECT, INSERT, UPDATE, DELETE", isExecutePackage, allTables[i], userIds);
          statements.add(stmt);
        }
        siz = allViews.length;
        for (int i=0; i<siz; i++)
        {
          String stmt = getGrantRevokeStmt(isGrant, "SELECT", isExecutePackage, allViews[i], userIds);
          statements.add(stmt);
        }
      } else if (role.equalsIgnoreCase("remainingAdminPrivileges"))
      {
        // This role covers what the application role does not: write privileges on read tables,
        // all privileges on tables outside both lists, and SELECT on views outside viewsRead.
        int siz = tablesRead.length;
        for (int i=0; i<siz; i++ )
        {
          String stmt = getGrantRevokeStmt(isGrant, "INSERT, UPDATE, DELETE", isExecutePackage, tablesRead[i], userIds);
          statements.add(stmt);
        }
        
        // binarySearch needs sorted arrays. tablesRead is sorted only after its own statements are
        // emitted, so those keep the source order.
        Arrays.sort(tablesRead);
        Arrays.sort(tablesWrite);
        siz = allTables.length;

        for (int i = 0; i < siz; i++)
        {
          // add "SELECT, INSERT, UPDATE, DELETE" only for those tables not listed in tablesRead and not listed in tablesWrite 
          if ((Arrays.binarySearch(tablesRead, allTables[i]) < 0) && (Arrays.binarySearch(tablesWrite,allTables[i]) < 0))
          {
            String stmt = getGrantRevokeStmt(isGrant, "SELECT, INSERT, UPDATE, DELETE", isExecutePackage, allTables[i], userIds);
            statements.add(stmt);
          }
        }
        siz = allViews.length;
        Arrays.sort(viewsRead);
        for( int i = 0; i < siz; i++)
        {
          if ( Arrays.binarySearch(viewsRead, allViews[i]) < 0)
          {
            String stmt = getGrantRevokeStmt(isGrant, "SELECT", isExecutePackage, allViews[i], userIds);
            statements.add(stmt);
          }
        }
      } else // Application
      {
        // The application role gets SELECT on tablesRead and viewsRead and all privileges on
        // tablesWrite. At 2.2.7 and above, SCHEMA_VERSION_T appears in both.
        for( int i=0; i < tablesRead.length; i++)
        {
          String stmt = getGrantRevokeStmt(isGrant, "SELECT", isExecutePackage, tablesRead[i], userIds);
          statements.add(stmt);
        }
        
        for( int i=0; i < viewsRead.length; i++)
        {
          String stmt = getGrantRevokeStmt(isGrant, "SELECT", isExecutePackage, viewsRead[i], userIds);
          statements.add(stmt);
        }
        
        int siz = tablesWrite.length;
        for (int i=0; i<siz; i++)
        {
          String stmt = getGrantRevokeStmt(isGrant, "SELECT, INSERT, UPDATE, DELETE", isExecutePackage, tablesWrite[i], userIds);
          statements.add(stmt);
        }
      }
      // The sequence privilege is handled only above 2.2.6.
      if( compareTo2_2_6 > 0)
      {
        if( isIDS)
        {
          for( int index=0; index<sequencesUsed.length; index++)
          {
            sequencesUsed[index] = sequencesUsed[index].toLowerCase();
          }
        }
        for( int index=0; index<sequencesUsed.length; index++)
        {
          String doSequenceStmt = getGrantRevokeSequenceStmt(isGrant, isIDS, sequencesUsed[index], userIds);
          statements.add(doSequenceStmt);
        }
      }
    }
    return statements;
  }
    
  public void grantRevokeAccess(RepositoryVersion rv, String schema, boolean isGrant, String role, boolean isExecutePackage, String[] userIds,
      PrintWriter printWriter) throws RepositorySetupException, IOException, SQLException
  {
    try
    {
      // Granting applies the given role in one script.
      if (isGrant)
      {
        SQLUtilities.runScript(c, schema, getGrantRevokeAccessScriptInternal(rv, schema, isGrant, role, isExecutePackage, userIds), false, null, printWriter);
      } else
      {
        // Revoking ignores role and revokes both the application set and the
        // remainingAdminPrivileges set. The second run passes true and an exception list, as
        // removeRepository does.
        ArrayList<Exception> exceptions = new ArrayList<Exception>();
        SQLUtilities.runScript(c, schema, getGrantRevokeAccessScriptInternal(rv, schema, isGrant, "application", isExecutePackage, userIds), false, null,
            printWriter);
        SQLUtilities.runScript(c, schema, getGrantRevokeAccessScriptInternal(rv, schema, isGrant, "remainingAdminPrivileges", isExecutePackage, userIds),
            true, exceptions, printWriter);
      }
    } catch (SchemaDoesNotExistException e)
    {
      // A missing schema is reported as ERR_CANNOT_SET_DEFAULT_SCHEMA with the schema name.
      String msg = Messages.getText("ERR_CANNOT_SET_DEFAULT_SCHEMA", schema);
      throw new RepositorySetupException(msg, e);
    }
    // Reached only when no exception escaped, so the privileges of a failed run are not committed
    // here.
    c.commit();
  }

  @Override
  public List<String> getGrantRevokeAccessScript(RepositoryVersion rv, String schema, boolean isGrant, String role, boolean isExecutePackage, String[] userIds)
      throws RepositorySetupException, IOException, SQLException
  {
    // Same statements grantRevokeAccess runs for a grant. For a revoke, only the given role's
    // statements are returned, not the two-role combination.
    List<String> res = getGrantRevokeAccessScriptInternal(rv, schema, isGrant, role, isExecutePackage, userIds);
    return addStmtTerminator(res);
  }

  @Override
  public List<String> addStmtTerminator(List<String> stmts)
  {
    int siz = stmts.size();
    List<String> res2 = new ArrayList<String>(siz);
    for( int index=0; index < siz; index++)
    { 
      String stmt = stmts.get(index);
      // Example: set current schema S becomes "set current schema S;", while "-- java ..." is left
      // as is. Entries must be non-null.
      if( !stmt.startsWith("--"))
        stmt += STMT_TERMINATOR;
      res2.add(stmt);
    }
    return res2;
  }

  /**
   * Comments out the drop bufferpool and drop tablespace statements
   */
  private List<String>  commentDropStmts(List<String> stmts)
  {
    int siz = stmts.size();
    List<String> res2 = new ArrayList<String>(siz);
    for( int index=0; index < siz; index++)
    { 
      String stmt = stmts.get(index);
      // The prefix match is lower case and case-sensitive. The terminator is added here because
      // addStmtTerminator skips lines starting with "--".
      if( stmt.startsWith("drop bufferpool") || stmt.startsWith("drop tablespace"))
        stmt = "-- "+stmt+STMT_TERMINATOR;
      res2.add(stmt);
    }
    return res2;
  }

  /**
   * Qualifies the package in each 'drop package xxxxx' statement with IBMPDQ and the repository's package prefix.
   */
  private List<String> qualifyDropPackageStmts(String schemaName, List<String> stmts, RepositoryVersion repositoryVersion)
  {
    // A null version is treated as above 2.2.6, as in the 2.2.6+ drop script selection.
    int compareTo2_2_6 = 1;
    // Without a version the value 1 applies, i.e. above 2.2.6, so non-IBMPDQ schemas get the
    // prefix.
    if( null != repositoryVersion)
    {
      RepositoryVersionImpl version2_2_6 = new RepositoryVersionImpl(repositoryVersion.getComponent(), 2, 2, 6);
      compareTo2_2_6 = repositoryVersion.compareTo(version2_2_6);
    }
    
    String packagePrefix = "";
    if( compareTo2_2_6 > 0 && !schemaName.equalsIgnoreCase("IBMPDQ"))
      packagePrefix = schemaName+"_";

    int siz = stmts.size();
    List<String> res2 = new ArrayList<String>(siz);
    for (int index = 0; index < siz; index++)
    {
      String stmt = stmts.get(index);
      // A length above 12 guarantees the 13-character prefix check. Example at 2.2.7 with schema
      // SALES: drop package AMD1 becomes drop package IBMPDQ.SALES_AMD1. Everything after the
      // prefix, trimmed, is taken as the name.
      if (stmt.length() > 12 && stmt.substring(0, 13).equalsIgnoreCase("drop package ")) 
      {
        String packageName = stmt.substring(13).trim();
        stmt = "drop package "+ "IBMPDQ" + "." + packagePrefix + packageName;
      }
      res2.add(stmt);
    }
    return res2;
  }
  
  /*
   * -repositorySchema is only passed for repositories newer than 2.2.6 whose schema is neither DB2PM nor IBMPDQ
   */
  @Override
  public List<String> getBindStaticPackages(String schema, RepositoryVersion repositoryVersion, boolean forUpgradeOperation) throws SQLException
  {
    // Returns StaticBinder command lines for the caller to run, in the order and under the
    // conditions used by bindStaticPackages: AMDA, AMDL, AMD for full repositories, then AMDRF for
    // upgrades or versions above 2.2.6.
    List<String> statements = new ArrayList<String>();

    RepositoryVersionImpl version2_2_6 = new RepositoryVersionImpl(repositoryVersion.getComponent(), 2, 2, 6);
    int compareTo2_2_6 = repositoryVersion.compareTo(version2_2_6);
    
    String repositorySchemaOptionString = ""; 
    if( compareTo2_2_6 > 0 && !schema.equalsIgnoreCase("DB2PM") && !schema.equalsIgnoreCase("IBMPDQ"))
      repositorySchemaOptionString = " -repositorySchema "+schema;
    
    // The URL and user name come from the connection metadata, and the QUALIFIER bind option is
    // the schema, so the packages refer to the repository's tables.
    String command1 = "java -classpath db2jcc.jar;db2jcc_license_cu.jar;pdq.jar;pdqmgmt.jar com.ibm.pdq.tools.StaticBinder"+repositorySchemaOptionString+" -url " + c.getMetaData().getURL()
    + " -username " + c.getMetaData().getUserName() + " -password password" + " -bindOptions \"QUALIFIER " + schema + "\"" + " -interface "
    + dao_pkg2AMDA_;
    
    statements.add(command1);
    
    String command2 = "java -classpath db2jcc.jar;db2jcc_license_cu.jar;pdq.jar;pdqmgmt.jar com.ibm.pdq.tools.StaticBinder"+repositorySchemaOptionString+" -url " + c.getMetaData().getURL()
    + " -username " + c.getMetaData().getUserName() + " -password password" + " -bindOptions \"QUALIFIER " + schema + "\"" + " -interface "
    + dao_pkg3AMDL_;

    statements.add(command2);

    if( repositoryVersion.isFullRepository())
    {
      String command3 = "java -classpath db2jcc.jar;db2jcc_license_cu.jar;pdq.jar;pdqmgmt.jar com.ibm.pdq.tools.StaticBinder"+repositorySchemaOptionString+" -url " + c.getMetaData().getURL()
      + " -username " + c.getMetaData().getUserName() + " -password password" + " -bindOptions \"QUALIFIER " + schema + "\"" + " -interface "
      + dao_pkg1AMD_;

      statements.add(command3);
    }

    // AMDRF is included for upgrades regardless of version, and otherwise only for versions above
    // 2.2.6.
    if( forUpgradeOperation || compareTo2_2_6 > 0 )
    {
      String command4 = "java -classpath db2jcc.jar;db2jcc_license_cu.jar;pdq.jar;pdqmgmt.jar com.ibm.pdq.tools.StaticBinder"+repositorySchemaOptionString+" -url " + c.getMetaData().getURL()
      + " -username " + c.getMetaData().getUserName() + " -password password" + " -bindOptions \"QUALIFIER " + schema + "\"" + " -interface "
      + dao_db2AMDRF_;
      statements.add(command4);
    }
    return statements;
  }
  
  @Override
  /*
   * Returns the highest return code of the binds
   */
  public int bindStaticPackages(String schema, RepositoryVersion repositoryVersion, boolean forUpgradeOperation, PrintWriter out) throws MetadataException
  {
    // Returns the highest of up to four StaticBinder return codes; skipped binds count as 0.
    // Example: codes 0, 63, 0 and 0 give 63.
    RepositoryVersionImpl version2_2_6 = new RepositoryVersionImpl(repositoryVersion.getComponent(), 2, 2, 6);
    int compareTo2_2_6 = repositoryVersion.compareTo(version2_2_6);
    
    String repositorySchemaString = "";
    if( compareTo2_2_6 > 0 &&  !schema.equalsIgnoreCase("DB2PM") && !schema.equalsIgnoreCase("IBMPDQ"))
      repositorySchemaString = "-repositorySchema "+schema+" ";
    
    // One option set named defaultOptions carries QUALIFIER and, where applicable,
    // -repositorySchema, and is shared by every bind.
    String[] bindOptionsLine = {"defaultOptions", repositorySchemaString + "-bindOptions \"QUALIFIER " + schema + "\""};
    List<String[]> opts = new ArrayList<String[]>();
    opts.add(bindOptionsLine);
    StaticBinder staticbinder = new StaticBinder();
    int rs1 = 0, rs2 = 0, rs3 = 0, rs4 = 0;
    // The cast requires c to be a DB2Connection; any other connection class fails here with
    // ClassCastException.
    rs1 = staticbinder.bind((DB2Connection) c, dao_pkg2AMDA_, false, opts, null, true, out);
    rs2 = staticbinder.bind((DB2Connection) c, dao_pkg3AMDL_, false, opts, null, true, out);
    // the full package is only bound when neither of the first two binds failed
    if (rs1 <= 63 && rs2 <= 63)
    {
      boolean isFull = true;
      isFull = repositoryVersion.isFullRepository();
      if (isFull)
        rs3 = staticbinder.bind((DB2Connection) c, dao_pkg1AMD_, false, opts, null, true, out);
    }
    // The AMDRF bind runs even when earlier binds failed.
    if( forUpgradeOperation || compareTo2_2_6 > 0 )
    {
      rs4 = staticbinder.bind((DB2Connection) c, dao_db2AMDRF_, false, opts, null, true, out);
    }

    int max = rs1;
    if (rs2 > max) max = rs2;
    if (rs3 > max) max = rs3;
    if (rs4 > max) max = rs4;
    return max;

  }
  
  /**
   * Fills arrays the caller sized: AllTables.length entries for full, COTables.length for lite.
   * View names drop the trailing _T.
   */
  private void prepareAllTablesAllViews(boolean isFull, String[] allTables, String[] allViews)
  {
    if (isFull)
    {
      for (int index = 0; index < AllTables.length; index++)
      {
        allTables[index] = AllTables[index];
        allViews[index] = AllTables[index].substring(0, AllTables[index].length() - 2);
      }
    }
    else
    {
      for (int index = 0; index < COTables.length; index++)
      {
        allTables[index] = COTables[index];
        allViews[index] = COTables[index].substring(0, COTables[index].length() - 2);
      }
    }
  }

  
  @Override
  public boolean validate(String schema, List<String> viewErrorList, List<String> tableErrorList, List<String> columnErrorList) throws SQLException,
      MetadataException
  {
    boolean res = true;
    String[] allTables = null;
    String[] allViews = null;
    boolean isFull = true;
    // When no version can be found, the full layout is checked.
    RepositoryVersion rv = getRepositoryVersion(schema);
    if( rv != null)
      isFull = rv.isFullRepository();

    if(isFull)
    {
      allTables = new String[AllTables.length];
      allViews = new String[AllTables.length];
    }
    else
    {
      allTables = new String[COTables.length];
      allViews = new String[COTables.length];
    }

    // Views take the same positions as their tables, so AllColumns[index] applies to both.
    prepareAllTablesAllViews(isFull, allTables, allViews);

    DatabaseMetaData dm = c.getMetaData();
    String productName = dm.getDatabaseProductName().toUpperCase();
    // IDS identifiers are checked in lower case, except the columns listed in idsColumnsUPC.
    boolean isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS"); 

    String[] viewType = { "VIEW" };
    // Views are checked first, then tables. Both share columnErrorList, and a failure in one does
    // not stop the other checks.
    for (int index = 0; index < allViews.length; index++)
    {
      String name = allViews[index];
      if( ! validate(dm, schema, name, viewErrorList, columnErrorList, viewType, AllColumns[index], isIDS))
        res = false;
    }

    String[] tableType = { "TABLE" };
    for (int index = 0; index < allTables.length; index++)
    {
      String name = allTables[index];
      if( ! validate(dm, schema, name, tableErrorList, columnErrorList, tableType, AllColumns[index], isIDS))
        res = false;
    }

    return res;
  }

  //isIDS states whether the identifiers are to be expressed in lower case
  private boolean validate(DatabaseMetaData dm, String schema, String name, List<String> errorList, List<String> columnErrorList, String[] types, String[] columns, boolean isIDS) throws SQLException
  {
    boolean res = true;
    // Errors report the original upper-case name even on IDS.
    String tableName = isIDS ? name.toLowerCase() : name;

    // A missing object of the requested type records name in errorList and skips the column check.
    ResultSet rs = dm.getTables(null , schema, tableName, types );
    if( rs.next())
    {
      rs.close();
      HashSet<String> cols = new HashSet<String>();
      ResultSet rs2 = dm.getColumns(null, schema, tableName, "%");
      while( rs2.next())
      {
        // Column 4 of getColumns is COLUMN_NAME in JDBC.
        cols.add(rs2.getString(4));
      }
      for (int index = 0; index < columns.length; index++)
      {
          String colname = columns[index];
          // Example on IDS: STATE is looked up as state, while STMT_KEY, listed in idsColumnsUPC,
          // stays upper case. binarySearch relies on that list being sorted.
          if( isIDS && Arrays.binarySearch(idsColumnsUPC, colname) < 0)
            // columns not listed in idsColumnsUPC are stored in lower case on IDS
            colname = colname.toLowerCase();

          if( ! cols.contains(colname) )
          {
            // Entries read like CAPTUREDATA_T.STATE, with the original name and column.
            columnErrorList.add(name + "."  + columns[index]);
            res = false;
          }
      }
    }
    else
    {
      errorList.add(name);
      res = false;
    }

    return res;
  }

  /**
   * Builds one SELECT per view, then per table, naming every expected column, so running them
   * fails on any missing object or column. A metadata failure counts as non-IDS.
   */
  @Override
  public List<String> validate(String schema) throws MetadataException
  {
    List<String> selects = new ArrayList<String>();
    String[] allTables = null;
    String[] allViews = null;
    boolean isIDS = false;

    try
    {
      DatabaseMetaData dm = c.getMetaData();
      String productName = dm.getDatabaseProductName().toUpperCase();
      isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS"); 
    } catch (SQLException e)
    {
    }

    boolean isFull = true;
    RepositoryVersion rv = getRepositoryVersion(schema);
    if( rv != null)
      isFull = rv.isFullRepository();

    if(isFull)
    {
      allTables = new String[AllTables.length];
      allViews = new String[AllTables.length];
    }
    else
    {
      allTables = new String[COTables.length];
      allViews = new String[COTables.length];
    }

    prepareAllTablesAllViews(isFull, allTables, allViews);
    for (int index = 0; index < allViews.length; index++)
    {
      String select = "SELECT ";
      for ( int index2 = 0; index2 < AllColumns[index].length; index2++)
      {
        if( index2>0)
          select += ", ";
        String colname = AllColumns[index][index2];
        // On IDS, upper-case columns are double-quoted to keep their case. Example: SELECT
        // "CONTACT_KEY", CONTACT FROM s.CONTACT;
        if( isIDS && Arrays.binarySearch(idsColumnsUPC, colname)>=0)
          colname = '"'+colname+'"';  
        select += colname;
      }
      select += " FROM ";
      // The schema is used exactly as passed, with no case conversion.
      select+= schema+"."+allViews[index]+";";
      selects.add(select);
    }

    for (int index = 0; index < allTables.length; index++)
    {
      String select = "SELECT ";
      for ( int index2 = 0; index2 < AllColumns[index].length; index2++)
      {
        if( index2>0)
          select += ", ";
        String colname = AllColumns[index][index2];
        if( isIDS && Arrays.binarySearch(idsColumnsUPC, colname)>=0)
          colname = '"'+colname+'"';  
        select += colname;
      }
      select += " FROM ";
      select+= schema+"."+allTables[index]+";";
      selects.add(select);
    }
    return selects;
  }

  @Override
  public RepositoryVersion getRepositoryVersion(String schema) throws MetadataException
  {
    RepositoryVersion rv = null;
    try
    {
      // Any failure, including runtime exceptions, becomes ERR_CANNOT_READ_REPOSITORY; a null
      // result passes through.
      rv = RepositoryUtility.getPQRepositoryVersion(c, schema);
      return rv;
    }
    catch (Exception e)
    {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  @Override
  public RepositoryVersion getRepositoryVersion(Connection c, ConnectionManager.ConnectionInfo connectionInfo) throws MetadataException
  {
    RepositoryVersion rv = null;
    try
    {
      // Uses the connection passed in, not the field c.
      rv = RepositoryUtility.getPQRepositoryVersion(c, connectionInfo);
      return rv;
    }
    catch (Exception e)
    {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  /**
   * Get all user ids with execute rights on the repository's AMDA2 package; only DB2 is queried
   * 
   * @param schemaName The name of the repository (not checked for null; will throw NullPointerException)
   * @param compareTo2_2_6 the comparison result of repository version with 2.2.6; used to determine datatbase objects with and without a repository schema prefix
   * @param conn The connection 
   *          
   * @return list of all grantee IDs; empty for databases other than DB2
   * @throws SQLException 
   */
  private ArrayList<String> getPackageGranteeIds(String schemaName, int compareTo2_2_6, Connection conn) throws SQLException 
  {
    ArrayList <String> grantees = new ArrayList<String>();
    PreparedStatement stmt = null; 
    ResultSet rSet = null;
    DatabaseMetaData dbMD = conn.getMetaData();
    String databaseProductName = null;
    String databaseVersion = null;
    try 
    {
      databaseProductName = dbMD.getDatabaseProductName().toUpperCase();
      databaseVersion = dbMD.getDatabaseProductVersion().toUpperCase();
    }
    catch(SQLException e) {}
    // Unreadable metadata yields an empty list, which the upgrade treats as an unbound repository.
    if(databaseProductName == null || databaseVersion == null) return grantees;
    try
    {
      // Get all user ids with execute rights on packages in the specified schema (qualifier)
      if( databaseProductName.startsWith("DB2")) 
      {
        String packagePrefix = "";
        if( compareTo2_2_6 > 0 && !schemaName.equalsIgnoreCase("IBMPDQ"))
          packagePrefix = schemaName+"_";
        
        // Example: schema SALES above 2.2.6 queries SALES_AMDA2. The collection or package schema
        // is always IBMPDQ.
        String packageName = packagePrefix + "AMDA2";
        String dbQuery;
        if (databaseVersion.startsWith("DSN"))
        {
          // DSN versions treat any non-blank EXECUTEAUTH as execute authority, other DB2 versions
          // anything but N, and DISTINCT removes duplicate grantees.
          dbQuery = "SELECT DISTINCT GRANTEE FROM SYSIBM.SYSPACKAUTH WHERE COLLID = 'IBMPDQ' AND NAME = ? AND EXECUTEAUTH <> ' '";
        }
        else 
        { // assumption: DB2 LUW
          dbQuery = "SELECT DISTINCT GRANTEE FROM SYSCAT.PACKAGEAUTH WHERE PKGSCHEMA = 'IBMPDQ' AND PKGNAME = ? AND EXECUTEAUTH <> 'N'";
        }
        stmt = conn.prepareStatement(dbQuery); 
        stmt.setString(1, packageName);
        rSet = stmt.executeQuery();
        while( rSet.next()) 
        {
          String grantee = rSet.getString(1);
          grantees.add(grantee);
        }
      }
    }
    finally
    {
      if( null != rSet)
        rSet.close();
      if( null != stmt)
        stmt.close();
    }
    return grantees;
  }

  /**
   * Get all user ids with privileges on the CAPTUREDATA_T repository table
   * 
   * @param schemaName The name of the repository
   * @param dbMD database meta data
   * @param compareTo2_2_6 the comparison result of repository version with 2.2.6; used to determine datatbase objects with and without a repository schema prefix
   * @param isBoundRepository Whether or not pdQ packages are bound for the repository
   *          
   * @return all grantee IDs for the table or null if there are none; grantees do not include the current user, the schema name or the package names
   * @throws SQLException
   */
  private String[] getTableGranteeIds(String schemaName, DatabaseMetaData dbMD, boolean isBoundRepository, int compareTo2_2_6) throws SQLException 
  {
    String repositoryUser = dbMD.getUserName();
    TreeSet<String> userNames = new TreeSet<String>();
    // Each privilege row names one grantee. The TreeSet removes duplicates across privilege types
    // and keeps the result sorted.
    ResultSet rSet = dbMD.getTablePrivileges(null, schemaName, "CAPTUREDATA_T");
    while (rSet.next()) 
    {
      String grantee = rSet.getString("GRANTEE");
      // The repository user and the schema owner are excluded without regard to case.
      if( ! grantee.equalsIgnoreCase(repositoryUser) && ! grantee.equalsIgnoreCase(schemaName) )
        userNames.add(grantee);
    }
    rSet.close();
    // remove the packages from the set of "tablePrivilege" grantees
    if( isBoundRepository)
    {
      String packagePrefix = "";
      if( compareTo2_2_6 > 0 && !schemaName.equalsIgnoreCase("IBMPDQ"))
        packagePrefix = schemaName+"_";

      String pk1 = packagePrefix + "AMD";
      String pk2 = packagePrefix + "AMDA";
      String pk3 = packagePrefix + "AMDL";
      String pk4 = packagePrefix + "AMDRF";
      String[] allPackages = {pk1+"1", pk1+"2", pk1+"3", pk1+"4",
                              pk2+"1", pk2+"2", pk2+"3", pk2+"4",
                              pk3+"1", pk3+"2", pk3+"3", pk3+"4",
                              pk4+"1", pk4+"2", pk4+"3", pk4+"4"};
      int arrayBound = allPackages.length;
      for (int i=0; i<arrayBound; i++)
      {
        // Package names are removed with exact case, as built from the prefix.
        userNames.remove(allPackages[i]);
      }
    }
    String[] tableGranteeIds = null;

    // Null when nobody remains, which the upgrade checks before building any grant.
    if(! userNames.isEmpty())
    {
      tableGranteeIds = userNames.toArray(new String[userNames.size()]);
    }
    return tableGranteeIds;
  }
  /**
   * Returns the schemas that contain tables named exactly METADATASOURCE_T, CAPTUREDATA_T and
   * METADATAGROUP_T, and null when the connection gives no metadata object.
   */
  public List<String> getRepositorySchemas (Connection conn) throws SQLException
  {
    List<String> tableList = new ArrayList<String>();
    List<String> schemasList = null;
    DatabaseMetaData dbmd = conn.getMetaData();
    ResultSet rs = null;
    ResultSet rs2 = null;
    if(dbmd != null)
    {
      try
      {
      schemasList = new ArrayList<String>();
      rs = dbmd.getSchemas();
      while( rs.next())
      {
        String sch = rs.getString("TABLE_SCHEM");
        //Get tables for this schema
        rs2 = dbmd.getTables(null, sch, null, new String[]{"TABLE"});
        while (rs2.next())
        {
         String tab = rs2.getString("TABLE_NAME");
         tableList.add(tab);
        }
        // All three table names must be present for the schema to count as a repository.
        if (tableList.contains("METADATASOURCE_T") && tableList.contains("CAPTUREDATA_T") && tableList.contains("METADATAGROUP_T"))
        {
          schemasList.add(sch);
        }
        // Cleared so each schema is judged only by its own tables.
        tableList.clear();
      }
      }
      finally
      {
        if (rs != null)
          rs.close();
        if(rs2 != null)
          rs2.close();
      }
    }
    return schemasList;
  }
}

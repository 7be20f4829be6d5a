package com.ibm.pdq.tools.internal.jdt;

import com.ibm.db2.jcc.DB2Binder;
import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.db.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.exception.GenerationException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MethodStyleStaticBinder {

    private byte[] consistencyToken_;    // consistencyToken 
    private String pkgVersion_;            // Package version
    private String rootPkgName_;        // package prefix name
    private String collectionName_;
    private StatementDescriptor[] statementDescriptorArray_;
    private String[] sqlStmtArray_;        // array of SQL statements
    private int[][] sqlInputParamTypeArray_;     // SQL Input types 
    private int[][] sqlInputParamPrecisionArray_; // SQL Input precision
    private int[][] sqlInputParamScalesArray_;     //SQL Input Scales
    private String[] bindStatements_ ;
    private int[] bindSectionNum_;
    private SQLJColumnMetaData[] hostVariableInfo_;
    private SQLJColumnMetaData[] resultSetMetaData_;     //Array of all select list elements types

    private String pkgName_;
    private String bindOptionStr_;
    
    private String databaseVersion_ = null;
    private Integer versionLevel_ = null;
    private Integer releaseLevel_ = null;

    //These variables are set to true if the associated bind option was explicitly set. 
    //Otherwise, implicit defaults may be used in their place. 
    private boolean isolationSet_ = false;
    private boolean staticReadOnlySet_ = false;
    private boolean bindObjectExistenceSet_ = false;
    private boolean dbprotocolSet_ = false;
    private boolean queryBlockProtocolSet_ = false;
    private boolean closeBindConn_ = true;
    
    private static final String FIELD_STMT_DESC = "statementDescriptor";

    public void runBind(String toolsVersion, Properties props, ClassLoader classLoader, Connection conn, String... implClassNames) throws GenerationException{

    	checkCompatibleRuntimeVersion(toolsVersion);
        DB2Connection bindConn = null; // connection to the database for Static Binding
        Class cls = null;
        ArrayList<StatementDescriptorImpl> stmtDescList = new ArrayList<StatementDescriptorImpl>();
        int classesLeft = implClassNames.length;
        // loop through each class specified by the user on the running of the tool
        for (String element : implClassNames) {

            try {
                if (classLoader != null)
                    cls = Class.forName(element, true, classLoader);
                else
                    cls = Class.forName(element);
                
                String generatorNameAndVersion = getGeneratorVersionFromImpl(cls);
                checkCompatibleGeneratorVersion(toolsVersion, generatorNameAndVersion);
                if((props ==null)&&(conn == null))
                	throw new GenerationException("Binder properties and Connection are null. Cannot pass null properties and null Connecion...",null,null,null);
                if(conn == null)
                	bindConn = (DB2Connection)getConnection(props);
                else{
                	// A connection passed in by the caller is committed first, so pending work is
                	// not mixed into the bind transaction. The connection is also closed after
                	// the last class is bound.
                	conn.commit();
                	bindConn = (DB2Connection)conn;
                }

                if(bindConn == null) 
                    throw new GenerationException("Bind connection is null...", null,null,null);

                DatabaseMetaData dbmd = bindConn.getMetaData();
                databaseVersion_ = dbmd.getDatabaseProductVersion();
                versionLevel_ = dbmd.getDatabaseMajorVersion();
                releaseLevel_ = dbmd.getDatabaseMinorVersion();

    	        // Autocommit is off, so that the package binds for this class commit or roll back
    	        // together in processBindStatements.
    	        bindConn.setAutoCommit(false); //Will ensure no auto commit
    	        
                boolean databaseSupportsBinaryTypes = true;
                // Input and result types are mapped away from binary types when the product
                // version starts with "SQL", or when it starts with "DSN" and the version and
                // release are below 56.52.
                if ((databaseVersion_.startsWith("SQL"))||
                    ((databaseVersion_.startsWith("DSN")) && versionAndReleaseLessThan(56, 52)))
                    databaseSupportsBinaryTypes = false;

                //Get metadata from the statement descriptor
                //Collect every static statement descriptor field declared by the class.
                Field[] fields = cls.getDeclaredFields();      
                for (Field field : fields)
                {
                    if (StatementDescriptor.class.isAssignableFrom(field.getType()))
                    {
                        // The object passed to get is ignored for static fields, so only static
                        // StatementDescriptor fields can be read this way.
                        StatementDescriptorImpl stmtDesc = (StatementDescriptorImpl) field.get(cls);                        
                        if (stmtDesc == null)
                            throw new GenerationException("Invalid generation For static Field statementDescriptor is null", null,null,null);
                        else
                            stmtDescList.add(stmtDesc);
                    }
                }
                
                // A class that declares no StatementDescriptor fields fails here, before any bind.
                if((stmtDescList == null) || (stmtDescList.size()==0))
                    throw new GenerationException("Invalid generation: StatementDescriptor Array is null ", null,null,null);
                
    			// The consistency token, package name and collection all come from the first
    			// descriptor. All descriptors of a class are assumed to share them.
    			StatementDescriptorImpl descriptor = stmtDescList.get(0);
    			consistencyToken_ = descriptor.getConsistancyToken();
    			rootPkgName_ = descriptor.getPackageName();
    			collectionName_ = descriptor.getCollection();
                statementDescriptorArray_ = new StatementDescriptor[stmtDescList.size()];
    			stmtDescList.toArray(statementDescriptorArray_);
                
                sqlStmtArray_ = new String[statementDescriptorArray_.length];
                sqlInputParamTypeArray_ = new int[statementDescriptorArray_.length][];
                sqlInputParamPrecisionArray_ = new int[statementDescriptorArray_.length][];
                sqlInputParamScalesArray_ = new int[statementDescriptorArray_.length][];
                bindSectionNum_ = new int[statementDescriptorArray_.length];
                resultSetMetaData_ = new SQLJColumnMetaData[statementDescriptorArray_.length];                

    			StatementDescriptorImpl stmtDescImpl = null;
                for(int j = 0 ; j < statementDescriptorArray_.length; j++)
                {
                	stmtDescImpl = (StatementDescriptorImpl)statementDescriptorArray_[j];
                    sqlStmtArray_[j] = stmtDescImpl.getProcessedSql();

                    int[][] parameterMetaData = stmtDescImpl.getParameterMetaData();
                    if (parameterMetaData != null)
                    {
                        // Rows 0, 1 and 2 of the parameter metadata are the types, precisions and
                        // scales of the input parameters. A null array means the statement has no
                        // input host variables.
                        sqlInputParamTypeArray_[j] = parameterMetaData[0];
                        
                        if (!databaseSupportsBinaryTypes)
                            resetTypesToVarchar(sqlInputParamTypeArray_[j]);
                        
                        sqlInputParamPrecisionArray_[j] = parameterMetaData[1];
                        sqlInputParamScalesArray_[j] = parameterMetaData[2];
                    }

                    bindSectionNum_[j] = stmtDescImpl.getSection();
                    
                    //Statements that return result rows have populated resultset metadata.
                    int[][] resultSetMetaData = stmtDescImpl.getResultSetMetaData();                    
                    // Rows 0 to 3 are types, precisions, scales and CCSIDs. An empty type row
                    // leaves the entry null, which marks a statement that returns no rows.
                    if ((resultSetMetaData != null) && resultSetMetaData[0] != null)
                    {
                        int metadataSize = resultSetMetaData[0].length;
                        if (metadataSize > 0)
                        {
                            resultSetMetaData_[j] = new SQLJColumnMetaData(metadataSize);
                            resultSetMetaData_[j].sqlTypes = resultSetMetaData[0];
                            resultSetMetaData_[j].sqlPrecisions = resultSetMetaData[1];
                            resultSetMetaData_[j].sqlScales = resultSetMetaData[2];
                            resultSetMetaData_[j].sqlCcsids = resultSetMetaData[3];
                            
                            convertTypesToDB2Types(resultSetMetaData_[j], databaseSupportsBinaryTypes);
                        }
                    }
                }            
                // The list is shared across classes. It is cleared so the next class starts with
                // only its own descriptors.
                stmtDescList.clear();
            }
            catch(Exception ex) {
    			ex.printStackTrace();
    			// Every failure while collecting artifacts, including a failed version check, is
    			// wrapped as a GenerationException. The cause passed on is the cause of the caught
    			// exception.
    			throw new GenerationException("PDQ Binder Error: Obtaining Bind Artifacts: " + ex.getMessage(), ex.getCause(),null,null);
    		}

            // This runs once per class, after its arrays are filled. It closes a bind
            // connection opened here, and a caller's connection after the last class.
            closeBindConn_ = (conn == null) || (--classesLeft == 0);
            processBindStatements(props, element, bindConn);
        }
  	}
    
    public String getGeneratorVersionFromImpl(Class implClass) 
            throws NoSuchFieldException, IllegalAccessException{
        Field field = implClass.getField("generatorVersion");
        return (String)field.get(null);
    }
    
    public void checkCompatibleRuntimeVersion(String toolsVersion) throws DataRuntimeException {
        String runtimeVersion = DataVersion.getDriverVersion();
        if ((toolsVersion == null) || (!toolsVersion.equals(runtimeVersion)))
            throw new DataRuntimeException("Runtime version " + runtimeVersion + " is incompatible with tools version " + toolsVersion);
    }

    /*
     * The first three fields of the generated version are a driver tools version. 
     * Before executing, compare the tools version to the generated code version.
     * tools version >= generated code version rule should apply.  
     */
    public void checkCompatibleGeneratorVersion(String toolsVersion, String generatorNameAndVersion) throws DataRuntimeException
    {
        String generatorVersion = stripName(generatorNameAndVersion);
        int[] toolsVersionParts, generatorVersionParts;
        
        try{
            toolsVersionParts = getVersionParts(toolsVersion);
            generatorVersionParts = getVersionParts(generatorVersion);
        }
        catch (NumberFormatException ex){
            // A part that is not a number is reported as an unchecked RuntimeException.
            throw new RuntimeException("unable to determine generated code version " + generatorVersion + " and tools version " + toolsVersion + " compatibility", ex);
        }
        
        // Compares major, then minor, then third part. The tools version must be at least the
        // generator version. For example, tools 2.1.0 with generated 2.0.5 passes, while tools 2.1
        // with generated 2.2 fails.
        if (toolsVersionParts[0] < generatorVersionParts[0])
            throw new DataRuntimeException("generated code version " + generatorVersion + " incompatible with tools version " + toolsVersion);
        else if (toolsVersionParts[0] == generatorVersionParts[0])
        {
            if (toolsVersionParts[1] < generatorVersionParts[1])
                throw new DataRuntimeException("generated code version " + generatorVersion + " incompatible with tools version " + toolsVersion);
            else if (toolsVersionParts[1] == generatorVersionParts[1])
                if (toolsVersionParts[2] < generatorVersionParts[2])
                    throw new DataRuntimeException("generated code version " + generatorVersion + " incompatible with tools version " + toolsVersion);
        }
    }
    
    private String stripName(String generatorNameAndVersion)
    {
        int startPos=0;
        
        // A value that starts with "pureQuery" has its first 10 characters dropped before parsing.
        if (generatorNameAndVersion.indexOf("pureQuery") == 0)
            startPos = 10;
        
        return generatorNameAndVersion.substring(startPos);
    }

    private int[] getVersionParts(String version) throws NumberFormatException
    {
        int[] parts = new int[] {0,0,0};
        // Splits on dots and spaces. Missing parts stay 0, so "3" reads as 3.0.0, and parts after
        // the third are ignored.
        StringTokenizer tokenizer = new StringTokenizer(version, ". ");
 
        if (tokenizer.hasMoreTokens())
            parts[0] = Integer.valueOf(tokenizer.nextToken()); 
        if (tokenizer.hasMoreTokens())
            parts[1] = Integer.valueOf(tokenizer.nextToken()); 
        if (tokenizer.hasMoreTokens())  
            parts[2] = Integer.valueOf(tokenizer.nextToken()); 

        return parts;
    }

    private void resetTypesToVarchar(int[] types)
    {
        for (int i = 0; i < types.length; i++)
            types[i]= PDQDB2Types.resetTypesToVarchar(types[i]);
    }
    
    /**
     * Does the same comparison as versionAndReleaseLessThan.
     */
    public boolean lessThan(int versionLevel, int releaseLevel)
    {
        if (versionLevel_.intValue() < versionLevel)
            return true;
        else if (versionLevel_.intValue() == versionLevel)
            if (releaseLevel_.intValue() < releaseLevel)
                return true;
        return false;
    } 
 
    private void convertTypesToDB2Types(SQLJColumnMetaData data, boolean databaseSupportsBinaryTypes)
    {
        int[] types = data.sqlTypes;
        int[] sqlPrecisions = data.sqlPrecisions;
        
        for (int i = 0; i < data.columns; i++)
        {
            // The length is adjusted from the driver type before that type is replaced by the DB2
            // code, because both lookups need the driver type.
            sqlPrecisions[i]= PDQDB2Types.setCorrectLengthBasedOnSqlType(types[i], sqlPrecisions[i]);
            String name = PDQDB2Types.mapDriverTypeToSqlTypeName(types[i]);
            types[i]= PDQDB2Types.mapSqlTypeNameToDB2Type(name, databaseSupportsBinaryTypes);
        }
    }
    
    /**
     * The purpose of this method is to build all bind statements
     * and bind them into packages.
     */
    private void processBindStatements(Properties props ,String implClassName, DB2Connection bindConn) throws GenerationException {

        String bindOptionString = null;
        try {
            bindStatements_ = new String[sqlStmtArray_.length];
            hostVariableInfo_ = new SQLJColumnMetaData[sqlStmtArray_.length];

            for(int i = 0; i < sqlStmtArray_.length;i++){
            	if(statementDescriptorArray_[i].getColumnNames() != null)
            		buildAutoGeneratedKetEntry(i);
            	else{
            		// Statements that start with SELECT, ignoring case and leading whitespace,
            		// become cursor entries. Descriptors that have column names take the
            		// generated-key path first.
            		Pattern SELECT_Pat = Pattern.compile("\\s*[Ss][Ee][Ll][Ee][Cc][Tt]\\s+\\S+");
            		Matcher m = SELECT_Pat.matcher(sqlStmtArray_[i]);
            		if (m.find())
            			buildCursorEntry(i);
            		else
            			buildNonCursorEntry(i);
            	}
            }
        }
        catch (Exception ex) {
            throw new GenerationException("PDQ Binder Error: Error in building bind entries: " + ex.getMessage(), ex.getCause(), null, null);
        }

        Properties bindProps = null;
          try {
              // Options from the bindOptions property take precedence. Otherwise bindOptionStr_ is
              // used, and it may be null, which means only the defaults apply.
              if(props == null || props.get("bindOptions") == null)
                  bindOptionString = bindOptionStr_;
              else
                  bindOptionString = (String) props.get("bindOptions");
              bindProps = setupBindOptions(bindOptionString,this);
        }
        catch (Exception ex){
            throw new GenerationException("PDQ Binder Error:  Error in Obtaining Bind Properties: " + ex.getMessage(), ex.getCause(),null,null);
        }
       
        try{
            DB2Binder db2Binder = new DB2Binder();
            if(this.isIsolationSet()){
            	// The package name ends with the isolationLevel property value that
            	// setupBindOptions stored, for example "PKG2" for CS.
            	pkgName_ = rootPkgName_ + bindProps.getProperty("isolationLevel");
            	db2Binder.bindPackage(collectionName_, pkgName_, consistencyToken_, pkgVersion_, bindProps, bindSectionNum_, bindStatements_, hostVariableInfo_, bindConn);
            	this.tryCommentOnPackage(bindConn,collectionName_,pkgName_,implClassName);
            }
  
            else {
            	// No ISOLATION option was given, so one package is bound for each isolation level
            	// from 1 to 4. The level number is added to the root package name. For example,
            	// root "PKG" gives PKG1 through PKG4.
            	for(int isolationLevel = 1; isolationLevel <= 4; isolationLevel++){
            		bindProps.put("isolationLevel", "" + isolationLevel);
        			pkgName_ = rootPkgName_ + isolationLevel;
        			db2Binder.bindPackage(collectionName_, pkgName_, consistencyToken_, pkgVersion_, bindProps, bindSectionNum_, bindStatements_, hostVariableInfo_, bindConn);
        			this.tryCommentOnPackage(bindConn,collectionName_,pkgName_,implClassName);
            	}
            }

   			// A single commit covers every package bound for this class, and the connection is
   			// then closed unless later classes still need it. If any bind fails, the catch block
   			// rolls everything back and closes it.
   			bindConn.commit();
            if (closeBindConn_)
                bindConn.close();
			System.out.println("Data Zero Bind Completed Successfully For " + implClassName + "...");

        }
        catch(Exception ex){
			try{
                bindConn.rollback();
                bindConn.close();
            }
            catch(SQLException s){}
			throw new GenerationException("PDQ Binder Error:  Error in Binding: " + ex.getMessage(), ex.getCause(), null,null);	
        }
    }

    /**
     * The purpose of this method is to build an auto-generated key insert stmt
     * @param i - the #th bind stmt to build
     */
    private void buildAutoGeneratedKetEntry(int i){
    	int numInputHostVars = 0;
        StringBuffer bindTextStr = new StringBuffer();

        // Wraps the insert in "SELECT cols FROM FINAL TABLE( ... )" so that the generated columns
        // can be read back through a cursor named after the section number.
        bindTextStr.append("DECLARE " + "DB2JCCCURSOR" + bindSectionNum_[i] + " CURSOR FOR SELECT ");
        for(int j = 0 ; j < statementDescriptorArray_[i].getColumnNames().length; j++){
        	bindTextStr.append( " "+statementDescriptorArray_[i].getColumnNames()[j]);
        	if(j < statementDescriptorArray_[i].getColumnNames().length - 1)
        		bindTextStr.append(", ");
        }
        bindTextStr.append(" FROM FINAL TABLE( ");

        String tempSqlStr = sqlStmtArray_[i];
        if(sqlInputParamTypeArray_[i] != null){
         	tempSqlStr = parseSQLForStaticExecution(sqlStmtArray_[i]);
         	numInputHostVars = sqlInputParamTypeArray_[i].length;
        }
        bindTextStr.append(tempSqlStr);
        bindTextStr.append(") ");

        // Only input host variables are described here. The selected key columns are given no host
        // variable slots.
        SQLJColumnMetaData hostVar = new SQLJColumnMetaData(numInputHostVars * 2);
        processInputHostVars(hostVar, numInputHostVars, i, 0);

        bindStatements_[i] = bindTextStr.toString();
        hostVariableInfo_[i] = hostVar;
    }

    private String parseSQLForStaticExecution(String sql){
        // Brace unwrapping is only tried when the text contains CALL and a "{". After that, all
        // SQL goes through the escape lexer.
        if(sql.toUpperCase().indexOf("CALL") != -1){
            if(sql.indexOf("{") != -1){
                sql = parseCall(sql);
            }
        }
     	EscapeLexer lexer = new EscapeLexer(sql);
     	sql = lexer.parseSQLTextForStaticExecution(sql);
        return sql;
    }
    /**
     * The purpose of this method is to build a non cursor base bind stmt
     * which may have input host variables.
     * @param i - the #th bind stmt to build
     */
    private void buildNonCursorEntry(int i)
    {
        int numInputHostVars = 0;
        String bindText = sqlStmtArray_[i];
        String tempSqlStr=null;

        if(sqlInputParamTypeArray_[i] != null){
        	bindText= parseSQLForStaticExecution(sqlStmtArray_[i]);
            numInputHostVars = sqlInputParamTypeArray_[i].length;
        }

        SQLJColumnMetaData hostVars = new SQLJColumnMetaData(numInputHostVars * 2);
        processInputHostVars(hostVars, numInputHostVars, i, 0);

        bindStatements_[i] = bindText;
        hostVariableInfo_[i] = hostVars;
    }

    /**
     * The purpose of this method is to build a cursor base statement with
     * both input and output host variable
     * @param i - the #th bind stmt to build
     */

    private void buildCursorEntry(int i)
    {
        int numHostVars = 0;
        int numInputHostVars = 0;
        int numOutputHostVars = 0;
        String bindText = "DECLARE " + "DB2JCCCURSOR" + bindSectionNum_[i] + " CURSOR FOR ";
        String tempSqlStr = sqlStmtArray_[i];

        if(sqlInputParamTypeArray_[i] != null)
        	numInputHostVars = sqlInputParamTypeArray_[i].length;

        if(statementDescriptorArray_[i].getSqlStatementType() == SqlStatementType.SINGLE_ROW_QUERY){
            // A single-row query is bound as SELECT INTO, not as a cursor. The DECLARE prefix is
            // dropped for that reason.
            bindText = ""; //Need to nullify the bindText stmt because query is building differently here
            // This relies on resultSetMetaData_[i] having been filled in. That only happens when
            // the descriptor had a non-empty list of result types.
            numOutputHostVars = resultSetMetaData_[i].columns;
            StringBuffer sb = new StringBuffer();

            StringTokenizer st = new StringTokenizer(tempSqlStr);

            boolean firstFrom = true;
            while(st.hasMoreTokens()){
                String tok = st.nextToken();
                // Output markers go in before the first FROM only, which gives "SELECT a, b INTO
                // ?, ? FROM t ... FETCH FIRST ROW ONLY". There is one marker for each result
                // column. The query is rebuilt from whitespace-split tokens, so the original
                // spacing is lost.
                if(firstFrom && tok.equalsIgnoreCase("FROM"))
                {
                    sb.append(" INTO ? ");
                    for(int k = 2; k <=numOutputHostVars;k++)
                        sb.append(", ? ");
                    firstFrom = false;
                }
                sb.append(tok + " ");
            }// end while(st)
            sb.append("FETCH FIRST ROW ONLY");
            tempSqlStr = sb.toString();
        }
        // The array holds room for two slots per input and per output host variable. Outputs fill
        // the front part and inputs follow them.
        numHostVars = (numInputHostVars + numOutputHostVars) * 2;
        SQLJColumnMetaData hostVar = new SQLJColumnMetaData(numHostVars);

        if (numOutputHostVars!=0) // output host variable exists
            processOutputHostVars(hostVar, numOutputHostVars, i);

        // The input offset is counted in variables, not slots. That matches the doubling done
        // inside setDB2SQLInputHostVarInfo.
        processInputHostVars(hostVar, numInputHostVars, i,numOutputHostVars == 0 ? 0 : numOutputHostVars);
        tempSqlStr = parseSQLForStaticExecution(tempSqlStr);
        bindText += tempSqlStr;
        bindStatements_[i] = bindText;
        hostVariableInfo_[i] = hostVar;

    } // end cursorEntry

    /**
     * The purpose of this method is to process all output host variable
     * and loop through each element in the output host variable
     * @param hostVars
     * @param numOutputHostVar
     * @param indexToRSMetaDataInfo
     */
    private void processOutputHostVars(SQLJColumnMetaData hostVars, int numOutputHostVar, int indexToRSMetaDataInfo)
    {
        for (int pIndex = 0; pIndex < numOutputHostVar; pIndex++)
            setDB2SQLOutputHostVarInfo(indexToRSMetaDataInfo, hostVars, pIndex);
    }
    /**
     * The purpose of this method is to set up each output host variable elements
     * with the right HV type
     * @param indexToRSMetaDataInfo
     * @param hostVars
     * @param pIndex
     */

    private void setDB2SQLOutputHostVarInfo(int indexToRSMetaDataInfo, SQLJColumnMetaData hostVars, int pIndex)
    {
         // Output variable pIndex takes slot 2*pIndex, and slot 2*pIndex+1 holds its indicator.
         // For example, column 3 uses slots 6 and 7.
         int hvSqlArrNdx = pIndex * 2;  // index to current sqlType array
         hostVars.sqlNames[hvSqlArrNdx] ="dynamic@"+ hvSqlArrNdx/2;
         hostVars.sqlTypes[hvSqlArrNdx] = resultSetMetaData_[indexToRSMetaDataInfo].sqlTypes[pIndex];
         // For the type set in the NUMERIC/DECIMAL input case, the length stays 0 and precision
         // and scale carry the size, as the comment below says. All other types use the column
         // precision as their length.
         if(hostVars.sqlTypes[hvSqlArrNdx] != 485)
         	hostVars.sqlLengths[hvSqlArrNdx] = resultSetMetaData_[indexToRSMetaDataInfo].sqlPrecisions[pIndex];
         else
         	hostVars.sqlLengths[hvSqlArrNdx] = 0L;
         if (hostVars.sqlTypes[hvSqlArrNdx] == 485)
         {
             // For decimal, use scale and precision instead of length
             hostVars.sqlScales[hvSqlArrNdx] = resultSetMetaData_[indexToRSMetaDataInfo].sqlScales[pIndex];
             hostVars.sqlPrecisions[hvSqlArrNdx] = resultSetMetaData_[indexToRSMetaDataInfo].sqlPrecisions[pIndex];
         }
         else
         {
             hostVars.sqlScales[hvSqlArrNdx] = 0;
             hostVars.sqlPrecisions[hvSqlArrNdx]=0;
         }
         //Setup new indicator column for each output
         hostVars.nullables[hvSqlArrNdx+1] = false;
         hostVars.sqlLengths[hvSqlArrNdx+1] =2;
         hostVars.sqlPrecisions[hvSqlArrNdx+1] = 0;
         hostVars.sqlScales[hvSqlArrNdx+1] = 0;
         hostVars.sqlTypes[hvSqlArrNdx+1] = 501;
         hostVars.sqlNames[hvSqlArrNdx+1] = new String("ind@" + hvSqlArrNdx/2);
    }

    /**
     * The purpose of this method is to process all HVs and load each
     * HV into a SQLJColumnMetadata Object defined as hostVars
     * @param hostVars
     * @param numInputHostVar
     * @param indexToParamInfo
     * @param startIndexForInput
     */
    private void processInputHostVars(SQLJColumnMetaData hostVars, int numInputHostVar, int indexToParamInfo, int startIndexForInput)
    {
        for (int pIndex = 0; pIndex < numInputHostVar; pIndex++)
            setDB2SQLInputHostVarInfo(indexToParamInfo, hostVars, pIndex, startIndexForInput);
    }

    /**
     * The purpose of this method is to set up each HV elements
     * with the right HV type
     * @param indexToParamInfo
     * @param hostVars
     * @param pIndex
     * @param startIndexForInput
     */
    private void setDB2SQLInputHostVarInfo(int indexToParamInfo, SQLJColumnMetaData hostVars, int pIndex, int startIndexForInput){
        // Host variables take two slots each, the value first and then its indicator. Input
        // variables start after any output variables. For example, with 2 outputs, input 0 goes in
        // slot 4 and its indicator in slot 5.
        int hvSqlArrNdx = (pIndex+startIndexForInput) * 2; // each host variable is followed by its indicator
        // map the JDBC type to the DB2 host variable type code
        switch (sqlInputParamTypeArray_[indexToParamInfo][pIndex]) {
            case Types.BIGINT:
               hostVars.sqlTypes[hvSqlArrNdx] = 493;
               hostVars.sqlLengths[hvSqlArrNdx] = 8L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
               hostVars.sqlTypes[hvSqlArrNdx] = 909;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlLengths[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.BINARY:
               hostVars.sqlTypes[hvSqlArrNdx] = 913;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlLengths[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
               hostVars.sqlTypes[hvSqlArrNdx] = 449;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlLengths[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.CHAR:
               hostVars.sqlTypes[hvSqlArrNdx] = 453;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlLengths[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.NUMERIC:
            case Types.DECIMAL:
               hostVars.sqlTypes[hvSqlArrNdx] = 485;
               hostVars.sqlPrecisions[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlLengths[hvSqlArrNdx] = 0L;
               hostVars.sqlScales[hvSqlArrNdx] = sqlInputParamScalesArray_[indexToParamInfo][pIndex];
              break;
            case Types.INTEGER:
               hostVars.sqlTypes[hvSqlArrNdx] = 497;
               hostVars.sqlLengths[hvSqlArrNdx] = 4L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.SMALLINT:
               hostVars.sqlTypes[hvSqlArrNdx] = 501;
               hostVars.sqlLengths[hvSqlArrNdx] = 2L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.REAL:
               hostVars.sqlTypes[hvSqlArrNdx] = 481;
               hostVars.sqlLengths[hvSqlArrNdx] = 4L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.DOUBLE:
               hostVars.sqlTypes[hvSqlArrNdx] = 481;
               hostVars.sqlLengths[hvSqlArrNdx] = 8L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.DATE:
               hostVars.sqlTypes[hvSqlArrNdx] = 385;
               hostVars.sqlLengths[hvSqlArrNdx] = 4L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.TIME:
               hostVars.sqlTypes[hvSqlArrNdx] = 389;
               hostVars.sqlLengths[hvSqlArrNdx] = 3L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.TIMESTAMP:
               hostVars.sqlTypes[hvSqlArrNdx] = 393;
               hostVars.sqlLengths[hvSqlArrNdx] = 10L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.BLOB:
               hostVars.sqlTypes[hvSqlArrNdx] = 405;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlLengths[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.CLOB:
               hostVars.sqlTypes[hvSqlArrNdx] = 409;
               // CLOB input parameters get CCSID 1208. No other case sets a CCSID.
               hostVars.sqlCcsids[hvSqlArrNdx] = 1208;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlLengths[hvSqlArrNdx] = sqlInputParamPrecisionArray_[indexToParamInfo][pIndex];
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            case Types.SQLXML:
               hostVars.sqlTypes[hvSqlArrNdx] = 989;
               hostVars.sqlLengths[hvSqlArrNdx] = 0L;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
            // A JDBC type not listed here gets type 0. Its length is left as it was.
            default:
               hostVars.sqlTypes[hvSqlArrNdx] = 0;
               hostVars.sqlPrecisions[hvSqlArrNdx] = 0;
               hostVars.sqlScales[hvSqlArrNdx] = 0;
              break;
        }
        hostVars.sqlNames[hvSqlArrNdx] = "p" + hvSqlArrNdx;
        //Setup new indicator column for input
        hostVars.nullables[hvSqlArrNdx+1] = false;
        hostVars.sqlLengths[hvSqlArrNdx+1] =2;
        hostVars.sqlPrecisions[hvSqlArrNdx+1] = 0;
        hostVars.sqlScales[hvSqlArrNdx+1] = 0;
        hostVars.sqlTypes[hvSqlArrNdx+1] = 501;
        hostVars.sqlNames[hvSqlArrNdx+1] = "ind@" + hvSqlArrNdx;
    }


 	/**
 	 * Add a "Package Origin" comment naming the implementation class to the package.
 	 * Failures are ignored.
 	 * 
 	 * @param bindConn
 	 * @param collectionName
 	 * @param pkgName
 	 * @param implClassName
 	 */
 	private void tryCommentOnPackage(Connection bindConn, String collectionName, String pkgName , String implClassName){
 		Statement cmntStmt = null;
 		try{
 		    cmntStmt = bindConn.createStatement();
 		    cmntStmt.executeUpdate("COMMENT ON PACKAGE " + collectionName_ + "." + pkgName_ + " IS " + "'Package Origin: Java Program " + implClassName + ".java'");
 		}
 		catch(SQLException s ){
 		}
 		finally{
 		    try{if (cmntStmt != null) cmntStmt.close();}catch(SQLException sqle){}
 		}
 		
 	}

    /**
     * The purpose of this method is to set up bind options to
     * create a bind package
     */
    public static Properties setupBindOptions (String bindOptionString, MethodStyleStaticBinder dzb) throws GenerationException
    {
        // These defaults are in place before the option string is parsed, and explicit options
        // overwrite them. Each set flag records that the user gave the option.
        Properties bindOptions = new Properties();

        // Set up all the defaults for the bind options.
        bindOptions.put("bindObjectExistenceRequired", "true");
        bindOptions.put("packageAuthorizationRules", "" + 1);
        bindOptions.put("dateFormat", "" + 0);
        bindOptions.put("queryBlockProtocol", "" + 1);
        bindOptions.put("timeFormat", "" + 0);

        // If bindOptionString is null, assume no bind options were specified.
        if (bindOptionString != null)
        {
            // Get each bind option value token at a time so as to set properly
            // those what are not supported, what are valid, and set valid values.
            // If an option is set, its value gets set in the properties object.
            StringTokenizer options = new StringTokenizer(bindOptionString, "\t\n\r ()");

            // This is true when the current token has been consumed. ACTION REPLACE clears it when
            // it has read ahead by one token.
            boolean tokenUsed = true;   // If true, then take the token from options stringtokenizer,
                                        // else don't take it from options.
            String token = null;        // The current token to process.

            // Loop on options.
            while (options.hasMoreElements())
            {
                // The last token was used, so get the next token for processing.
                if (tokenUsed == true)
                    token = options.nextToken();
                // The last token, which was not from the options stringtokenizer object,
                // was used, so now again use the options object.
                else
                    tokenUsed = true;

                // Process BLOCKING bind option.
                if (token.equalsIgnoreCase("BLOCKING"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of BLOCKING.
                    token = options.nextToken();

                    if (token.equalsIgnoreCase("UNAMBIG"))
                    {
                        // This one value is stored as an Integer, while the other values are
                        // Strings. A Properties.getProperty lookup of this key returns null.
                        bindOptions.put("queryBlockProtocol", Integer.valueOf(0));
                        dzb.setQueryBlockProtocolSet(true);
                    }
                    else if (token.equalsIgnoreCase("ALL"))
                    {
                        bindOptions.put("queryBlockProtocol", "1");
                        dzb.setQueryBlockProtocolSet(true);
                    }
                    else if (token.equalsIgnoreCase("NO"))
                    {
                        bindOptions.put("queryBlockProtocol", "2");
                        dzb.setQueryBlockProtocolSet(true);
                    }
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process DEC bind option.
                else if (token.equalsIgnoreCase("DEC"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of DEC.
                    token = options.nextToken();

                    short dec = -1;

                    try
                    {
                        dec = Short.parseShort(token);
                    }
                    catch(NumberFormatException ne)
                    {
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                    }

                    bindOptions.put("decimalPrecision", "" + dec);
                }
                // Process COLLECTION bind option.
                else if (token.equalsIgnoreCase("COLLECTION"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of COLLECTION.
                    token = options.nextToken();
                    // The collection is set on the binder instead of the properties. It replaces
                    // the descriptor's collection, because runBind has already run by the time
                    // options are parsed.
                    dzb.setCollectionName(token);
                }
                // Process DEGREE bind option.
                else if (token.equalsIgnoreCase("DEGREE"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of DEGREE.
                    token = options.nextToken();

                    // DEGREE value is ANY.
                    if (token.equalsIgnoreCase("ANY"))
                        bindOptions.put("degreeIOParallelism", "-1");
                    // DEGREE value is a number.
                    else
                    {
                        int degree = 1;

                        try
                        {
                            degree = new Integer(token);
                        }
                        catch (NumberFormatException ex)
                        {
                            throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                        }

                        bindOptions.put("degreeIOParallelism", "" + degree);
                    }
                }
                // Process EXPLAIN bind option.
                else if (token.equalsIgnoreCase("EXPLAIN"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of EXPLAIN.
                    token = options.nextToken();

                    if (token.equalsIgnoreCase("YES"))
                        bindOptions.put("explainSQLStatements", Integer.valueOf(0));
                    else if (token.equalsIgnoreCase("ALL"))
                        bindOptions.put("explainSQLStatements", "1");
                    else if (token.equalsIgnoreCase("NO"))
                        bindOptions.put("explainSQLStatements", "3");
                    else if (token.equalsIgnoreCase("REOPT"))
                        bindOptions.put("explainSQLStatements", "2");
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process EXPLSNAP bind option.
                else if (token.equalsIgnoreCase("EXPLSNAP"))
                    setGenericValues(token, options, bindOptions);
                // Process FEDERATED bind option.
                else if (token.equalsIgnoreCase("FEDERATED"))
                    setGenericValues(token, options, bindOptions);
                // Process FUNCPATH bind option.
                else if (token.equalsIgnoreCase("FUNCPATH"))
                    setGenericValues(token, options, bindOptions);
                // Process INSERT bind option.
                else if (token.equalsIgnoreCase("INSERT"))
                    setGenericValues(token, options, bindOptions);
                // Process ISOLATION bind option.
                else if (token.equalsIgnoreCase("ISOLATION"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of ISOLATION.
                    token = options.nextToken();

                    // Every level except NC marks isolation as set. With NC, four packages are
                    // still bound, each overriding isolationLevel.
                    if (token.equalsIgnoreCase("CS"))
                    {
                        bindOptions.put("isolationLevel", "2");
                        dzb.setIsolation(true);                      
                    }
                    else if (token.equalsIgnoreCase("NC"))
                        bindOptions.put("isolationLevel", "0");
                    else if (token.equalsIgnoreCase("RS"))
                    {
                        bindOptions.put("isolationLevel", "3");
                        dzb.setIsolation(true);                        
                    }
                    else if (token.equalsIgnoreCase("RR"))
                    {
                        bindOptions.put("isolationLevel", "4");
                        dzb.setIsolation(true);                        
                    }
                    else if (token.equalsIgnoreCase("UR"))
                    {
                        bindOptions.put("isolationLevel", "1");
                        dzb.setIsolation(true);                        
                    }
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process OWNER bind option.
                else if (token.equalsIgnoreCase("OWNER"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of OWNER.
                    token = options.nextToken();
                    bindOptions.put("packageOwnerIdentifier", token);
                }
                // Process QUALIFIER bind option.
                else if (token.equalsIgnoreCase("QUALIFIER"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of QUALIFIER.
                    token = options.nextToken();

                    bindOptions.put("defaultQualifierName", token);
                }
                // Process QUERYOPT bind option.
                else if (token.equalsIgnoreCase("QUERYOPT"))
                    setGenericValues(token, options, bindOptions);
                // Process SQLERROR bind option.
                else if (token.equalsIgnoreCase("SQLERROR"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of SQLERROR.
                    token = options.nextToken();

                    // CHECK is recognized but rejected. CONTINUE and NOPACKAGE are the accepted
                    // values.
                    if (token.equalsIgnoreCase("CHECK"))  
                      throw new GenerationException("Unsupported option value: " + token, null,null,null);
                    else if (token.equalsIgnoreCase("CONTINUE"))
                        bindOptions.put("bindPackageCreationControl", "2");
                    else if (token.equalsIgnoreCase("NOPACKAGE"))
                        bindOptions.put("bindPackageCreationControl", "0");
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process SQLWARN bind option.
                else if (token.equalsIgnoreCase("SQLWARN"))
                    setGenericValues(token, options, bindOptions);
                // Process CURRENTDATA bind option.
                else if (token.equalsIgnoreCase("CURRENTDATA"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of CURRENTDATA.
                    token = options.nextToken();

                    // CURRENTDATA writes the same property as BLOCKING. Whichever of the two
                    // appears later in the string wins, and it does not mark BLOCKING as set.
                    if (token.equalsIgnoreCase("YES"))
                        bindOptions.put("queryBlockProtocol", "0");
                    else if (token.equalsIgnoreCase("NO"))
                        bindOptions.put("queryBlockProtocol", "1");
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process VALIDATE bind option.
                else if (token.equalsIgnoreCase("VALIDATE"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of VALIDATE.
                    token = options.nextToken();

                    if (token.equalsIgnoreCase("BIND"))
                    {
                        bindOptions.put("bindObjectExistenceRequired", "true");
                        dzb.setBindObjectExistence(true);
                    }
                    else if (token.equalsIgnoreCase("RUN"))
                    {
                        bindOptions.put("bindObjectExistenceRequired", "false");
                        dzb.setBindObjectExistence(true);
                    }
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process ACTION bind option.
                else if (token.equalsIgnoreCase("ACTION"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of ACTION.
                    token = options.nextToken();

                    if (token.equalsIgnoreCase("ADD"))
                        bindOptions.put("bindObjectExistenceRequired", "false");
                    else if (token.equalsIgnoreCase("REPLACE"))
                    {
                        // Check whether there are more elements in options.
                        if (options.hasMoreElements())
                        {
                            // Get the next token.
                            token = options.nextToken();

                            // If value of REPLACE is REPLVER, then extract the replacedVersionName.
                            if (token.equalsIgnoreCase("REPLVER"))
                            {
                                bindOptions.put("bindObjectExistenceRequired", "true");

                                // Make sure there are more elements in options.
                                checkForMoreTokens(options);

                                // Get the value of REPLVER.
                                token = options.nextToken();

                                bindOptions.put("replacedVersionName", token);
                            }
                            else
                                tokenUsed = false;
                        }
                    }
                    else
                        throw new GenerationException("Unrecognized option value: " + token, null,null,null);
                }
                // Process VERSION bind option.
                else if (token.equalsIgnoreCase("VERSION"))
                {
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

                    // Get the value of VERSION.
                    token = options.nextToken();
                    // The package version is kept on the binder and passed to bindPackage, not
                    // stored in the properties.
                    dzb.setPkgVersion(token);
                    System.out.println("Warning: VERSION bind option is deprecated. ");
 
                }
                // Process DBPROTOCOL bind option.
                else if (token.equalsIgnoreCase("DBPROTOCOL"))
                {
                    setGenericValues(token, options, bindOptions);
                    dzb.setDbprotocol(true);
                }
                // Process IMMEDWRITE bind option.
                else if (token.equalsIgnoreCase("IMMEDWRITE"))
                    setGenericValues(token, options, bindOptions);
                // Process OPTHINT bind option.
                else if (token.equalsIgnoreCase("OPTHINT"))
    				setGenericValues(token, options, bindOptions);
                // Process OPTPROFILE bind option (path name).
                else if (token.equalsIgnoreCase("OPTPROFILE"))
                {
                    // need to process this option to account for tokens ( can be in the name of the OPTPROFILE
                    String[] retvals = getDelimitedValue("OPTPROFILE", bindOptionString);
    	        
                    String value = retvals[0];
    				String trimmedValue = trimParens(value);
    		
                    bindOptions.put(token, trimmedValue);

                    String remainingOptionString = retvals[1];
                    // The old tokenizer has already split the value at spaces and parentheses.
                    // Parsing goes on from the text after the delimited value instead, and that
                    // new tokenizer uses the default delimiters.
                    options = new StringTokenizer(remainingOptionString);
                }
                // Process PATH bind option (the path is the schema/package search path)
                else if (token.equalsIgnoreCase("PATH"))
                {
                    String key = token;
                    // Make sure there are more elements in options.
                    checkForMoreTokens(options);
                    // Get the value of PATH.
                    token = options.nextToken();
    	            
                    String path = token;
    	        
                    //if token has a comma at the end then there are more elements 
                    while(token.endsWith(","))
                    {
                        checkForMoreTokens(options);
                        token = options.nextToken();
                        path += token;
                    }
                    bindOptions.put(key, path);
                }
                // Process RELEASE bind option.
    			else if (token.equalsIgnoreCase("RELEASE"))
    			{
    			    // Make sure there are more elements in options.
                    checkForMoreTokens(options);

    		        // Get the value of RELEASE.
    		        token = options.nextToken();

    				// A RELEASE value other than COMMIT or DEALLOCATE is consumed and ignored
    				// without an error.
    				if (token.equalsIgnoreCase("COMMIT"))
    					bindOptions.put("releasePackageResourcesAtCommit", "true");
    				else if (token.equalsIgnoreCase("DEALLOCATE"))
    					bindOptions.put("releasePackageResourcesAtCommit", "false");
    			}
                // Process REOPT bind option.
                else if (token.equalsIgnoreCase("REOPT"))
                    setGenericValues(token, options, bindOptions);
                // Process NOREOPT bind option.
                else if (token.equalsIgnoreCase("NOREOPT"))
                    setGenericValues(token, options, bindOptions);
                // Process STATICREADONLY bind option.
                else if (token.equalsIgnoreCase("STATICREADONLY"))
                {
                    setGenericValues(token, options, bindOptions);    
                    dzb.setStaticReadOnly(true);
                }
                else
                    throw new GenerationException("Unrecognized option value: " + token, null,null,null);
            }
        }
        
        String implicitBindOptionsNoOverride = "DATETIME ISO DYNAMICRULES BIND ";
        String implicitBindOptionsOverridePossible = "";
        if(!dzb.isQueryBlockProtocolSet()){
             implicitBindOptionsOverridePossible += "BLOCKING ALL ";
        }
        if(!dzb.isBindObjectExistenceSet()){
             implicitBindOptionsOverridePossible += "VALIDATE BIND ";
        }
        
        return bindOptions;
    }

    /**
     *
     * @exception GenerationException The StringTokenizer object has no more tokens.
     */
    private static void checkForMoreTokens(StringTokenizer tokens) throws GenerationException
    {
        if (tokens.hasMoreElements())
            return;

        throw new GenerationException("Invalid options string",null,null,null);
    }


    /**
     * Stores the next token unchanged under the option name itself as the key. It throws if no
     * value follows.
     */
    private static void setGenericValues(String key, StringTokenizer options, Properties genericBindOptions)
    {
        // Make sure there are more elements in options.
        checkForMoreTokens(options);

        // Get the value of the generic bind option.
        String value = options.nextToken();

        genericBindOptions.put(key, value);
    }

    /**
     *  Called to extract a delimited value from the bindOptionString.
     *  @param optionName the bind option of interest.
     *  @return a two element array of String; the extracted value in the first element and the remains of the string in the second.
     */
    private static String[] getDelimitedValue(String optionName, String bindOptionString) 
    {
        // need to process this option to account for tokens ( can be in the name of the OPTPROFILE
        String[] retvals = new String[] {null,null};
        
        StringTokenizer st = new StringTokenizer(bindOptionString.toUpperCase(), "\t\n\r ()");
        int tokenCount = 0;
        int numValueOccurrences=0;
        while (st.hasMoreTokens())
        {
            tokenCount++;
            if (!st.nextToken().equals(optionName))
                continue;
            
            // Counts every token, the option names and their values alike. An occurrence of the
            // option name at an even position is taken to be a value of an earlier option, so it
            // is counted and skipped below. The first one at an odd position ends the scan.
            if (tokenCount%2!=0) //then the value is in the odd place so break
                break;
            else
                numValueOccurrences++;
        }
        
        //value, if it exists, will be after the option name in the string
        String value = bindOptionString;
        int valueIndex = 0;
        // Drops the text up to and including each occurrence that was counted as a value. The
        // indexOf after this loop then lands on the occurrence that names the option.
        for(int i = 0; i < numValueOccurrences; i++)
        {
            valueIndex = value.toUpperCase().indexOf(optionName);
            value = value.substring(valueIndex + optionName.length()).trim();
        }
        
        //now locate the option after the substrings we toss off
        valueIndex = (value.toUpperCase().indexOf(optionName)) + optionName.length();
        
        value = value.substring(valueIndex).trim();
        
        //copy the value up to the first unquoted whitespace or closing parenthesis;
        //delimiters inside a double-quoted identifier are kept
        StringBuffer outputBuffer = new StringBuffer();
        StringBuffer inputBuffer = new StringBuffer(value);
        boolean inEscapedIdentifier = false;
        char curr = ' ';
        int bufferLength = inputBuffer.length();

        //start the string copy;
        boolean done = false;
        for (int i = 0; i < bufferLength; i++)
        {
            curr = inputBuffer.charAt(i);
            // Whitespace and a closing parenthesis end the value only outside double quotes. Each
            // double quote flips the quoted state, so a quoted name may hold spaces or
            // parentheses.
            switch(curr)
            {
                case '\t':
                case '\n':
                case ' ':
                case ')':
                    if (!inEscapedIdentifier)
                        done = true;
                    
                    //the delimiter itself is appended as well

                    outputBuffer.append(curr);
                    break;
                
                case '\"':
                    if (inEscapedIdentifier)
                        inEscapedIdentifier = false;
                    else
                        inEscapedIdentifier = true;
                    
                    outputBuffer.append(curr);
                    break;
                
                default: //any other default
                    outputBuffer.append(curr);                    
                    break;
            }
            if (done)
                break;
        }
        retvals[0] = outputBuffer.toString();
        // The rest of the option string begins right after the copied value, closing delimiter
        // included. The caller makes a new tokenizer from this text, so parsing carries on after
        // the value.
        retvals[1] = value.substring(value.indexOf(retvals[0])+ retvals[0].length());
        
        return retvals;
    }

    /**
     * Removes at most one leading "(" and one trailing ")" after trimming.
     */
    private static String trimParens(String value)
    {
        String trimmed = value.trim();
        if (trimmed.startsWith("("))
            trimmed = trimmed.substring(1,trimmed.length());
        if (trimmed.endsWith(")"))
            trimmed = trimmed.substring(0,trimmed.length()-1);
        
        return trimmed;        
        
    }
    public static Connection getConnection(Properties props)
    {
    	Connection connection = null;
    	try{
            // This loads and registers the JCC driver before DriverManager looks up the URL.
            Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();
            Properties info = new Properties();
            info.put("user", props.get("user"));
            info.put("password", props.get("password"));
            // The message option is only passed on when props holds it with a value other than
            // "true". In that case it is forced to "true".
            if(props.get("retrieveMessagesFromServerOnGetMessage") != null){
            	if(!((String)props.get("retrieveMessagesFromServerOnGetMessage")).equals("true"))
            		info.put("retrieveMessagesFromServerOnGetMessage", "true");
            }
       		connection = DriverManager.getConnection(props.getProperty("url") , info);
     	}
       	catch(Exception e){e.printStackTrace();}

       	return connection;
    }

    /**
     * Compares the database major and minor versions read in runBind. For example, 8.1 is below
     * (9, 0), and 9.5 is not below (9, 5). Calling this before runBind has read the metadata
     * throws NullPointerException.
     */
    public boolean versionAndReleaseLessThan(int versionLevel, int releaseLevel)
    {
        if (versionLevel_.intValue() < versionLevel)
            return true;
        else if (versionLevel_.intValue() == versionLevel)
            if (releaseLevel_.intValue() < releaseLevel)
                return true;
        return false;
    }

    public String parseCall(String sql)
    {
	    // Only a call that is wholly wrapped in braces is unwrapped. Any text before the first "{"
	    // or after the last "}" returns the SQL unchanged.
	    if (sql.substring(0, sql.indexOf("{")).trim().equals("") == false)
	        return sql;
		
	    if (sql.substring(sql.lastIndexOf("}") + 1).trim().equals("") == false)
		    return sql;
		
	    String tmp = sql.substring(sql.indexOf("{") + 1, sql.lastIndexOf("}"));

	    //Trim whitespace
	    tmp = tmp.trim();
		
	    // An optional leading "?" and a following "=" are removed, so "{ ? = CALL P(?) }" becomes
	    // "CALL P(?)".
	    if (tmp.startsWith("?")) 
	    {
	        tmp = tmp.substring(1);
	        tmp = tmp.trim();	        
	        if (tmp.startsWith("=")) 
	        {
	            tmp = tmp.substring(1);
                tmp = tmp.trim();	            
	        }
	    }
	    return tmp;
    }

	public String getCollectionName() 
	{
		return collectionName_;
	}
	
	public void setCollectionName(String collectionName) {
		this.collectionName_ = collectionName;
	}


    public String getPkgVersion() {
        return pkgVersion_;
    }

    public void setPkgVersion(String pkgVersion) {
        pkgVersion_ = pkgVersion;
    }
    
    public boolean isIsolationSet() {
        return isolationSet_;
    }

    public void setIsolation(boolean isolationSet) {
        isolationSet_ = isolationSet;
    }

    public boolean isStaticReadOnlySet() {
        return staticReadOnlySet_;
    }

    public void setStaticReadOnly(boolean staticReadOnlySet) {
        staticReadOnlySet_ = staticReadOnlySet;
    }

    public boolean isDbprotocolSet() {
        return dbprotocolSet_;
    }

    public void setDbprotocol(boolean dbprotocolSet) {
        dbprotocolSet_ = dbprotocolSet;
    }
    
    public boolean isQueryBlockProtocolSet() {
        return queryBlockProtocolSet_;
    }

    public void setQueryBlockProtocolSet(boolean queryBlockProtocolSet) {
        this.queryBlockProtocolSet_ = queryBlockProtocolSet;
    }

    public boolean isBindObjectExistenceSet() {
        return bindObjectExistenceSet_;
    }

    public void setBindObjectExistence(boolean bindObjectExistenceSet) {
        this.bindObjectExistenceSet_ = bindObjectExistenceSet;
    }

}

/*
 * Reads an XML metadata document with a SAX parser and turns its statements into calls on a
 * MetadataListener. The SAX callbacks startElement, characters and endElement drive a state
 * machine: each start tag moves currentState one level deeper only when it appears under its
 * expected parent, and each end tag moves it back. Per-statement values are gathered into shared
 * fields, which are reset when a statement opens and snapshot into a StatementInfo when it closes.
 * When a statementSet closes, every collected statement is reported together with the package
 * values. A caller builds the parser once and then calls parse for each stream.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.parser;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.metadata.Constants;
import com.ibm.pdq.runtime.internal.repository.metadata.PerformanceInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler whose callbacks are driven by the internal SAXParser during parse; the fields below
 * carry state between callbacks, so one instance must not parse two streams at the same time.
 */
public class MetadataParser  extends DefaultHandler {
	
	/**
	 * Receives the updateSQL calls when a statementSet closes; if it is null, the statements are
	 * collected but never reported.
	 */
	private MetadataListener listener;
	/**
	 * Built once in the constructor and reused by every parse call.
	 */
	private SAXParser parser;
	/**
	 * Character data is appended here only while it is non-null; start handlers that need an
	 * element's text allocate a fresh buffer, and some end handlers set it back to null so later
	 * text is dropped.
	 */
	StringBuffer buffer; // Store cdata here between start and end elements
	//***************************** constants for XML element and attribute names START  ***********************************************
			private static final String ProgramSetKey="programSet";
			private static final String OriginKey="origin";
			private static final String OriginType="originType";
			private static final String OriginEnvironment="originEnvironment";
			private static final String SpecialRegValuesSet="specialRegValuesSet";
			private static final String SpecialRegValue="specialRegValue";				
			private static final String StatementSetKey="statementSet";
			private static final String StatementSetMetadataKey="statementSetMetadata";				
			private static final String SourceFileKey="sourceFile";
			/**
			 * SourceFileNameKey, JavaInterfaceNameKey, PackageNameRootKey and NamedQueryNameKey
			 * all share the same text, so which one matches is decided only by the current state
			 * checked next to it.
			 */
			private static final String SourceFileNameKey="name";
			private static final String SourceFileCompletePathKey="completePath";
			private static final String JavaInterfaceKey="javaInterface";
			private static final String JavaInterfaceNameKey="name";
			private static final String JavaInterfaceContainerKey="container";
			private static final String CollectionNameKey="collection";
			private static final String PackageNameRootKey="name";
			private static final String StatementsKey="statements";
			private static final String PackageKey="package";
			private static final String StatementKey="statement";				
			private static final String StatementDescriptorKey="statementDescriptor";
			private static final String PrepareSQLKey="prepareSql";
			private static final String StatementMetadataKey="statementMetadata";
			private static final String CaptureStatisticsKey="captureStatistics";				
			private static final String ExecutionCountKey="executionCount";
			private static final String LastUsedTimestampKey="lastUsedTimestamp";							
			private static final String SQLDefinitionStackTracesKey="sqlDefinitionStackTraces";
			private static final String SQLExecutionStackTracesKey="sqlExecutionStackTraces";
			private static final String TraceInfoKey="traceInfo";
			private static final String TraceKey="trace";
			private static final String TraceEntryKey="traceEntry";
			private static final String ConsistencyTokenKey="consistencyToken";
			private static final String ClassFileKey="classFile";
			private static final String FileNameKey="fileName";
			private static final String LineNoKey="lineNo";
			private static final String MethodKey="method";
			private static final String MethodSignatureKey="signature";				
			private static final String ContainingPkgKey="containingPkg";
			private static final String IsNativeKey="isNative";
			private static final String SectionNumberKey="sectionNumber";
			private static final String IdKey="id";
			private static final String DbPkgVersionKey="version";
			private static final String JavaMethodKey="javaMethod";
			private static final String MethodNameKey="methodName";
			private static final String SourceCodeLineNumberKey="sourceCodeLineNumber";
			private static final String OperationTypeKey="operationType";
			private static final String AnnotationKey="annotation";
			private static final String UserSqlKey="sql";
			private static final String IsBindableKey="isBindable";
			private static final String ConfigureStatus="configureStatus";
			private static final String StatementAttributesKey="statementAttributes";				
			/**
			 * The same "type" attribute is read on both the prepareSql element and the sql
			 * element.
			 */
			private static final String ExpressionTypeKey="type";     
			private static final String ProcessedSQLKey="processedSql";
			private static final String IncrementalSpecialRegValuesUsedKey="specialRegValuesUsed";				
			private static final String NamedNativeQueryKey="namedNativeQuery";
			private static final String NamedQueryKey="namedQuery";
			private static final String NamedQueryNameKey = "name";
			private static final String DefinedInClassKey="definedInClass";
			private static final String DefinedInFileKey="definedInFile";				
			private static final String EntityKey="entity";				
			private static final String EntityOperationKey="operation";	
			private static final String LineNumberKey="line";
			private static final String ExecutionRecordsKey="executionRecords";
			private static final String RunKey="run";
			private static final String BeginAttribute="begin";
			private static final String EndAttribute="end";
			private static final String SpecialRegValueIdKey="specialRegValueId";				
			private static final String SpecialRegisterVectorValueKey="specialRegisterVectorValue";				
			
			
//***************************** constants for XML element and attribute names END  ***********************************************			
	/**
	 * 
	 * state of the tree walk
	 *
	 */
	private enum State {
		/**
		 * The indentation mirrors the element nesting: a start tag moves from a state to one
		 * indented below it, and the matching end tag moves back to the parent.
		 */
		None,
		ProgramSet,
			Origin,
				OriginType,
				OriginEnvironment,
					SpecialRegValuesSet,
						SpecialRegValue,
			StatementSet,
				StatementSetMetadata,
					SourceFile,
						SourceFileName,
						SourceFileContainer,
						SourceFileCompletePath,						
					JavaInterface,
						JavaInterfaceName,
						JavaInterfaceContainer,					
					Package,					
				Statements,
					Statement,
						StatementDescriptor,
							PrepareSQL,
							NonSQLQueryLanguage,
							ProfilerPrepareSQL,
							StatementAttributes,
							ProcessedSQLInStmtDescriptor,
						StatementMetadata,	
							ProcessedSQLInStmtMetadata,															
							JavaMethod,
								MethodName,
								MethodSignature,
								SourceCodeLineNumber,
								OperationType,
							Annotation,					
								UserSQL,
							TraceInfo,
								SQLDefinitionStackTraces,
								SQLExecutionStackTraces,
									Trace,
										TraceEntry,
											ExecutionRecords,
												Run,
							CaptureStatistics,
								ExecutionCount,
								LastUsedTimestamp,						
							NamedQuery,
								NQ_Name,
								DefinedInClass,
								DefinedInFile,
							Entity,
								EntityName,
								EntityOperation				
	};
	/**
	 * Current position in the tree walk; parse resets it to None, and it is printed to stderr when
	 * parsing fails.
	 */
	private State currentState;
	/**
	 * Records whether definedInFile or definedInClass was opened inside a namedQuery or an entity,
	 * so the end tag can return to the right state.
	 */
	private State definedInReturnState = null;
	/**
	 * Records whether the current trace sits under the definition or the execution stack traces,
	 * so the end of trace can return there.
	 */
	private State traceReturnState = null;
	/**
	 * The stack trace being built: one SourceInfo per traceEntry, in document order.
	 */
	private ArrayList<SourceInfo> currentSourceInfoList = null;
	/**
	 * Source locations of the current statement, keyed by operation type; each value is a list of
	 * stacks, and each stack is a list of frames.
	 */
	private HashMap<Constants.SourceOpType, List<List<SourceInfo>>> sourceInfoMap = null;
	/**
	 * The stacks collected for the current stack-traces container, or for the old-format trace
	 * info.
	 */
	private List<List<SourceInfo>> currentSourceInfoLists = null;
	/**
	 * Set once a traceEntry appears directly under traceInfo; nothing in this class clears it, so
	 * later statements keep the old-format handling.
	 */
	private boolean oldFormatTraceEntries = false;
	private String expression;
	private String sql;
	private String packageNameRoot;
	private String collectionName;
	private String consistencyToken;
	/**
	 * Stays 0 when the statement has no sectionNumber attribute or the value does not parse.
	 */
	private int sectionNumber;
	private String id; 
	private String dbPkgVersion; 
	private String path;
	private String javaInterface;
	private String sourceFileName;
	private String javaPackage;
	private String javaMethod;
	private String javaMethodSignature = null;
	private String metadataSource;
	private String interfaceFileName;
	/**
	 * Both bindable flags start true in startDocument and change only when an element carries
	 * isBindable="false".
	 */
	private boolean packageIsBindable;
	private boolean statementIsBindable;
	private String methodName;
	/**
	 * Statements of the current statementSet, kept until the set closes so the package attributes
	 * are known when they are reported.
	 */
	private LinkedList<StatementInfo> statementList;
	/**
	 * Shared by the sourceCodeLineNumber, namedQuery, definedIn and entity handlers; -1 means no
	 * line is known.
	 */
	private int lineNumber;
	/**
	 * When still null at the end of a statement, the statement-end handler uses SQLExecution.
	 */
	private Constants.SourceOpType operationType = null;
	/**
	 * Starts as 'U' for each statement and becomes 'S' when an annotation sql element is seen
	 * without type="U".
	 */
	private char expressionType;
	/**
	 * Starts as a blank for each statement and is set by prepareSql or by a recognised
	 * query-language element.
	 */
	private char queryTextType;
	/**
	 * Not interpreted here; it is passed unchanged to each updateSQL call.
	 */
	boolean insertOnly=false;
	private String queryName = null;
	private String queryNameType = null;
	private String processedSql;
	/**
	 * Maps each specialRegValueId attribute to its specialRegisterVectorValue attribute, as read
	 * from the origin environment.
	 */
	private HashMap<String,String> specialRegisters = null;
	/**
	 * Comma-separated special register value ids from the last statementAttributes element seen;
	 * each id is looked up in specialRegisters when the set is reported.
	 */
	String incrementalSpecialRegValuesUsed = null;
	private String configureStatus = null;
	private Integer executionCount = null;
	private String lastUsedTimestamp = null;
	
	/**
	 * Configures a non-validating SAX parser and turns off loading of external DTDs and external
	 * general and parameter entities, so the document is read without fetching outside content.
	 */
	public MetadataParser() throws SAXException, ParserConfigurationException{
		SAXParserFactory factory;

		factory = SAXParserFactory.newInstance();
		// This is a parser-specific feature name; SAXParserFactory.setFeature throws if the
		// underlying parser does not recognise it, and that exception leaves the constructor.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/validation",false);		
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = factory.newSAXParser();
	}
	
	/**
	 * Resets the state, stores the listener and the insertOnly flag, and parses the stream
	 * synchronously; all listener calls happen before this method returns.
	 */
	public void parse(InputStream is, MetadataListener listener, boolean insertOnly) throws SAXException, IOException{

		currentState = State.None;
		this.listener = listener;
    	this.insertOnly = insertOnly;
		try {
			// This object is passed as the handler, so the parser calls back into startElement,
			// characters and endElement.
			parser.parse(is, this);
		} catch (SAXException e) {
			// Report the state reached to help debugging the parse
			System.err.println("state is " + currentState.name()); 
			// The state name shows how far the tree walk got before the failure, and the original
			// exception is then rethrown unchanged.
			throw e;
		} catch (IOException e){
			System.err.println("state is " + currentState.name());
			throw e;
		}
	}
	
	@Override
	public void startDocument() {
		// Bindable defaults are reset per document, because a document may omit the attributes
		// that would set them.
		statementIsBindable = true;
		packageIsBindable = true;
	}
	
	@Override
	public void startElement(String namespaceURI, String localname,
			String qName, Attributes attributes) {

		// Names are compared case-insensitively, and each branch also requires the expected parent
		// state. An element that matches no branch leaves the state as it is, and its end tag then
		// matches nothing either.
		if (qName.equalsIgnoreCase(ProgramSetKey) && currentState == State.None) {
			currentState = State.ProgramSet;
		} else if (qName.equalsIgnoreCase(OriginKey) && currentState == State.ProgramSet) {
			currentState = State.Origin;
		} else if (qName.equalsIgnoreCase(OriginType) && currentState == State.Origin) {
			currentState = State.OriginType;
			// OriginType text is collected here and becomes metadataSource when the element
			// closes.
			buffer = new StringBuffer();				
		} else if (qName.equalsIgnoreCase(OriginEnvironment) && currentState == State.Origin) {
			currentState = State.OriginEnvironment;
		} else if (qName.equalsIgnoreCase(SpecialRegValuesSet) && currentState == State.OriginEnvironment) {
			currentState = State.SpecialRegValuesSet;
			// A new map per specialRegValuesSet, so values from an earlier set are not kept.
			specialRegisters = new HashMap<>();				
		} else if (qName.equalsIgnoreCase(SpecialRegValue) && currentState == State.SpecialRegValuesSet) {
			currentState = State.SpecialRegValue;					
			String specialRegValueId = attributes.getValue(SpecialRegValueIdKey);
			String specialRegisterVectorValue = attributes.getValue(SpecialRegisterVectorValueKey);
			// A duplicate id overwrites the earlier value, and missing attributes are stored as
			// null.
			specialRegisters.put(specialRegValueId, specialRegisterVectorValue);				
		} else if (qName.equalsIgnoreCase(StatementSetKey) && currentState == State.ProgramSet) {
			currentState = State.StatementSet;
			// Read once per statementSet and passed to every updateSQL call for that set.
			configureStatus = attributes.getValue(ConfigureStatus);
			// A fresh list per statementSet, reported and replaced at the next set.
			statementList = new LinkedList<StatementInfo>();
		} else if (qName.equalsIgnoreCase(StatementSetMetadataKey) && currentState == State.StatementSet) {
			currentState = State.StatementSetMetadata;
		} else if (qName.equalsIgnoreCase(SourceFileKey) && currentState == State.StatementSetMetadata) {
			currentState = State.SourceFile;
		} else if (qName.equalsIgnoreCase(SourceFileNameKey) && currentState == State.SourceFile) {
			currentState = State.SourceFileName;
			buffer = new StringBuffer();								
		} else if (qName.equalsIgnoreCase(SourceFileCompletePathKey) && currentState == State.SourceFile) {
			currentState = State.SourceFileCompletePath;
		} else if (qName.equalsIgnoreCase(JavaInterfaceKey) && currentState == State.StatementSetMetadata) {
			currentState = State.JavaInterface;
			// Cleared so that a javaInterface without name or container elements does not reuse
			// values from an earlier one.
			javaInterface = null;
			javaPackage = null;
		} else if (qName.equalsIgnoreCase(JavaInterfaceNameKey) && currentState == State.JavaInterface) {
			currentState = State.JavaInterfaceName;
			buffer = new StringBuffer();												
		} else if (qName.equalsIgnoreCase(JavaInterfaceContainerKey) && currentState == State.JavaInterface) {
			currentState = State.JavaInterfaceContainer;
			buffer = new StringBuffer();												

		} else if (qName.equalsIgnoreCase(StatementAttributesKey)) {
			
			String statementBindable = attributes.getValue(IsBindableKey);
			if (statementBindable != null && statementBindable.equalsIgnoreCase("false")) {
				statementIsBindable = false;
			}else {				
				statementIsBindable = true;
			}	
			incrementalSpecialRegValuesUsed = attributes.getValue(IncrementalSpecialRegValuesUsedKey);
			
		} else if (qName.equalsIgnoreCase(PackageKey) && currentState == State.StatementSet) {
			currentState = State.Package;			
			collectionName = attributes.getValue(CollectionNameKey);
			consistencyToken = attributes.getValue(ConsistencyTokenKey); 
			packageNameRoot = attributes.getValue(PackageNameRootKey);
			dbPkgVersion = attributes.getValue(DbPkgVersionKey);
			String packageBindable = attributes.getValue(IsBindableKey);
			if (packageBindable != null && packageBindable.equalsIgnoreCase("false")) {
				packageIsBindable = false;
			}else {				
				packageIsBindable = true;
			}										
		} else if (qName.equalsIgnoreCase(StatementsKey) && currentState == State.StatementSet) {
			currentState = State.Statements;												
		} else if (qName.equalsIgnoreCase(StatementKey) && currentState == State.Statements) {
			// Per-statement values are reset here so nothing leaks from the previous statement;
			// the sourceInfoMap also starts empty for each statement.
			currentState = State.Statement;
			expression = null;
			sql = null;
			processedSql = null;
			executionCount=null;
			lastUsedTimestamp=null;
			queryTextType = ' ';
			expressionType = 'U';
			sectionNumber = 0;
			id = attributes.getValue(IdKey);								
			sourceInfoMap = new HashMap<Constants.SourceOpType, List<List<SourceInfo>>>();
			// For example, sectionNumber="12" gives 12, while "abc" leaves the value at 0 from the
			// reset above.
			String sectionNumberString = attributes.getValue(SectionNumberKey);
			if (sectionNumberString != null) {
				try {
					sectionNumber = Integer.parseInt(sectionNumberString);
				} catch (NumberFormatException nfe) {
					// in the case of a bogus section number leave unchanged
				}
			}
		} else if (qName.equalsIgnoreCase(StatementDescriptorKey) && currentState == State.Statement) {
			currentState = State.StatementDescriptor;
		} else if (qName.equalsIgnoreCase(PrepareSQLKey) && currentState == State.StatementDescriptor) {
			// The query text type defaults to 'S' and is replaced by the first character of a
			// non-empty type attribute.
			currentState = State.PrepareSQL;
			buffer = new StringBuffer();
			queryTextType = 'S';
			String queryTextTypeValue = attributes.getValue(ExpressionTypeKey);
			
			if (queryTextTypeValue != null && queryTextTypeValue.length() > 0) {
				queryTextType = queryTextTypeValue.charAt(0);
			}
		// If the current state is StatementDescriptor and in the list of enums convert to char and set to tags enum/value
		} else if (currentState == State.StatementDescriptor && (QueryLanguageTypes.fromExportElementName(qName)) != ' '){
			currentState = State.NonSQLQueryLanguage;
			buffer = new StringBuffer();
			queryTextType = QueryLanguageTypes.fromExportElementName(qName);
		} else if (qName.equalsIgnoreCase(StatementMetadataKey) && currentState == State.Statement) {
			// The method and signature are cleared so that the statement-end handler only builds a
			// source entry when this statement supplies a method name.
			currentState = State.StatementMetadata;
			javaMethod = null;
			javaMethodSignature = null;
		} else if (qName.equalsIgnoreCase(CaptureStatisticsKey) && currentState == State.StatementMetadata) {
			currentState = State.CaptureStatistics;
		} else if (qName.equalsIgnoreCase(ExecutionCountKey) && currentState == State.CaptureStatistics) {
			currentState = State.ExecutionCount;
			buffer = new StringBuffer();												
		} else if (qName.equalsIgnoreCase(LastUsedTimestampKey) && currentState == State.CaptureStatistics) {
			currentState = State.LastUsedTimestamp;
			buffer = new StringBuffer();												
		} else if (qName.equalsIgnoreCase(JavaMethodKey) && currentState == State.StatementMetadata) {
			currentState = State.JavaMethod;
		} else if (qName.equalsIgnoreCase(MethodNameKey) && currentState == State.JavaMethod) {
			currentState = State.MethodName;
			buffer = new StringBuffer();																
		} else if (qName.equalsIgnoreCase(MethodSignatureKey) && currentState == State.JavaMethod) {
			currentState = State.MethodSignature;
			buffer = new StringBuffer();
		} else if (qName.equalsIgnoreCase(SourceCodeLineNumberKey) && currentState == State.JavaMethod) {
			currentState = State.SourceCodeLineNumber;
			buffer = new StringBuffer();
		} else if (qName.equalsIgnoreCase(OperationTypeKey) && currentState == State.JavaMethod) {
			currentState = State.OperationType;
			buffer = new StringBuffer();
		} else if (qName.equalsIgnoreCase(AnnotationKey) && currentState == State.JavaMethod) {
			currentState = State.Annotation;
		} else if (qName.equalsIgnoreCase(UserSqlKey) && currentState == State.Annotation) {
			// Only type="U" (in either case) keeps 'U'; a missing or different type attribute
			// gives 'S'.
			currentState = State.UserSQL;
			buffer = new StringBuffer();
			expressionType = 'S';
			String expressionTypeValue = attributes.getValue(ExpressionTypeKey);
			if (expressionTypeValue != null && expressionTypeValue.equalsIgnoreCase(Character.toString('U'))) {
				expressionType = 'U';
			}
		}else if (qName.equalsIgnoreCase(TraceInfoKey) && currentState == State.StatementMetadata) {
			// In the new format each traceInfo starts with no pending trace; in the old format the
			// lists are kept so entries keep accumulating.
			if (! oldFormatTraceEntries) {
				currentSourceInfoList = null;
				currentSourceInfoLists = null;
			}
			currentState = State.TraceInfo;
		} else if (qName.equalsIgnoreCase(SQLDefinitionStackTracesKey) && currentState == State.TraceInfo) {
			// Each stack-traces container gets its own list of stacks, stored in the map under its
			// operation type when it closes.
			currentSourceInfoLists = new ArrayList<List<SourceInfo>>();				
			currentState = State.SQLDefinitionStackTraces;
		} else if (qName.equalsIgnoreCase(SQLExecutionStackTracesKey) && currentState == State.TraceInfo) {
			currentSourceInfoLists = new ArrayList<List<SourceInfo>>();				
			currentState = State.SQLExecutionStackTraces;
		} else if (qName.equalsIgnoreCase(TraceKey) && (currentState == State.SQLDefinitionStackTraces || currentState == State.SQLExecutionStackTraces)) {
			// Remembers the container so the end of the trace returns to the definition or the
			// execution state.
			traceReturnState = currentState;
			currentState = State.Trace;
			// A new stack per trace; it is added to the container only if it ends up with at least
			// one entry.
			currentSourceInfoList = new ArrayList<SourceInfo>();													
		} else if (qName.equalsIgnoreCase(TraceEntryKey) && (currentState == State.TraceInfo || currentState == State.Trace)) {
			// Old format: entries sit directly under traceInfo, so a single stack is created on
			// demand and placed in the map under SQLExecution at once, instead of when a container
			// closes.
			if (currentState == State.TraceInfo) {
				oldFormatTraceEntries = true;
				if (currentSourceInfoLists == null) {					
					currentSourceInfoLists = new ArrayList<List<SourceInfo>>();				
					sourceInfoMap.put(Constants.SourceOpType.SQLExecution, currentSourceInfoLists);					
				}
				if (currentSourceInfoList == null) {
					currentSourceInfoList = new ArrayList<SourceInfo>();											
					currentSourceInfoLists.add(currentSourceInfoList);
				}
			}
			currentState = State.TraceEntry;
			
			// A missing isNative attribute is treated as "false".
			String isNativeString = attributes.getValue(IsNativeKey);
			if (isNativeString == null) {
				isNativeString = "false";
			}
			String packageName = attributes.getValue(ContainingPkgKey);
			// A local variable, so the lineNumber field used by the javaMethod and entity handlers
			// is not changed here. A missing or non-numeric lineNo gives -1.
			int lineNumber = -1;
			try {	
				String strLineNumber = attributes.getValue(LineNoKey);
				if (strLineNumber != null) {
					lineNumber = Integer.parseInt(attributes.getValue(LineNoKey));
				}
			} catch (NumberFormatException enfe) {
				// if line number is not a number keep the entry with -1
				lineNumber = -1;
			}
			// The file path is built from the containing package and file name, for example
			// "com.x" and "Foo.java" give "com/x/Foo.java".
			SourceInfo stackTrace = new SourceInfo(null,
					packageName,
					attributes.getValue(ClassFileKey),
					attributes.getValue(MethodKey),
					null,
					getFilePath(packageName,attributes.getValue(FileNameKey)),
					lineNumber,
					isNativeString,
					null,
					null);
			// Frames are appended in document order, so the stack keeps the order of the
			// traceEntry elements.
			currentSourceInfoList.add(stackTrace);
		} else if (qName.equalsIgnoreCase(ExecutionRecordsKey) && currentState == State.TraceEntry) {
			currentState = State.ExecutionRecords;
		} else if (qName.equalsIgnoreCase(RunKey) && currentState == State.ExecutionRecords) {
			// Both times default to 0; when begin parses but end does not, the begin value is kept
			// and end stays 0.
			long beginTime = 0;
			long endTime = 0;			
			try {
				String strEntry = attributes.getValue(BeginAttribute);
				if (strEntry != null) {
					beginTime = Long.parseLong(strEntry);
				}
				String strExit = attributes.getValue(EndAttribute);
				if (strExit != null) {
					endTime = Long.parseLong(strExit);
				}
			} catch (NumberFormatException nf) {
				// if the values are not numbers don't do anything keep going
			}
			// The timing is attached to the last frame added, which is the traceEntry that
			// encloses this executionRecords element.
			int lastElementIndex = currentSourceInfoList.size() - 1;
			PerformanceInfo pi = new PerformanceInfo();
			pi.setEntry(beginTime);
			pi.setExit(endTime);
			// Every run is stored under the same "Default" key on that frame.
			currentSourceInfoList.get(lastElementIndex).addPerformanceInfo("Default", pi);
			currentState = State.Run;
			// move from run to ExecutionRecords to TraceEntry
		} 
		  else if (qName.equalsIgnoreCase(ProcessedSQLKey) && currentState == State.StatementMetadata) {
			currentState = State.ProcessedSQLInStmtMetadata;
			buffer = new StringBuffer();
		} 
		  else if (qName.equalsIgnoreCase(ProcessedSQLKey) && currentState == State.StatementDescriptor) {
			currentState = State.ProcessedSQLInStmtDescriptor;
			buffer = new StringBuffer();
		} 
		  else if ((qName.equalsIgnoreCase(NamedNativeQueryKey) || qName.equalsIgnoreCase(NamedQueryKey)) && currentState == State.StatementMetadata) {
				// The element name, namedQuery or namedNativeQuery as written, is kept as the
				// query type for the definition entry.
				queryNameType = qName;
				currentState = State.NamedQuery;
				// Path, line and name are reset so a namedQuery without a definedIn element adds
				// no definition entry.
				path = null;
				lineNumber = -1;
				queryName = null;				
				  }
		  else if (qName.equalsIgnoreCase(DefinedInFileKey) && (currentState == State.NamedQuery || currentState == State.Entity)) {
				definedInReturnState = currentState;
				currentState = State.DefinedInFile;				
				path = null;
				javaInterface = null;
				javaPackage = null;
				lineNumber = -1;
				// The line number comes from the line attribute; a missing or non-numeric value
				// leaves -1.
				String lineNumberAttribute = attributes.getValue(LineNumberKey);
				if (lineNumberAttribute != null) {
					try {
						lineNumber = Integer.parseInt(lineNumberAttribute);
					} catch (NumberFormatException nfe) {
						lineNumber = -1;
					}
				}						
				// The file path itself is the element text, read when the element closes.
				buffer = new StringBuffer();
				  } 
		  else if (qName.equalsIgnoreCase(NamedQueryNameKey) && currentState == State.NamedQuery) {
				currentState = State.NQ_Name;
				buffer = new StringBuffer();				
				  } else if (qName.equalsIgnoreCase(DefinedInClassKey) && (currentState == State.NamedQuery || currentState == State.Entity)) {
				// The class name is taken from the element text and converted to a path, package
				// and class when the element closes.
				definedInReturnState = currentState;
				currentState = State.DefinedInClass;
				buffer = new StringBuffer();												
				path = null;
				javaInterface = null;
				javaPackage = null;
				lineNumber = -1;

		  } else if (qName.equalsIgnoreCase(EntityKey) && currentState == State.StatementMetadata) {
				// Entity location values are reset so nothing carries over from an earlier entity
				// or named query.
				currentState = State.Entity;					
				path = null;
				methodName = null;
				lineNumber = -1;
		  } else if (qName.equalsIgnoreCase(EntityOperationKey) && currentState == State.Entity) {
				currentState = State.EntityOperation;					
				buffer = new StringBuffer();
			} 
	}

	/**
	 * SAX may deliver one element's text in several calls, so the pieces are appended rather than
	 * replaced; text arriving while buffer is null is dropped.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		if (buffer != null) {
			buffer.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String namespaceURI, String localname, String qName)
			throws SAXException {
		// Each branch mirrors a branch in startElement: it checks the element name and the state
		// that the start tag set, then restores the parent state and stores any collected text.
		if (qName.equalsIgnoreCase(ProgramSetKey) && currentState == State.ProgramSet) {			
			currentState = State.None;
		} else if (qName.equalsIgnoreCase(OriginType) && currentState == State.OriginType) {
			metadataSource = buffer.toString();
			currentState = State.Origin;
		} else if (qName.equalsIgnoreCase(OriginKey) && currentState == State.Origin) {
			currentState = State.ProgramSet;
		} else if (qName.equalsIgnoreCase(OriginEnvironment) && currentState == State.OriginEnvironment) {
			currentState = State.Origin;
		} else if (qName.equalsIgnoreCase(SpecialRegValuesSet) && currentState == State.SpecialRegValuesSet) {
			currentState = State.OriginEnvironment;
		} else if (qName.equalsIgnoreCase(SpecialRegValue) && currentState == State.SpecialRegValue) {
			currentState = State.SpecialRegValuesSet;
		} else if (qName.equalsIgnoreCase(StatementSetKey) && currentState == State.StatementSet) {
			
			// All statements of the set are reported now, because the package values and
			// configureStatus belong to the whole set.
			if (listener != null && statementList != null) {
				Iterator<StatementInfo> iterator = statementList.iterator();
				StatementInfo statementInfo;
				while (iterator.hasNext()) {
					statementInfo = iterator.next();

					try {
						// Per-register reporting happens only when the origin environment supplied
						// register values and the statement listed ids; otherwise the statement is
						// reported once with a null register value.
						if (specialRegisters != null && statementInfo.getIncrementalSpecialRegValuesUsed() != null) {

							// For example, an ids value of "1,3" produces two updateSQL calls, one
							// with the value stored for "1" and one with the value stored for "3";
							// an id not in the map is passed as null.
							StringTokenizer st = new StringTokenizer(statementInfo.getIncrementalSpecialRegValuesUsed(), ",");
							while (st.hasMoreTokens()) {							
							// one update per special register value used
							listener.updateSQL(
									metadataSource,   
									statementInfo.getSourceInfoMap(), 
									statementInfo.getExpression(),
									statementInfo.getSql(),
									statementInfo.getProcessedSql(),
									packageNameRoot,																												
									collectionName,																												
									consistencyToken,																												
									statementInfo.getSectionNumber(),																												
									dbPkgVersion,																			
									packageIsBindable,																												
									statementInfo.getExpressionType(),																												
									insertOnly,																												
									statementInfo.getQueryTextType(),																												
									statementInfo.getId(),																												
									statementInfo.isBindable(),
									specialRegisters.get(st.nextToken()),
									statementInfo.getExecutionCount(),
	 							   	statementInfo.getLastUsedTimestamp(),
	 							   	configureStatus										 								
									);
					}
				} else {
					// call updateSQL without a special register value
					listener.updateSQL(
							metadataSource,   
							statementInfo.getSourceInfoMap(), 
							statementInfo.getExpression(),
							statementInfo.getSql(),
							statementInfo.getProcessedSql(),
							packageNameRoot,																												
							collectionName,																												
							consistencyToken,																												
							statementInfo.getSectionNumber(),																												
							dbPkgVersion,																			
							packageIsBindable,																												
							statementInfo.getExpressionType(),																												
							insertOnly,																												
							statementInfo.getQueryTextType(),																												
							statementInfo.getId(),																												
							statementInfo.isBindable(),
							null,
							statementInfo.getExecutionCount(),
				    		statementInfo.getLastUsedTimestamp(),
				    		configureStatus										 								
							);					
				}
				} catch (MetadataException me) {
						// A listener failure ends the parse: it is wrapped in a SAXException,
						// which parse then reports with the current state and rethrows.
						me.printStackTrace();
						throw new SAXException("cannot parse metadata",me);						
					}
				}
			}
			currentState = State.ProgramSet;
		} else if (qName.equalsIgnoreCase(StatementSetMetadataKey) && currentState == State.StatementSetMetadata) {
			currentState = State.StatementSet;
		} else if (qName.equalsIgnoreCase(SourceFileKey) && currentState == State.SourceFile) {	
			currentState = State.StatementSetMetadata;
		} else if (qName.equalsIgnoreCase(SourceFileNameKey) && currentState == State.SourceFileName) {	
			currentState = State.SourceFile;
			// The source file name is used at statement end when the origin type is "Analysis".
			sourceFileName = buffer.toString();
			buffer = null;			
		} else if (qName.equalsIgnoreCase(SourceFileCompletePathKey) && currentState == State.SourceFileCompletePath) {	
			currentState = State.StatementSetMetadata;
		} else if (qName.equalsIgnoreCase(StatementsKey) && currentState == State.Statements) {
			currentState = State.StatementSet;
		} else if (qName.equalsIgnoreCase(PackageKey) && currentState == State.Package) {
			currentState = State.StatementSet;
		} else if (qName.equalsIgnoreCase(JavaInterfaceKey) && currentState == State.JavaInterface) {
			currentState = State.StatementSetMetadata;
			// Built from the package and interface, for example "com.x" and "Foo" give
			// "com/x/Foo.java"; with no package the bare file name is used.
			interfaceFileName = getInterfaceFile(javaPackage,javaInterface + ".java");
		} else if (qName.equalsIgnoreCase(JavaInterfaceNameKey) && currentState == State.JavaInterfaceName) {
			currentState = State.JavaInterface;
			// A trailing ".java" is removed, so "Foo.java" and "Foo" both give "Foo".
			javaInterface = getClassName(buffer.toString());
			buffer = null;																					
		} else if (qName.equalsIgnoreCase(JavaInterfaceContainerKey) && currentState == State.JavaInterfaceContainer) {
			currentState = State.JavaInterface;
			javaPackage = buffer.toString();
			buffer = null;															
		} 	else if (qName.equalsIgnoreCase(StatementKey) && currentState == State.Statement) {
			currentState = State.Statements;
			// When no stack-trace lists are pending and the statement named a Java method, a
			// one-frame stack is built from the interface, method, signature and line number.
			if (currentSourceInfoLists == null && javaMethod != null) {				
				if (operationType == null) {
					operationType = Constants.SourceOpType.SQLExecution;
				}	
				ArrayList<SourceInfo> sourceInfoList = new ArrayList<SourceInfo>();
				String sourceFileQualifiedName = null;
				// For "Analysis" metadata the source file name, qualified by the package, is used;
				// for any other origin the interface file is used.
				if (sourceFileName!=null && "Analysis".equals(metadataSource)) {
					sourceFileQualifiedName = getInterfaceFile(javaPackage, sourceFileName);
				} else {
					sourceFileQualifiedName = interfaceFileName;
				}
				sourceInfoList.add(new SourceInfo(null,
						javaPackage,
						javaInterface,
						javaMethod,
						javaMethodSignature,
						sourceFileQualifiedName,
						lineNumber,
						"false",
						null,
						null));
				List<List<SourceInfo>> sourceInfoLists = new ArrayList<List<SourceInfo>>();
				sourceInfoLists.add(sourceInfoList);
				// The statement's map is replaced, so this single entry, keyed by the operation
				// type, is what is stored for the statement.
				sourceInfoMap = new HashMap<Constants.SourceOpType, List<List<SourceInfo>>>();				
				sourceInfoMap.put(operationType, sourceInfoLists);
			}
			
			// Copies the current field values; the bindable flag and register ids are whatever the
			// last statementAttributes element set.
			statementList.add(new StatementInfo(expression, sql, processedSql, sourceInfoMap, statementIsBindable, expressionType, queryTextType, sectionNumber, id, 
					executionCount,
					lastUsedTimestamp,
					incrementalSpecialRegValuesUsed));
			// In the old format the pending stack and list are cleared here, so the next
			// statement's entries start a new list.
			if (oldFormatTraceEntries) {
				currentSourceInfoLists = null;
				currentSourceInfoList = null;
			}
		} else if (qName.equalsIgnoreCase(StatementDescriptorKey) && currentState == State.StatementDescriptor) {
			currentState = State.Statement;			
		} else if (qName.equalsIgnoreCase(PrepareSQLKey) && currentState == State.PrepareSQL) {
			currentState = State.StatementDescriptor;
			// The collected prepareSql text becomes the statement's SQL.
			sql = buffer.toString();
		} else if (currentState == State.NonSQLQueryLanguage && (QueryLanguageTypes.fromExportElementName(qName)) != ' '){
			currentState = State.StatementDescriptor;
			// Text from a recognised query-language element is also stored as the statement's SQL.
			sql = buffer.toString();
		} else if (qName.equalsIgnoreCase(StatementMetadataKey) && currentState == State.StatementMetadata) {
			currentState = State.Statement;
		} else if (qName.equalsIgnoreCase(TraceInfoKey) && (currentState == State.TraceInfo || currentState == State.Trace)) {
			if (oldFormatTraceEntries) {
				currentSourceInfoList = null;
			}
			currentState = State.StatementMetadata;
		} else if (qName.equalsIgnoreCase(TraceEntryKey) && currentState == State.TraceEntry) {
			// Old-format entries return to TraceInfo, new-format entries return to their enclosing
			// trace.
			if (oldFormatTraceEntries) { 
				currentState = State.TraceInfo;
			} else {
				currentState = State.Trace;				
			}
		} 
		
		else if (qName.equalsIgnoreCase(CaptureStatisticsKey) && currentState == State.CaptureStatistics) {
			currentState = State.StatementMetadata;
		} else if (qName.equalsIgnoreCase(ExecutionCountKey) && currentState == State.ExecutionCount) {
			currentState = State.CaptureStatistics;
			// The count element text must be an integer; non-numeric text makes Integer throw
			// NumberFormatException out of this callback.
			executionCount = new Integer(buffer.toString());
		} else if (qName.equalsIgnoreCase(LastUsedTimestampKey) && currentState == State.LastUsedTimestamp) {
			currentState = State.CaptureStatistics;
			lastUsedTimestamp = buffer.toString(); 
		} 
		
		
		else if (qName.equalsIgnoreCase(TraceKey) && currentState == State.Trace) {
			// Empty traces are dropped, so a container only holds stacks that have frames.
			if (currentSourceInfoList.size() > 0) {
				currentSourceInfoLists.add(currentSourceInfoList);		
			}
			// Returns to whichever stack-traces container opened this trace.
			currentState = traceReturnState;
		} else if (qName.equalsIgnoreCase(RunKey) && currentState == State.Run) {
			currentState = State.ExecutionRecords;
		} else if (qName.equalsIgnoreCase(ExecutionRecordsKey) && currentState == State.ExecutionRecords) {
			currentState = State.TraceEntry;
		} else if (qName.equalsIgnoreCase(SQLDefinitionStackTracesKey) && currentState == State.SQLDefinitionStackTraces) {
			currentState = State.TraceInfo;
			// Definition stacks are stored under SQLPrepare, and only when at least one non-empty
			// trace was collected.
			if (currentSourceInfoLists.size() > 0) {
				sourceInfoMap.put(Constants.SourceOpType.SQLPrepare, currentSourceInfoLists);				
			}
		} else if (qName.equalsIgnoreCase(SQLExecutionStackTracesKey) && currentState == State.SQLExecutionStackTraces) {
			currentState = State.TraceInfo;
			// Execution stacks are stored under SQLExecution, and only when at least one non-empty
			// trace was collected.
			if (currentSourceInfoLists.size() > 0) {
				sourceInfoMap.put(Constants.SourceOpType.SQLExecution, currentSourceInfoLists);				
			}
		} else if (qName.equalsIgnoreCase(JavaMethodKey) && currentState == State.JavaMethod) {
			currentState = State.StatementMetadata;
		} else if (qName.equalsIgnoreCase(MethodNameKey) && currentState == State.MethodName) {
			currentState = State.JavaMethod;
			javaMethod = buffer.toString();
		} else if (qName.equalsIgnoreCase(MethodSignatureKey) && currentState == State.MethodSignature) {
			// Only the part from the first '(' is kept, for example "run(I)V" gives "(I)V"; with
			// no '(' the signature stays as it was reset when statementMetadata opened.
			String fullSignature = buffer.toString();
			int parenIndex = fullSignature.indexOf('(');
			if (parenIndex >= 0) {
				javaMethodSignature = fullSignature.substring(parenIndex);
			}
			currentState = State.JavaMethod;
		} else if (qName.equalsIgnoreCase(SourceCodeLineNumberKey) && currentState == State.SourceCodeLineNumber) {
			currentState = State.JavaMethod;
			try {
				// Non-numeric text gives -1, the same value as no line number.
				lineNumber =  Integer.parseInt(buffer.toString());
			} catch (NumberFormatException nfe) {
				lineNumber = -1;
			}
			buffer = null;
		} else if (qName.equalsIgnoreCase(OperationTypeKey) && currentState == State.OperationType) {
			currentState = State.JavaMethod;
			// The element text is converted by Constants.SourceOpType.fromSQLString and used as
			// the key of the stack built at statement end.
			operationType = Constants.SourceOpType.fromSQLString(buffer.toString());
			buffer = null;
		} else if (qName.equalsIgnoreCase(AnnotationKey) && currentState == State.Annotation) {
			currentState = State.JavaMethod;
		} else if (qName.equalsIgnoreCase(UserSqlKey) && currentState == State.UserSQL) {
			currentState = State.Annotation;
			// The annotation sql text becomes the statement's expression.
			expression = buffer.toString();
			buffer = null;
		} 
		
		
		else if (qName.equalsIgnoreCase(ProcessedSQLKey) && currentState == State.ProcessedSQLInStmtMetadata) {
			currentState = State.StatementMetadata;
			processedSql = buffer.toString();
			buffer = null; 			
		} else if (qName.equalsIgnoreCase(ProcessedSQLKey) && currentState == State.ProcessedSQLInStmtDescriptor) {
			currentState = State.StatementDescriptor;
			processedSql = buffer.toString();
			buffer = null; 			
		} else if (qName.equalsIgnoreCase(NamedQueryNameKey) && currentState == State.NQ_Name) {
			currentState = State.NamedQuery;
			queryName = buffer.toString();
			buffer = null;															
		} else if (qName.equalsIgnoreCase(DefinedInFileKey) && currentState == State.DefinedInFile) {
			// Returns to the namedQuery or entity that opened this element, and clears the saved
			// state.
			currentState = definedInReturnState;
			definedInReturnState = null;
			path = buffer.toString();
			buffer = null;
		} else if (qName.equalsIgnoreCase(DefinedInClassKey) && currentState == State.DefinedInClass) {
			currentState = definedInReturnState;
			definedInReturnState = null;
			String qualifiedClassName = buffer.toString();
			// For example, "com.x.Foo" gives the path "com/x/Foo.java", the package "com.x" and
			// the class "Foo"; a name without a dot gives a null package and class.
			path = convertToPath(qualifiedClassName);
			if (!path.endsWith(".java")) {
				path = path + ".java";
			}
			javaPackage = getPackageFromQualifiedClassName(qualifiedClassName);
			javaInterface = getClassFromQualifiedClassName(qualifiedClassName);
			buffer = null;
		} else if ((qName.equalsIgnoreCase(NamedNativeQueryKey) || qName.equalsIgnoreCase(NamedQueryKey)) && currentState == State.NamedQuery) {
			// A definition entry is added only when a definedIn element supplied a path; the stack
			// is appended to any Definition stacks already in the map.
			if (path != null) {
				List<List<SourceInfo>> sourceInfoLists = sourceInfoMap.get(Constants.SourceOpType.Definition);
				if (sourceInfoLists == null) {
					sourceInfoLists = new ArrayList<List<SourceInfo>>();
					sourceInfoMap.put(Constants.SourceOpType.Definition, sourceInfoLists);
				}
				List<SourceInfo> stack = new ArrayList<SourceInfo>();
				stack.add(new SourceInfo(
						null,
						javaPackage,
						javaInterface,
						null,
						null,
						path,
						lineNumber,
						"false",
						queryName,
						queryNameType));
				sourceInfoLists.add(stack);
			}
			// The name and type are cleared so they do not carry over to the next named query or
			// entity.
			queryName = null;
			queryNameType = null;			
			currentState = State.StatementMetadata;						
		} else if (qName.equalsIgnoreCase(EntityOperationKey) && currentState == State.EntityOperation) {
			methodName = buffer.toString();
			buffer = null;
			currentState = State.Entity;
		} else if (qName.equalsIgnoreCase(EntityKey) && currentState == State.Entity) {
			// Unlike a named query, an entity always adds a Definition entry, even without a path.
			List<List<SourceInfo>> sourceInfoLists = sourceInfoMap.get(Constants.SourceOpType.Definition);
			if (sourceInfoLists == null) {
				sourceInfoLists = new ArrayList<List<SourceInfo>>();
				sourceInfoMap.put(Constants.SourceOpType.Definition, sourceInfoLists);
			}
			List<SourceInfo> stack = new ArrayList<SourceInfo>();
			// Without a line number, derive a negative one from the operation name.
			if (lineNumber == -1 && methodName != null) {
				lineNumber = methodName.hashCode();
				if (lineNumber > 0) {
					lineNumber = lineNumber * -1;
				}
			}
			stack.add(new SourceInfo(
					null,
					javaPackage,
					javaInterface,
					methodName,
					null,
					path,
					lineNumber,
					"false",
					null,
					null));
			sourceInfoLists.add(stack);
			currentState = State.StatementMetadata;					
		}
	}
	
	/**
	 * Returns null only when both parts are null; otherwise the package's dots become slashes and
	 * the file name is appended after a '/'.
	 */
	private String getFilePath(String packageName, String filename){
		if (packageName == null && filename == null) {
			return null;
		} else {
		return convertToPath(packageName) + '/' + filename;
		}
	}
	
	/**
	 * For example, "com.x.y" becomes "com/x/y"; a null package stays null.
	 */
	private String convertToPath(String packageName) {
		if (packageName == null) {
			return null;
		}
		return packageName.replace('.', '/');
	}
	
	/**
	 * Unlike getFilePath, a null package gives the file name alone, for example null and
	 * "Foo.java" give "Foo.java".
	 */
	private String getInterfaceFile(String packageName, String filename) {
		if (packageName == null) {
			return filename;
		} else {
			return convertToPath(packageName) + '/' + filename;
		}
	}
		
	
	/**
	 * Only a trailing ".java" is removed; other names are returned unchanged.
	 */
	private String getClassName(String name) {
		if (name.endsWith(".java")) {
			return name.substring(0, name.length()-".java".length());
		}
		return name;
	}
	
	/**
	 * Everything before the last dot; a name with no dot, or whose only dot is the first
	 * character, gives null.
	 */
	private String getPackageFromQualifiedClassName(String name) {
		int packageNameEnd = name.lastIndexOf(".");
		String packageName = null;
		if (packageNameEnd > 0) {
			packageName = name.substring(0,packageNameEnd);
		}
		return packageName;
	}

	/**
	 * Everything after the last dot, with the same null result as getPackageFromQualifiedClassName
	 * when there is no package part.
	 */
	private String getClassFromQualifiedClassName(String name) {
		int packageNameEnd = name.lastIndexOf(".");
		String className = null;
		if (packageNameEnd > 0) {
			className = name.substring(packageNameEnd + 1);
		}
		return className;
	}
	
	// holds the collected data of one statement until the statement set ends
	private static class StatementInfo {
		private String expression;
		private String sql;
		private String processedSql;
		/**
		 * The constructor assigns the map passed in, so this initial map is replaced; the stored
		 * map is the same object the parser built, not a copy.
		 */
		private HashMap<Constants.SourceOpType, List<List<SourceInfo>>> sourceInfoMap = new HashMap<Constants.SourceOpType, List<List<SourceInfo>>>();
		private boolean isBindable;
		private char expressionType;
		private char queryTextType;
		private int sectionNumber;
		private String id;
		/**
		 * Null when the statement had no executionCount element.
		 */
		private Integer executionCount = null;
		private String lastUsedTimestamp = null;
		/**
		 * Comma-separated ids split when the set is reported; null means one updateSQL call
		 * without a register value.
		 */
		private String incrementalSpecialRegValuesUsed = null;
		
		/**
		 * Captures the parser's per-statement fields at the end of a statement, so they can be
		 * reported after later statements have reused those fields.
		 */
		public StatementInfo(String expression, 
				String sql, 
				String processedSql,
				HashMap<Constants.SourceOpType, List<List<SourceInfo>>> sourceInfoMap, 
				boolean isBindable,
				char expressionType,
				char queryTextType,
				int sectionNumber,
				String id,
				Integer executionCount,
				String lastUsedTimestamp,
				String incrementalSpecialRegValuesUsed) {
			this.expression = expression;
			this.sql = sql;
			this.processedSql = processedSql;
			this.sourceInfoMap = sourceInfoMap;
			this.isBindable = isBindable;
			this.expressionType = expressionType;
			this.queryTextType = queryTextType;
			this.sectionNumber = sectionNumber;
			this.id = id;
			this.executionCount = executionCount;
			this.lastUsedTimestamp = lastUsedTimestamp;
			this.incrementalSpecialRegValuesUsed = incrementalSpecialRegValuesUsed;
		}

		public String getExpression() {
			return expression;
		}		

		public String getSql() {
			return sql;
		}		

		public String getProcessedSql() {
    		return processedSql;
    	}

		public HashMap<Constants.SourceOpType, List<List<SourceInfo>>> getSourceInfoMap() {
			return sourceInfoMap;
		}
		
		public boolean isBindable() {
			return isBindable;
		}
		
		public char getExpressionType() {
			return expressionType;
		}

		public char getQueryTextType() {
			return queryTextType;
		}

		public int getSectionNumber() {
			return sectionNumber;
		}

		/**
		 * The only setter; the other values are fixed once the statement closes.
		 */
		public void setSectionNumber(int sectionNumber) {
			this.sectionNumber = sectionNumber;
		}

		public String getId() {
			return id;
		}
		public Integer getExecutionCount() {
			return executionCount;
		}

		public String getLastUsedTimestamp() {
			return lastUsedTimestamp;
		}

		public String getIncrementalSpecialRegValuesUsed() {
			return incrementalSpecialRegValuesUsed;
		}

	}
}

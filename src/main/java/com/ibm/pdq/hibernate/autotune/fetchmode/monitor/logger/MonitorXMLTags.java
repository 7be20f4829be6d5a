/*
 * Holds string constants. These include the element and attribute names MonitorOutputGenerator
 * writes into the useCases document and further names for tuning and join elements. They also
 * cover the root element's version and namespace attribute text, uppercase query-type labels,
 * pdq-prefixed property keys and on/off values. All members are public static final.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger;

public class MonitorXMLTags {
    //Monitor XML related tags begin
    public final static String USE_CASES = "useCases"; //$NON-NLS-1$
    public final static String USE_CASE = "useCase"; //$NON-NLS-1$
    public final static String HASH_CODE = "hashCode"; //$NON-NLS-1$
    public final static String DATA_USAGE = "dataUsage"; //$NON-NLS-1$
    public final static String CLASS = "class"; //$NON-NLS-1$
    public final static String NAME = "name"; //$NON-NLS-1$
    public final static String METHOD = "method"; //$NON-NLS-1$
    public final static String UNIQUE_COUNT = "uniqueCount"; //$NON-NLS-1$
    public final static String DATA_FETCHED = "dataFetched"; //$NON-NLS-1$
    public final static String DBQUERY = "dbQuery"; //$NON-NLS-1$
    public final static String ENTITY = "entity"; //$NON-NLS-1$
    public final static String PARENT = "parent"; //$NON-NLS-1$
    public final static String COUNT = "count"; //$NON-NLS-1$
    public final static String SUBCLASS = "subClass";
    /**
     * The stack trace text goes inside an element named id.
     */
    public final static String STACKTRACE_ELEMENT="id";    
    public final static String QUERY_STACKTRACE="queryStackTrace";
    public final static String QUERY_TYPE = "queryType";
    public final static String ORM_Query = "ormQuery";
    public final static String SELECT = "select";
    public final static String EAGER = "eager";
    public final static String TRUE = "true";
    public final static String FALSE = "false";
    public final static String SUB_SELECT="subselect";
    public final static String IS_NATIVE_SQL = "isNativeSql";
    /**
     * Shares the value name with NAME and ATTRIBUTE_NAME; the generator uses NAMED_QUERY as an
     * element name and NAME as an attribute name.
     */
    public final static String NAMED_QUERY="name";
    public final static String ATTRIBUTE = "attribute"; 
    public final static String ATTRIBUTE_NAME = "name";
    public final static String FETCH_MODE = "fetchMode"; 
    public final static String LAZY = "lazy";
    public final static String COMMENTS = "comments";
    public final static String ACCEPT = "accept";
    public final static String TUNING_INFO = "tuning-info";
    public final static String HQL_TAG = "hql";
    public final static String QUERY_STRING="applicationHql";
    public final static String TUNED_HQL="tunedHql";
    /**
     * Has the same value as TUNED_HQL, so either constant produces tunedHql.
     */
    public final static String TUNED_QUERY_STRING="tunedHql";
    public final static String ADDJOINS = "addJoins";
    public final static String ADDEDJOINS = "addedJoins";

    public final static String JOIN="join";
    public final static String ENITIES = "entities";
    public final static String HQLS = "hqls";

    public final static String TO_MANY_SUBSELECT_COUNT="toManySubSelectCount";
    public final static String EXTRA_LAZY = "extra";    
    
    /**
     * Complete attribute text, quotes included, inserted verbatim into the root start tag; XMLNS
     * below works the same way.
     */
    public final static String VERSION_VALUE = "version=\"1.0\"";
    public final static String XMLNS = "xmlns:xsi=\"http://autotuning.example/xmlns/prod/optim/pureQuery/autoTuningV1.0\"";
    
    
    // Miscellaneous begin
    public final static String VERSION = "version"; //$NON-NLS-1$
    /**
     * Uppercase query-type labels; MonitorOutputGenerator compares query types, ignoring case,
     * against its own HQL and EJB literals rather than these constants.
     */
    public final static String CRITERIA = "CRITERIA";
    public final static String GET = "GET";
    public final static String LOAD = "LOAD";
    public final static String HQL = "HQL";
    public final static String OBJECT_NAV = "OBJECT_NAV";
    public final static String SQL="SQL";
    public final static String SECOND_SELECT="SECOND_SELECT";
    public final static double VERSION_NUM = 1.0;
    public final static String MONITOR_DTD_LOC = "http://203.0.113.92/monitor.xsd";
    public final static String TUNED_DTD_LOC = "http://203.0.113.92/tuned.xsd";
    
    /**
     * These are keys of configuration properties rather than XML names, and MonitorOutputGenerator
     * reads none of them.
     */
    public final static String MONITOR_MODE = "pdq.hibernate.fetchMode.analyze";
    public final static String MONITOR_TIME = "pdq.hibernate.fetchMode.analyzeTime";
    public final static String SIMPLE_PROP_MONITOR_MODE = "pdq.hibernate.fetchMode.analyze.simpleProp";
    public final static String TUNE_MODE = "pdq.hibernate.fetchMode.optimize";
    
    public final static String TUNE_INPUT_FILE = "pdq.hibernate.tunedSettings";
    public final static String REPOSITORY_PROPS = "pdq.finalRepositoryProperties";
    public final static String PROP_GROUP_ID = "pdq.propertiesGroupId";
    public final static String REPOSITORY_REQD = "pdq.repositoryRequired";
    public final static String OUTPUT_XML_REPOSITORY = "pdq.outputXmlRepository";
    public final static String PROP_REFRESH_INTERVAL = "pdq.propertiesRefreshInterval";
    public final static String OUTPUT_RUNTIME_GROUP_VERSION = "pdq.outputRuntimeGroupVersion";
    
    /**
     * Lowercase switch values paired as off and on.
     */
    public final static String OFF="off";
    public final static String ON="on";    
}

package com.ibm.pdq.cmx.internal.controller;

/**
 * Shared protocol constants; request codes and property key strings are exchanged with the
 * controller, so their values must stay stable.
 */
public interface Constants {
	/** For internal debugging (do not turn on in production / may affect performance) */
	public final static boolean			CMX_DEBUG							= false;

	/** Name for ClientProperty Processor */
	public final static String			PROCESSOR_NAME						= "ClientPropertyProcessor";

	/** Version Number for ClientPropertyProcessor */
	public final static int				PROCESSOR_VERSION					= 9;
	
	/** Version Number for ClientPropertyProcessor (sent by Client) */
	public final static int				CLIENT_PROCESSOR_VERSION			= 9;

	/** Request String for a Lookup Request */
	public final static String			LOOKUP_REQUEST						= "1";

	/** Request String for a Registration Request */
	public final static String			REGISTER_REQUEST					= "2";

	/**  Request String for a De-registration Request */
	public final static String			DEREGISTER_REQUEST					= "3";

	/** Request String for a Register Driver Request */
	public final static String			REGISTER_DRIVER_REQUEST				= "4";

	/** Request String for a Lookup Database Request */
	public final static String			LOOKUP_DATABASE_REQUEST				= "5";

	/** Request String for a Register Data Source Request */
	public final static String			REGISTER_DATASOURCE_REQUEST			= "6";

	/** Request String for a De-register Driver Request */
	public final static String			DEREGISTER_DRIVER_REQUEST			= "7";

	/** Request String for a De-register DataSource Request */
	public final static String			DEREGISTER_DATASOURCE_REQUEST		= "8";

	/** Request String for a Log lookup message exchanges Request */
	public final static String			LOG_LOOKUP_MSG						= "9";

	/** Request String for a Log Application exception message Request */
	public final static String			LOG_APP_EXCEPTION					= "10";

	/** Request String for a Log Pushdown SQL errors information */
	public final static String			LOG_PUSHDOWN_ERRORS					= "11";

	/** Request String for a Log Statistics information */
	public final static String			LOG_STATISTICS						= "12";

	/** Request String for a Log Pushdown SQL application information */
	public final static String			LOG_PUSHDOWN_APPLICATION			= "13";

	/** Parameter indicating the Monitor Server Name */
	public final static String			MONITOR_SERVER						= "monitorServerName";

	/** Parameter indicating the Monitor Server port number */
	public final static String			MONITOR_PORT						= "monitorPort";

	/** Parameter indicating the Monitoring level */
	public final static String			MONITOR_LEVEL						= "monitorLevel";

	/** Parameter indicating the whether monitoring is to occur */
	public final static String			MONITOR_ENABLED						= "monitorEnabled";

	/** Parameter indicating the monitor collection interval */
	public final static String			MONITOR_INTERVAL					= "monitorCollectionInterval";

	/** Parameter indicating the IDs are required to enable monitoring*/
	public final static String			MONITOR_ID_REQUIRED					= "monitorIdRequired";

	/** Parameter indicating how keys are to be supplied. */
	public final static String			MONITOR_SUPPORTED_KEY_TYPES			= "supportedKeyTypes";

	/** Parameter to indicate clients to participate grouping for a particular UserName MASK */
	public final static String			CLIENT_USER_MASK					= "clientUserMask";

	/** Parameter to indicate a clients to participate grouping for a particular Hostname MASK */
	public final static String			CLIENT_HOST_NAME_MASK				= "clientHostnameMask";

	/** Parameter to indicate clients to participate grouping for a particular Application Name MASK */
	public final static String			CLIENT_APPLICATION_NAME_MASK		= "applicationNameMask";

	/** Parameter to support A&B processing with respect to client information */
	public final static String			CLIENT_ACCOUNTING_INFORMATION_MASK	= "clientAccountingInformationMask";

	/** List of command characters that are supported for the deregister command */
	public final static String			DISPATCH_TOKEN						= "dispatchToken";

	/** Property string for the action to be taken when deregister is called */
	public final static String			DEREGISTER_ACTION					= "deregisterAction";

	/** Controller value for Enabled = Not Set */
	public static final int				ENABLED_NOT_SET						= 0;

	/** Controller value for Enabled = Yes */
	public static final int				ENABLED_YES							= 1;

	/** Controller value for Enabled = No */
	public static final int				ENABLED_NO							= 2;

	/** Marker appended to a client id to indicate a client packet for multicast communications */
	public final static String			CLIENT_MARKER						= "multicastclient";

	/** Marker appended to a client id to indicate a server packet for multicast communications */
	public final static String			SERVER_MARKER						= "multicastserver";

	/** Lookup Key Settings (used to determine how the client connection is being acquired ) */

	/** Lookup Key Not Applicable */
	public static final int				LOOKUP_KEY_NO_MATCH					= 0;

	/** Lookup Key - Logical Name was specified or used  */
	public static final int				LOOKUP_KEY_LOGICAL_NAME				= 1;

	/** Lookup Key - Database 3-part Name was specified or used  */
	public static final int				LOOKUP_KEY_DB_THREE_PART			= 2;

	/** Lookup Key - Database Location string was specified or used  */
	public static final int				LOOKUP_KEY_DB_LOCATION				= 3;

	/** Parameter To indicate to the server the polling interval the client is using */
	public static final String			CLIENT_POLLING_INTERVAL				= "clientPollingInterval";

	/** Statement Key Settings */

	/** Lookup Key Hash */
	public static final int				STATEMENT_KEY_SQL_HASH				= 0;

	/** Lookup Key - Monitor ID */
	public static final int				STATEMENT_KEY_MONITORID				= 1;

	/** Lookup Key - Static ID */
	public static final int				STATEMENT_KEY_STATICID				= 2;

	/** Lookup Key - Keyless */
	public static final int				STATEMENT_KEY_KEYLESS				= 3;

	/** CMX HTTP Header - Client Version */
	public final static String			HTTP_HEADER_CMX_CLIENT_VERSION				= "CMX-Client-Version";       // Indicates Negotiated CMX Version with Client
	public final static String			HTTP_HEADER_CMX_CLIENT_PROCESSOR_VERSION	= "CMX-Client-Processor-Version";  // Indicates Client processor version - used for LOG messages.
	/**
	 * Holds the count of requests chained behind this one; absence or zero means none follow.
	 */
	public final static String			HTTP_HEADER_CMX_NUM_CHAINED_REQUESTS		= "CMX-Num-Chained-Requests";  	  // Indicates if chained requests, and if so how many follow

	/** LookupReply Constants (used to determine what actions the ControlDataSouce should take ) */
	/** Don't take any alternate action: */
	public static final int				LOOKUP_REPLY_NO_CHANGE				= 0;

	/** Retrieved Properties to specify when lookupreply recover retrieved the properties: */
	public static final int				LOOKUP_REPLY_RETRIEVED				= 1;

	/** Resend the descriptor to the Controller */
	public static final int				LOOKUP_REPLY_RESEND_DESCRIPTOR		= 2;

	/** Driver descriptor property keys used in Proposal for Descriptor (XML) */
	public static final String			DRIVER_ID_PROPKEY					= "driverId";
	public static final String			DRIVER_PROFILE_NAME_PROPKEY			= "driverProfileName";
	public static final String			DRIVER_PROFILE_VERSION_PROPKEY		= "driverProfileVersion";	

	/** Data source property keys used in Proposal for Descriptor (XML) */
	public static final String			DATASOURCE_ID_PROPKEY				= "dataSourceId";
	public static final String			DATASOURCE_PROFILE_NAME_PROPKEY		= "dataSourceProfileName";
	public static final String			DATASOURCE_PROFILE_VERSION_PROPKEY	= "dataSourceProfileVersion";	

	/** Driver descriptor property keys used in Proposal for Descriptor (XML) */
	public static final String			DRIVER_DESC_UUID_PROPKEY			= "driverDescriptorUUID";
	public static final String			DRIVER_DESC_CLIENT_IP_PROPKEY		= "driverDescriptorClientIP";
	public static final String			DRIVER_DESC_CLIENT_PRODUCT_INFO		= "driverDescriptorClientProductInformation";	
	public static final String			DRIVER_DESC_CLIENT_PROPERTY_SETTINGS = "driverDescriptorClientPropertySettings";

	/** Driver Profile Manager property keys used in Send for Initialization (XML) */
	public static final String			DRIVER_KIND_PROPKEY					= "driverKind";
	public static final String			DRIVER_NAME_PROPKEY					= "driverName";
	public static final String			DRIVER_MAJOR_VERSION_PROPKEY		= "driverMajorVersion";
	public static final String			DRIVER_MINOR_VERSION_PROPKEY		= "driverMinorVersion";
	public static final String			DRIVER_MICRO_VERSION_PROPKEY		= "driverMicroVersion";
	public static final String			DRIVER_BUILD_QUALIFIER_PROPKEY		= "driverBuildQualifier";
	public static final String			DRIVER_BUILD_CERTIFICATION			= "driverBuildCertification";

	/** Client Runtime property keys */
	public static final String			CMX_COMPONENT_NAME_PROPKEY			= "cmxComponentName";
	public static final String			CMX_MAJOR_VERSION_PROPKEY			= "cmxMajorVersion";
	public static final String			CMX_MINOR_VERSION_PROPKEY			= "cmxMinorVersion";
	public static final String			CMX_MICRO_VERSION_PROPKEY			= "cmxMicroVersion";	
	public static final String			CMX_BUILD_QUALIFIER_PROPKEY			= "cmxBuildQualifier";
	public static final String			CMX_BUILD_CERTIFICATION_PROPKEY		= "cmxBuildCertification";
	public static final String			CMX_SPEC_VERSION_PROPKEY			= "cmxSpecVersion";

	/** WAS  Environment property keys */
	public static final String			WAS_SERVER_NAME_PROPKEY				= "wasServerName";
	public static final String			WAS_SERVER_VERSION_PROPKEY			= "wasServerVersion";

	/** DS Descriptor property keys used in Proposal for Descriptor (XML) */
	public static final String			DS_DESC_PROFILE_NAME_PROPKEY			= "dsDescriptorProfileName";
	public static final String			DS_DESC_JDBC_DS_NAME_PROPKEY			= "dsDescriptorJDBCDSName";
	public static final String			DS_DESC_WAS_MAX_POOL_SZ_PROPKEY			= "dsDescriptorWASMaxPoolSize";
	public static final String			DS_DESC_WAS_CONNECTIONTIMEOUT_PROPKEY	= "dsDescriptorConnTimeout";
	public static final String			DS_DESC_WAS_JNDI_DS_NAME_PROPKEY		= "dsDescriptorWASJNDIDSName";
	public static final String			DS_DESC_DB_SERVER_PROPKEY				= "dsDescriptorDBServer";
	public static final String			DS_DESC_DB_PORT_PROPKEY					= "dsDescriptorDBPort";
	public static final String			DS_DESC_DB_NAME_PROPKEY					= "dsDescriptorDBName";
	public static final String			DS_DESC_CLIENT_PROPERTY_SETTINGS		= "dsDescriptorClientPropertySettings";

	/** Parameter To indicate to the server the purge policy of the Connection Pool */
	public static final String			WAS_PURGE_POLICY_PROPKEY			= "purgePolicy";

	/** Parameter To indicate what contents of the Connection Pool were to be purged */
	public static final String			WAS_PURGE_POOL_CONTENTS_PROPKEY		= "purgePoolContents";

	/** Parameter To indicate if the Connection Pool was paused */
	public static final String			WAS_PURGE_POOL_PAUSE_PROPKEY		= "pause";

	/** Parameter To indicate if the Connection Pool was resumed */
	public static final String			WAS_PURGE_POOL_RESUME_PROPKEY		= "resume";

}

/*
 * Integer codes for data pushed to or pulled from proxies, grouped by range: 100–300 for WebSphere
 * events, 400 for generic notices, 1000 and up for driver connection data, and 2000 and up for
 * driver statement statistics.
 */
package com.ibm.pdq.cmx.internal.wrappers;

public interface MessageTypes {

    // numbers near WebSphere
    public static final int WAS_DS_POST_INIT           = 100;
    /**
     * ProxiedConnection.pushData acts only on this code and stores the data in its transaction
     * bean. It ignores all other codes.
     */
    public static final int WAS_GET_CONNECTION         = 110;
    public static final int WAS_CLOSE_CONNECTION       = 111;
    public static final int WAS_LOCAL_TRAN_END         = 120;
    public static final int WAS_XA_TRAN_END            = 121;
    public static final int WAS_PRE_STMT_EXEC          = 130;
    public static final int WAS_POST_STMT_EXEC         = 131;
    public static final int WAS_RS_OPEN                = 140; 
    public static final int WAS_REG_INTEREST           = 200;
    public static final int WAS_FFDC_MSG               = 300;
    
    // numbers near generic
    public static final int NOTIFY_CON_LIMIT           = 400;
    
    // numbers near Driver (>= 1000)
    public static final int DRIVER_CON_PROPS           = 1000;
    
    // numbers near Driver stats (>= 2000)
    public static final int DRIVER_STMT_STATS          = 2000;
    
}

/*
 * Holds integer SQL error code constants and three arrays of codes whose names tie them to log
 * dumps. The class is abstract and package-private and has only static members, so it is never
 * instantiated and is read only from this package. The first array lists every named constant
 * declared here. The other two hold bare numeric codes, one list per server family as named, with
 * several codes, such as -301, -805 and -911, present in both. The class itself defines no lookup
 * over these arrays.
 */
package com.ibm.pdq.runtime.internal.trace;

abstract class SqlCode
{
    /**
     * The XA-related codes -4200, -4201 and -4203 come first; no constant here uses -4202.
     */
    public static final int invalidCommitOrRollbackUnderXA                  =-4200;
    
    public static final int invalidSetAutoCommitUnderXA                     =-4201;
    
    public static final int queuedXAError                                   =-4203;

    /**
     * The timeout group spans -4210 to -4213, but -4212 is declared further down as
     * sysplexIncorrectVersion, so a search by value must cover the whole class, not just this
     * block.
     */
    public static final int timeoutTransport                                =-4210;

    public static final int timeoutObject                                   =-4211;

    public static final int timeout                                         =-4213;   
    
    public static final int authorizationFailed                             =-4214;
    
    /**
     * Codes -4220 through -4228 run consecutively from here without gaps, across the serviceable
     * marker.
     */
    public static final int conversionError                                 =-4220;

    public static final int encryptionOrDecryptionError                     =-4221;

    public static final int connectionError                                 =-4222;

    public static final int initializationError                             =-4223; 


    public static final int resourceCleanupError                            =-4224;

    public static final int retrievalStorageError                           =-4225;

    public static final int customizationBindError                          =-4226;

    //---serviceable
    public static final int resetError                                      =-4227;

    public static final int internalError                                   =-4228; 

    /**
     * No constant uses -4229; the next values jump to the -4296 to -4299 range below.
     */
    public static final int invalidServerLicenseError                       =-4230;

    // DRDA protocol error (network solution, can't connect to database server)
    public static final int disconnectOpenSocketError                       =-4296;

    // common communication error (network solution, check client communication and server communication)
    public static final int communicationError                              =-4297;

    /**
     * databaseManagerError has no category note; at -4298 it sits between the two network-related
     * codes.
     */
    public static final int databaseManagerError                            =-4298;

    // DRDA protocol error (network solution, common basic protocol exception)
    public static final int drdaProtocolError                               =-4299;

    //--------- Resource Errors

    //---(User)  Feature not supported
    public static final int featureNotSupportedError                        =-4450;


    //---(User)  Unrecognized value
    public static final int unrecognizedValue                               =-4460;

    //---(User)  Resource has been closed
    public static final int resourceClosed                                  =-4470;

    //---(User)  Resource is in use
    public static final int resourceInUse                                   =-4471;

    //---(User)  Resource is unavailable
    public static final int resourceUnavailable                             =-4472;

    //---(User)  Resource is obsolete
    public static final int resourceObsolete                                =-4473;

    //---(User)  Resource cannot be modified
    public static final int resourceCannotChange                            =-4474;

    //---(User)  Resource is restricted
    public static final int resourceRestricted                              =-4475;

    //---(User)  Operation is not allowed
    public static final int operationNotAllowed                             =-4476;

    //---- connection issues

    //---(User)  Held cursor over an xa connection
    public static final int heldCursorOnXaConnection                        =-4496;

    //---(User)   Must rollback
    public static final int mustRollback                                    =-4497;

    //---(User)  reroute client because of transaction rollback
    public static final int clientReroute                                   =-4498;

    /**
     * Closes the -4496 to -4499 connection block, which runs without gaps.
     */
    public static final int disconnectError                                 =-4499;


    /**
     * Declared out of numeric order: -4212 falls inside the timeout range above but is grouped
     * here with the other sysplex code.
     */
    public static final int sysplexIncorrectVersion                         =-4212;

    /**
     * Apart from db2ConversionError, this is the only constant outside the -4200 to -4499 range.
     */
    public static final int ccSysplexClientReroute                          =-30108;

    /**
     * Sits at the boundary named in the note below; every other constant in this class is greater
     * than it.
     */
    public static final int db2ConversionError                              =-1000000;
    //---sqlcodes greater than -1000000 are jdbc driver specific
    
    public static final int jccErrorCodesToTriggerLogDump[]                =  
            {
               invalidCommitOrRollbackUnderXA,
               invalidSetAutoCommitUnderXA,
               queuedXAError,
               timeoutTransport,
               timeoutObject,
               timeout,
               authorizationFailed,
               conversionError,
               encryptionOrDecryptionError,
               connectionError,
               initializationError,
               resourceCleanupError,
               retrievalStorageError,
               customizationBindError,
               resetError,
               internalError,
               invalidServerLicenseError,
               disconnectOpenSocketError,
               communicationError,
               databaseManagerError,
               drdaProtocolError,

               featureNotSupportedError,
               unrecognizedValue,
               resourceClosed,
               resourceInUse,
               resourceUnavailable,
               resourceObsolete,
               resourceCannotChange,
               resourceRestricted,
               operationNotAllowed,

               heldCursorOnXaConnection,
               mustRollback,
               clientReroute,
               disconnectError,
                    
               sysplexIncorrectVersion,
               ccSysplexClientReroute,
               db2ConversionError,
            };

      
    /**
     * Plain literals without names, listed in ascending magnitude with each value once; none of
     * them matches a named constant above, since those lie in -4200 to -4499 or equal -30108 or
     * -1000000.
     */
    public static final int db2LuwErrorCodesToTriggerLogDump[]                =  
            {
                -171,
                -301,
                -302,
                -313,
                -351,
                -352,
                -365,
                -408,
                -417, 
                -418,
                -469,
                -670,
                -678,
                -713,
                -727,
                -789,
                -804,
                -805,
                -811,
                -818,
                -822,
                -874,
                -880,
                -905,
                -908,
                -911,
                -912,
                -913,
                -917,
                -1023,
                -1164,
                -1352,
                -1358,
                -1426,
                -20191,
                -30020,
                -30073
                }; 

    /**
     * Also ascending and without repeats, and it shares fifteen codes with the list above, for
     * example -301, -408 and -911, so such a code is present whichever of the two lists a caller
     * checks.
     */
    public static final int db2ZErrorCodesToTriggerLogDump[]                =  
            {
                -184,
                -301,
                -302,
                -303,
                -304,
                -305,
                -310,
                -311,
                -313,
                -314,
                -330,
                -331,
                -332,
                -333,
                -336,
                -351,
                -352,
                -363,
                -392,
                -398,
                -401,
                -402, 
                -404,
                -405,
                -406,
                -407,
                -408,
                -410,
                -413,
                -417, 
                -418,
                -433,
                -502,
                -507,
                -517,
                -518,
                -525,
                -533,
                -804,
                -805,
                -822,
                -911,
                -913,
                -917,
                -918,
                -924,
                -20107,
                -30000,
                -30002,
                -30020,
                -30021
            };
}

/*
 * Sends monitoring, registration and logging messages to a controller servlet over HTTP. Each call
 * opens its own HttpURLConnection to one fixed URL, built at construction from the controller URL,
 * an optional request-path property and a query string. Instances are shared through a static map
 * keyed by controller URL and handed out by getInstance. Most operations follow the same sequence:
 * build a Message through ControllerMessageHelper, open a connection with getHttpURLConnection,
 * write it with sendHttpCMXMessage, read the answer with receiveHttpCMXMessage, then optionally
 * disconnect. A connect-to-processor handshake in connectToProcessor records the negotiated
 * protocol level, which later messages use to choose their format or to skip sending entirely.
 */
package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.MonitorInterface;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.TransportPoolStatistics;
import com.ibm.pdq.cmx.impl.HttpControllerProcessorAS;
import com.ibm.pdq.cmx.internal.core.CoreProcessor;
import com.ibm.pdq.cmx.internal.core.HttpReply;
import com.ibm.pdq.cmx.internal.core.HttpRequest;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ControllerAgent implemented over HTTP. No connection is held between calls; the instance keeps
 * only the target URL, an optional proxy and the last negotiated protocol level.
 */
public class HttpControllerAgentImpl implements ControllerAgent
{
    /**
     * Every trace call below is guarded by isLoggable, so the often long message strings are only
     * built when that level is enabled.
     */
    private static Logger logger__ = Log.getCMXClientLogger();

    /**
     * Builds the connect-to-processor request, parses its reply into a version number, and checks
     * replies whose processor name is "CMXCoreProcessor" for errors reported by the controller.
     */
    private CoreProcessor coreProcessor_ = new CoreProcessor();

    /**
     * Static, so all agents share it; getInstance synchronizes on the map itself. The map is
     * private and only getInstance touches it, so entries are added or replaced but not removed.
     */
    private static Map<String,HttpControllerAgentImpl> pool__ = new HashMap<String,HttpControllerAgentImpl>();
     
    /**
     * Stays null when controllerURL is null or the built string is malformed. Most network methods
     * then do nothing; the monitored data source register and deregister calls throw through
     * checkPreconditions, and isConnected and sendClearServerCache return false.
     */
    private URL servletURL_ = null;

    /**
     * Used by getHttpURLConnection for every CMX message. sendClearServerCache opens its
     * connection without it.
     */
    private Proxy proxy_ = null;

    // when set, each http connection is disconnected after use
    private static boolean bDisconnectHttpURLConnection__ = Boolean
            .valueOf(DataProperties.getProperty("pdq.cmx.http.disconnect"));

    // set after negotiating with the controller
    private int negotiatedControllerProtocol_ = -1;

    /**
     * Generic constructor
     */
    public HttpControllerAgentImpl(String controllerURL, String queryString)
    {
        // The ENTRY trace dumps both arguments through deepToString, which also handles null
        // values.
        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, this, "<init>", "ENTRY " + Arrays.deepToString(new Object[]{controllerURL, queryString}));
        }

        // Only parses the URL and proxy settings; no network traffic happens until a message is
        // sent.
        initializeFixedAddress(controllerURL, queryString);
    }

    private void initializeFixedAddress(String controllerURL, String queryString)
    {
        String urlString = null;
        // A null controllerURL leaves urlString null instead of building a string from it.
        if (controllerURL != null)
        {
            urlString = createURLString(controllerURL, queryString);
        }

        try
        {
            // A failure here is only logged, so the constructor still succeeds and the agent is
            // left with a null servletURL_.
            servletURL_ = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            DataLogger.lowImpactLogger(logger__, this, "initializeFixedAddress", "Invalid controllerURL: '" + urlString + "'", e);
        }

        // Http Messaging proxy
        if (DataProperties.getProperty("pdq.cmx.http.proxyURL") != null)
        {
            // getAddress returns null for a non-numeric port. In that case no proxy is set and
            // connections go direct, with only the logged warning to show it.
            InetSocketAddress addr = getAddress(DataProperties.getProperty("pdq.cmx.http.proxyURL"));
            if (addr != null)
            {
                proxy_ = new Proxy(Proxy.Type.HTTP, addr);
            }
        }
    }

    /**
     * Splits at the last colon; the port defaults to 80. Example: "h:3128" gives host "h" and port
     * 3128, while "h" has no colon, so lastIndexOf returns -1 and the port stays 80.
     */
    private InetSocketAddress getAddress(String proxyURL)
    {
        // scan port, if port not specified, use default port 80
        try
        {
            String serverName = proxyURL;
            int port = 80;

            // Only an index above 0 counts as a separator. A colon in first position leaves the
            // whole string as the host name, with port 80.
            int portIndex = proxyURL.lastIndexOf(':');
            if (portIndex > 0)
            {
                serverName = proxyURL.substring(0, portIndex);
                // Only the port part is trimmed, so "h: 3128" parses, but a port of " x" raises
                // NumberFormatException, which the catch below turns into a null result.
                port = Integer.valueOf(proxyURL.substring(portIndex + 1).trim());
            }

            return new InetSocketAddress(serverName, port);
        }
        catch (NumberFormatException ex)
        {
            DataLogger.lowImpactLogger(logger__, this, "getAddress", "Invalid number format when parsing proxyURL: '" + proxyURL + "'", ex);
        }

        return null;
    }

    /**
     * Return a instance of HttpControllerAgentImpl.
     * @param controllerURL specifies the servlet of the controller
     * @param queryString is the query string at access time
     * @param isCalledFromValidator indicates that this agent is created to validate the controller server
     *        when we actually register datasource we will create agent object
     */
    public static HttpControllerAgentImpl getInstance(String controllerURL, String queryString, boolean isCalledFromValidator)
    {
        // Holding the pool lock for the whole check-create-put sequence means two threads asking
        // for the same URL cannot both create and register an agent.
        synchronized (pool__)
        {
            // check to see if it already exists (the pool is keyed by the URL alone, so it has no agent for a query)
            if (queryString == null && pool__.containsKey(controllerURL))
            {
                // The cache is only consulted when queryString is null, because the key ignores
                // the query. A call with a query string always builds a new agent.
                return pool__.get(controllerURL);
            }

            // must be the first registration of this controller agent,
            // create the agent
            HttpControllerAgentImpl instance = new HttpControllerAgentImpl(controllerURL, queryString);

            // if not called from controller validator
            if (!isCalledFromValidator)
            {
                // HashMap.put replaces any earlier agent for the same URL. For example, a call
                // with a query string replaces a pooled agent built without one, and later
                // null-query lookups return the new agent.
                pool__.put(controllerURL, instance);
                // start the driver registration task
                ControlDriver.getInstance().initializeRegisterDriverTask();
            }
            // Validator agents are returned unpooled, so each validation call gets a fresh agent
            // with protocol level -1.
            return instance;
        }
    }

    /**
     * Builds controllerURL, then the optional request path, then "?" and the query. Example:
     * controllerURL C, requestPath "ctl" and query "a=1" give C + "/ctl?a=1"; a requestPath of
     * "/ctl" is appended without adding another slash.
     */
    private String createURLString(String controllerURL, String queryString)
    {
        StringBuilder sb = new StringBuilder();
        String requestPath = null;

        sb.append(controllerURL);

        // check pdq.cmx.http.requestPath
        requestPath = DataProperties.getProperty("pdq.cmx.http.requestPath");
        // When the property is absent, the controller URL is used as the full servlet path.
        if (requestPath != null)
        {
            // create complete url path
            if (!requestPath.startsWith("/"))
            {
                sb.append("/");
            }
            sb.append(requestPath);
        }

        if (queryString != null)
        {
            // queryString is appended as given, with no encoding.
            sb.append("?" + queryString);
        }

        return sb.toString();
    }

    public void getControllerInfo(StringBuilder sb)
    {
        // isConnected performs a real connection and handshake, so this diagnostic call does
        // network I/O and may update the negotiated protocol level.
        sb.append("  Http Controller Agent Connection URL: " + servletURL_ + "\n" + "  Http Controller Agent Connection Active: " + isConnected() + "\n");
    }

    /**
     * Synchronized on this agent. It does not perform the handshake first: it relies on
     * servletURL_ alone and sends straight to the servlet, and any I/O or controller error
     * propagates to the caller.
     */
    public synchronized void lookupOverNetwork(ControlDataSourceImpl cds) throws Exception
    {
        // After sending request, we are waiting for reply from controller server.
        // There is no reconnect during reply processing.
        Message reply = null;
        HttpURLConnection httpURLConnection = null;
        if (servletURL_ != null)
        {
            ControllerMessageHelper helper = null;
            Message request = null;

            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logConnectedComponents(logger__, this, "lookupOverNetwork", "Sending remote property lookup request to " + servletURL_ + " for " + cds.getLogicalName() + ", " + cds.getMonitoredServerName() + ", " + cds.getMonitoredPortNumber() + ", " + cds.getMonitoredDatabaseName() + ", "
                        + cds.getMonitoredLocationName());
            }

            helper = ControllerMessageHelper.getInstance();

            // The final argument 9 is the same number the connection advertises in its
            // CMX-Client-Processor-Version header.
            request = helper.createLookupRequest(cds.getLogicalName(), cds.getMonitoredServerName(), cds.getMonitoredServerHostname(), cds.getMonitoredPortNumber(), cds.getMonitoredDatabaseName(),
                    cds.getMonitoredLocationName(), 9);

            httpURLConnection = getHttpURLConnection(1);

            // Request type 1 with the stream closed sends a complete single-message body, so the
            // following receive parses a real reply.
            sendHttpCMXMessage(httpURLConnection, request, (byte) 1, true);

            // The reply comes back as a parsed Message. Errors flagged by the core processor are
            // thrown inside receiveHttpCMXMessage, before parseLookupReply runs.
            reply = receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);

            // Copies the looked-up properties from the reply into cds, which the caller then
            // holds.
            helper.parseLookupReply(reply, cds);
            disconnectHttpURLConnection(httpURLConnection);

            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logControlDataSource(logger__, this, "lookupOverNetwork", cds);
                DataLogger.exit(logger__, this, "lookupOverNetwork", cds);
            }
        }
    }

    /**
     * A full probe: it opens a connection and runs the connect-to-processor handshake, which also
     * refreshes negotiatedControllerProtocol_ on success. Any exception, including the one
     * checkPreconditions throws for a null connection, maps to false.
     */
    public boolean isConnected()
    {
        try
        {
            HttpURLConnection httpURLConnection = connectUsingFixedAddressWithCurrentThread();
            checkPreconditions(httpURLConnection);
            disconnectHttpURLConnection(httpURLConnection);
        }
        catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Nothing to release, because each operation opens its own connection and ends it itself.
     */
    public void close() throws Exception
    {
        // no-op, just to keep consistent with the interface signature
    }

    /**
     * Uses two connections. The first carries only the handshake, which proves the controller
     * answers and sets the protocol level; the second carries the deregister request itself.
     */
    public void deregisterMonitorDataSource(String logicalName, String monitoredDatabaseServerName, int monitoredDatabaseServerPort, String monitoredDatabaseName, String locationName, int deregisterAction) throws Exception
    {
        // After sending request, we are waiting for reply from controller server.
        // There is no reconnect during reply processing.
        Message request = null;
        HttpURLConnection httpURLConnection = null;

        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, this, "deregisterMonitorDataSource", "ENTRY " + Arrays.deepToString(new Object[]{logicalName, monitoredDatabaseServerName, monitoredDatabaseServerPort, monitoredDatabaseName, locationName}));
        }

        //
        // If connection failed, throw.
        // Removing datasources and deregistering them from Backend ONLY works when Protocol is established.
        //
        httpURLConnection = connectToControllerUsingCurrentThread();
        // Turns a null connection, the only failure signal createConnection gives, into a thrown
        // exception, so no deregister is sent to an unreachable or incompatible controller.
        checkPreconditions(httpURLConnection);

        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logConnectedComponents(logger__, this, "deregisterMonitorDataSource", "Sending deregister monitor datasource request");
        }

        // The port travels as a string, built by concatenating it with "". The resolved host name
        // is sent next to the name the caller supplied.
        request = helper.createDeregisterRequest(logicalName, monitoredDatabaseServerName, Configuration.resolveHostname(monitoredDatabaseServerName), monitoredDatabaseServerPort + "", monitoredDatabaseName,
                locationName, deregisterAction, 9);

        // A new connection is needed because the handshake connection's request and reply have
        // already been fully used.
        httpURLConnection = getHttpURLConnection(1);
        sendHttpCMXMessage(httpURLConnection, request, (byte) 1, true);
        // The reply is parsed only to surface controller errors as exceptions; its content is
        // discarded.
        receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);
        disconnectHttpURLConnection(httpURLConnection);
    }

    /**
     * Disconnect the http connection when pdq.cmx.http.disconnect is set.
     */
    private void disconnectHttpURLConnection(HttpURLConnection httpURLConnection)
    {
        // Boolean.valueOf returns false for a missing property, so by default connections are not
        // disconnected and HttpURLConnection may reuse the socket for later requests.
        if (bDisconnectHttpURLConnection__)
        {
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Sends the connect-to-processor request and parses the version number the controller replies
     * with. Every exception is swallowed and traced only at FINEST, and the method returns -1, so
     * callers cannot tell an I/O failure from an incompatible controller.
     */
    private int connectToProcessor(HttpURLConnection httpURLConnection, Processor processor)
    {
        Message request = null;
        Message reply = null;

        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, this, "connectToProcessor", "ENTRY " + Arrays.deepToString(new Object[]{processor}));
        }

        int connectedVersion = -1;

        try
        {
            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logConnectedComponents(logger__, this, "connectToProcessor", "Sending connect to processor request");
            }

            request = coreProcessor_.createConnectToProcessorRequest(processor);
            // A null connection makes sendHttpCMXMessage throw IOException, which the catch below
            // turns into -1.
            sendHttpCMXMessage(httpURLConnection, request, (byte) 1, true);

            reply = receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);
            connectedVersion = coreProcessor_.parseConnectReply(reply);

            // Only reached after a successful parse, so a failed probe leaves the previously
            // negotiated level in place rather than resetting it to -1.
            negotiatedControllerProtocol_ = connectedVersion;
        }
        catch (Exception e)
        {
            if (logger__.isLoggable(Level.FINEST))
            {
                DataLogger.logTrappedException(logger__, this, "connectToProcessor", e, null);
            }
        }

        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.exit(logger__, this, "connectToProcessor", connectedVersion);
        }

        return connectedVersion;
    }

    /**
     * Returns a connection whose handshake has succeeded, or null. Null covers three cases:
     * servletURL_ is null, the socket could not connect, or the handshake failed.
     */
    private HttpURLConnection createConnection()
    {
        HttpURLConnection httpURLConnection = null;

        int negotiatedLevel = -1;

        try
        {
            // Returns null without throwing when servletURL_ is null; the handshake below then
            // fails on the null connection and this method returns null.
            httpURLConnection = getHttpURLConnection(1);
        }
        catch (IOException ioe)
        {
            if (logger__.isLoggable(Level.INFO))
            {
                DataLogger.lowImpactLogger(logger__, this, "createConnection", "WARNING: Failed to establish a socket connection to controller server at " + servletURL_, ioe);
            }
            return null;
        }

        if (negotiatedLevel == -1)
        {
            // First check that the controller is running at this address
            negotiatedLevel = connectToProcessor(httpURLConnection, new HttpControllerProcessorAS());
            if (negotiatedLevel == -1)
            {
                if (logger__.isLoggable(Level.INFO))
                {
                    DataLogger.lowImpactLogger(logger__, this, "createConnection", "WARNING: Incompatible controller server version.  Did not successfully connect to a compatible controller server at " + servletURL_, null);
                }
                return null;
            }
            if (logger__.isLoggable(Level.CONFIG))
            {
                DataLogger.logConfigHighVis(logger__, this, "createConnection", "Successfully connected to a controller server at " + servletURL_, false);
            }
        }
        // The returned connection has already used its request and reply streams for the
        // handshake, so callers open a new connection for their actual message.
        return httpURLConnection;
    }

    private HttpURLConnection connectUsingFixedAddressWithCurrentThread()
    {
        if (logger__.isLoggable(Level.FINE))
        {
            DataLogger.logConnectedComponents(logger__, this, "connectUsingFixedAddressWithCurrentThread", "Attempting to connect to a controller server using " + servletURL_);
        }

        // Runs the handshake on the calling thread, so callers block for up to the connect and
        // reply timeouts.
        return createConnection();
    }

    private HttpURLConnection connectToControllerUsingCurrentThread() throws Exception
    {
        // Declared to throw, but the wrapped call reports failure only by returning null.
        return connectUsingFixedAddressWithCurrentThread();
    }

    /**
     * Throw an exception if a pre-condition is not met. Assumes that if httpURLConnection == null then can't connect.
     */
    private void checkPreconditions(HttpURLConnection httpURLConnection) throws Exception
    {
        // The exception carries a localized "unable to connect" text plus the servlet URL, so the
        // log shows which controller failed.
        if (httpURLConnection == null)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_MONITOR_UNABLE_TO_CONNECT_TO_CONTOLLER") + " (" + servletURL_ + ")", null,
                    11242);
        }
    }

    /**
     * Follows the same two-connection pattern as deregisterMonitorDataSource. A successful
     * handshake is required before the register request is built and sent, and any controller
     * error in the reply is thrown to the caller.
     */
    public void registerMonitorDataSource(String logicalName, String monitoredDatabaseServerName, String[] knownDatabaseHostNamesAndIPs, int monitoredDatabaseServerPort, String monitoredDatabaseName,
            String[] monitorServer, int monitorPort, int monitorEnabled, int monitorLevel, int monitorCollectionInterval, boolean monitorIdRequired, int[] supportedKeyTypes, String[] clientInfoMasks,
            String locationName, int dispatchToken) throws Exception
    {
        HttpURLConnection httpURLConnection = null;
        Message request = null;

        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(
                    logger__,
                    this,
                    "registerMonitorDataSource",
                    "ENTRY "
                            + Arrays.deepToString(new Object[]{logicalName, monitoredDatabaseServerName, knownDatabaseHostNamesAndIPs, monitoredDatabaseServerPort, monitoredDatabaseName, monitorServer, monitorPort,
                                    monitorEnabled, monitorLevel, monitorCollectionInterval, monitorIdRequired, supportedKeyTypes, clientInfoMasks, locationName}));
        }

        // If connection failed, throw.  Registering datasources with Backend ONLY works when Protocol is established.
        httpURLConnection = connectToControllerUsingCurrentThread();
        // Throws before the request is built, so an unreachable controller costs no message
        // construction.
        checkPreconditions(httpURLConnection);

        if (logger__.isLoggable(Level.FINE))
        {
            DataLogger.logConnectedComponents(logger__, this, "registerMonitorDataSource", "Sending register monitor datasource request");
        }

        // The port goes as a string, and both the given server name and its resolved host name are
        // included. The trailing 9 matches the processor version header.
        request = helper.createRegisterRequest(logicalName, monitoredDatabaseServerName, Configuration.resolveHostname(monitoredDatabaseServerName), knownDatabaseHostNamesAndIPs, monitoredDatabaseServerPort
                + "", monitoredDatabaseName, monitorServer, monitorPort, monitorEnabled, monitorLevel, monitorCollectionInterval, monitorIdRequired, supportedKeyTypes, clientInfoMasks, locationName,
                dispatchToken, 9);

        // A separate connection for the register message, because the handshake connection is
        // already spent.
        httpURLConnection = getHttpURLConnection(1);

        sendHttpCMXMessage(httpURLConnection, request, (byte) 1, true);
        receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);
        disconnectHttpURLConnection(httpURLConnection);
    }

    private void setHttpURLConnectionOptions(HttpURLConnection httpURLConnection, int nRequests)
    {
        try
        {
            // A ProtocolException is only logged and setup continues; the remaining options are
            // still applied.
            httpURLConnection.setRequestMethod("POST");
        }
        catch (ProtocolException e)
        {
            DataLogger.lowImpactLogger(logger__, this, "setHttpURLConnectionOptions", "error calling setRequestMethod with method POST", e);
        }

        // Required before getOutputStream can be used to write the message body.
        httpURLConnection.setDoOutput(true);
        // Both timeouts come from shared Constants, so a controller that stops responding raises a
        // timeout exception instead of hanging the calling thread forever.
        httpURLConnection.setConnectTimeout(com.ibm.pdq.cmx.internal.core.Constants.SOCKET_CONNECT_TIMEOUT);
        httpURLConnection.setReadTimeout(com.ibm.pdq.cmx.internal.core.Constants.REPLY_TIMEOUT);

        // Caching is turned off so every message reaches the controller.
        httpURLConnection.setUseCaches(false);

        // These headers must be set before connect, which getHttpURLConnection calls right after
        // this method; setting request properties on a connected HttpURLConnection throws
        // IllegalStateException.
        httpURLConnection.setRequestProperty("Content-Type", "application/vnd-cmx+jason");
        httpURLConnection.setRequestProperty("CMX-Client-Version", "3.300.29");
        httpURLConnection.setRequestProperty("CMX-Client-Processor-Version", Integer.toString(9));
        // Carries the number of messages written into one body. For example,
        // sendAndReceiveChainedMessages with three requests sends 3, and every single-message
        // caller passes 1.
        httpURLConnection.setRequestProperty("CMX-Num-Chained-Requests", Integer.toString(nRequests));
    }

    /**
     * Wraps connect in a PrivilegedExceptionAction so that, under a security manager,
     * AccessController.doPrivileged checks the socket permission against this code's protection
     * domain rather than that of every caller on the stack.
     */
    private PrivilegedExceptionAction<Object> doPrivilegedConnect(final HttpURLConnection httpURLConnection)
    {
        PrivilegedExceptionAction<Object> ret = new PrivilegedExceptionAction<Object>()
        {
            public Object run() throws IOException
            {
                httpURLConnection.connect();
                return null;
            }
        };
        return ret;
    }

    /**
     * Opens, configures and connects a new connection for nRequests chained messages. It returns
     * null when servletURL_ is null, which leaves the null checks to the send and receive methods.
     */
    private HttpURLConnection getHttpURLConnection(int nRequests) throws IOException
    {
        HttpURLConnection httpURLConnection = null;
        if (servletURL_ != null)
        {
            if (proxy_ != null)
            {
                // Routes through the HTTP proxy built from pdq.cmx.http.proxyURL when one was
                // parsed.
                httpURLConnection = (HttpURLConnection) servletURL_.openConnection(proxy_);
            }
            else
            {
                httpURLConnection = (HttpURLConnection) servletURL_.openConnection();
            }

            // Options are applied before the connect below, because request properties cannot be
            // changed once connected.
            setHttpURLConnectionOptions(httpURLConnection, nRequests);

            try
            {
                AccessController.doPrivileged(doPrivilegedConnect(httpURLConnection));
            }
            catch (PrivilegedActionException e)
            {
                DataLogger.lowImpactLogger(logger__, this, "getHttpURLConnection", "WARNING: Failed to establish a socket connection to controller server at " + servletURL_, e);
                // PrivilegedActionException wraps the real IOException; only the cause's message
                // is carried into the new IOException, and a missing cause gives a null message.
                throw new IOException(e.getCause() == null ? null : e.getCause().getMessage());
            }
        }
        return httpURLConnection;
    }

    @SuppressWarnings("unused")
    private void getHttpReplyBytes(HttpURLConnection httpURLConnection) throws Exception
    {
        InputStream inputStream = httpURLConnection.getInputStream();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int bytesRead = 0;
        while ((bytesRead = inputStream.read(buffer)) != -1)
        {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }

        inputStream.close();
        byteArrayOutputStream.close();
    }

    @SuppressWarnings("unused")
    private void getHttpReplyString(HttpURLConnection httpURLConnection) throws Exception
    {
        BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = rd.readLine()) != null)
        {
            sb.append(line + '\n');
        }

        rd.close();
    }

    /**
     * @param bCloseOutputStream if chained messaging should be disabled
     * @throws IOException 
     */
    private void sendHttpCMXMessage(HttpURLConnection httpURLConnection, Message message, byte requestType, boolean bCloseOutputStream) throws IOException
    {
        OutputStream outputStream = null;
        HttpRequest httpRequest = null;

        if (httpURLConnection == null)
        {
            // Turns a failed or skipped connection setup into an IOException instead of a
            // NullPointerException.
            throw new IOException("Http connection is null");
        }

        // Each call on the same connection works on the same request body, which is what lets
        // chained messages be written one after another.
        outputStream = httpURLConnection.getOutputStream();
        httpRequest = new HttpRequest(outputStream);
        // Writes the message together with its request type, which also decides later whether
        // receiveHttpCMXMessage parses a reply.
        httpRequest.flushMessage(message, requestType);
        if (bCloseOutputStream)
        {
            // Closing the stream ends the single-message request; the request is then sent when
            // the reply stream is opened.
            outputStream.close();
        }

        if (logger__.isLoggable(Level.FINEST))
        {
            DataLogger.logMonitorBuffer(logger__, this, "sendHttpCMXMessage", "Chaining " + (bCloseOutputStream ? "off" : "on") + ", payload(UTF-8): ", message);
        }
    }

    /**
     * @param bCloseInputStream if chained messaging should be disabled
     * @throws IOException 
     */
    private Message receiveHttpCMXMessage(HttpURLConnection httpURLConnection, byte requestType, boolean bCloseInputStream) throws Exception
    {
        Message reply = null;

        if (httpURLConnection == null)
        {
            throw new IOException("Http connection is null");
        }

        // for request type 3 the reply stream is only opened and closed, no reply is parsed
        if (requestType == 3)
        {
            // Opening the input stream forces the request to be sent even though the body is not
            // read, and HttpURLConnection throws IOException here for HTTP error codes of 400 and
            // above.
            InputStream inputStream = httpURLConnection.getInputStream();
            if (bCloseInputStream && inputStream != null)
            {
                inputStream.close();
            }
        }
        else
        {
            // In chained mode this is called once per reply on the same connection, so each
            // HttpReply parse must consume exactly one reply from the shared stream.
            InputStream inputStream = httpURLConnection.getInputStream();

            HttpReply httpReply = new HttpReply(inputStream);
            reply = httpReply.parseReply();

            // check for controller server exception
            if (reply.getProcessorName().equals("CMXCoreProcessor"))
            {
                coreProcessor_.checkForError(reply);
            }

            if (bCloseInputStream)
            {
                // Left open in chained mode so the next call can read the following reply; the
                // chaining caller closes the stream itself after the last one.
                inputStream.close();
            }

            if (logger__.isLoggable(Level.FINEST))
            {
                DataLogger.logMonitorBuffer(logger__, this, "receiveHttpCMXMessage", "Chaining " + (bCloseInputStream ? "off" : "on") + ", payload(UTF-8): ", reply);
            }
        }

        return reply;
    }

    /**
     * Skipped entirely when servletURL_ is null. Otherwise it sends one register-driver message
     * and parses the reply against the protocol level negotiated so far, which is -1 if no
     * handshake has succeeded on this agent.
     */
    public void registerDriverOverNetwork(Map<String, Object> driverDescriptorMap, String driverId, String driverProfileName, long driverProfileVersion) throws Exception
    {
        // After sending request, we are waiting for reply from controller server.
        // There is no reconnect during reply processing.
        Message reply = null;
        HttpURLConnection httpURLConnection = null;

        if (servletURL_ != null)
        {
            ControllerMessageHelper helper = null;
            Message request = null;

            if (logger__.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder();
                // With a descriptor map the trace shows the descriptor UUID and client IP entries;
                // without one it falls back to the driver id and profile name.
                if (driverDescriptorMap != null)
                {
                    String[] clientIPAddresses = null;
                    sb.append("[");
                    sb.append(driverDescriptorMap.get("driverDescriptorUUID"));

                    // The client IP entry is expected to be a String array; when absent, only the
                    // UUID is logged.
                    clientIPAddresses = (String[]) driverDescriptorMap.get("driverDescriptorClientIP");
                    if (clientIPAddresses != null)
                    {
                        for (String clientIPAddress : clientIPAddresses)
                        {
                            sb.append(", ");
                            sb.append(clientIPAddress);
                        }
                    }
                    sb.append("]");
                }
                else
                {
                    sb.append("[");
                    sb.append(driverId);
                    sb.append(", ");
                    sb.append(driverProfileName);
                    sb.append("]");
                }

                DataLogger
                        .logConnectedComponents(
                                logger__,
                                this,
                                "registerDriverOverNetwork",
                                "Sending remote property lookup request to " + servletURL_ + " for " + sb);
            }

            helper = ControllerMessageHelper.getInstance();
            // The trailing 9 matches the processor version header sent on the connection.
            request = helper.createRegisterDriverRequest(driverDescriptorMap, driverId, driverProfileName, driverProfileVersion, 9);
            httpURLConnection = getHttpURLConnection(1);

            sendHttpCMXMessage(httpURLConnection, request, (byte) 1, true);
            reply = receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);

            // reply value is not used
            helper.parseRegisterDriverReply(reply, negotiatedControllerProtocol_);
            // Reached only when sending and parsing succeed; exceptions propagate to the caller.
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Sends one deregister-driver message. The reply is parsed only so that controller-side errors
     * are thrown; nothing from it is kept.
     */
    public void sendDeregisterDriver(String driverId) throws Exception
    {
        HttpURLConnection httpURLConnection = null;

        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (servletURL_ != null)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger
                        .logConnectedComponents(logger__, this, "sendDeregisterDriver", "Sending deregister driver to " + servletURL_ + " for " + driverId);
            }

            Message message = helper.createDeregisterDriverRequest(driverId);
            httpURLConnection = getHttpURLConnection(1);

            sendHttpCMXMessage(httpURLConnection, message, (byte) 1, true);
            // Request type 1 makes the reply be parsed and core-processor errors be thrown,
            // although the message content is not used.
            receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Same shape as sendDeregisterDriver, keyed by data source id instead of driver id.
     */
    public void sendDeregisterDataSource(String dataSourceId) throws Exception
    {
        // After sending request, we are waiting for reply from controller server.
        // There is no reconnect during reply processing.
        HttpURLConnection httpURLConnection = null;

        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (servletURL_ != null)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logConnectedComponents(logger__, this, "sendDeregisterDataSource", "Sending deregister datasource to " + servletURL_ + " for " + dataSourceId);
            }

            Message message = helper.createDeregisterDataSourceRequest(dataSourceId);
            httpURLConnection = getHttpURLConnection(1);

            sendHttpCMXMessage(httpURLConnection, message, (byte) 1, true);
            // Parsed only to surface controller errors; the returned Message is discarded.
            receiveHttpCMXMessage(httpURLConnection, (byte) 1, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Unlike the CMX messages, this sends a plain request: no POST, no CMX headers and no proxy.
     * Success means HTTP status 200, and with a null servletURL_ the code stays -1, giving false.
     */
    public boolean sendClearServerCache() throws Exception
    {
        // After sending request, we are waiting for reply from controller server.
        // There is no reconnect during reply processing.
        HttpURLConnection httpURLConnection = null;
        int responseCode = -1;

        if (servletURL_ != null)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logConnectedComponents(logger__, this, "sendClearServerCache", "Sending clear server cache request " + servletURL_);
            }

            // Opened directly rather than through getHttpURLConnection, so none of the CMX options
            // or the proxy apply.
            httpURLConnection = (HttpURLConnection) servletURL_.openConnection();

            httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpURLConnection.setConnectTimeout(com.ibm.pdq.cmx.internal.core.Constants.SOCKET_CONNECT_TIMEOUT);
            httpURLConnection.setReadTimeout(com.ibm.pdq.cmx.internal.core.Constants.REPLY_TIMEOUT);

            // Connects inside a privileged block, the same way getHttpURLConnection does.
            doConnectForSendClearServerCache(httpURLConnection);

            // Reading the response code sends the request and waits for the status line, bounded
            // by the read timeout set above.
            responseCode = httpURLConnection.getResponseCode();

            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logConnectedComponents(logger__, this, "sendClearServerCache", "Received http response code " + responseCode);
            }
        }

        // Only exactly 200 counts; for example 204 or a redirect status returns false.
        if (responseCode == 200)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Connection failures are rethrown as IOException carrying only the cause's message, matching
     * getHttpURLConnection.
     */
    private void doConnectForSendClearServerCache(final HttpURLConnection httpURLConnection) throws IOException
    {
        try
        {
            AccessController.doPrivileged(doPrivilegedConnect(httpURLConnection));
        }
        catch (PrivilegedActionException e)
        {
            DataLogger.lowImpactLogger(logger__, this, "doConnectForSendClearServerCache", "WARNING: Failed to establish a socket connection using " + servletURL_, e);
            throw new IOException(e.getCause() == null ? null : e.getCause().getMessage());
        }
    }

    /**
     * Sends every request in one HTTP body and reads the replies back in the same order. The
     * header announces requestList.size() messages, each message is written without closing the
     * stream, and the stream is closed once. Each reply is then parsed and dispatched by the
     * message type string of the request at the same position.
     */
    public void sendAndReceiveChainedMessages(ArrayList<ControlDriver.RequestInfo> requestList) throws Exception
    {
        Message reply = null;
        HttpURLConnection httpURLConnection = null;

        ControllerMessageHelper helper = null;

        if (servletURL_ != null)
        {
            helper = ControllerMessageHelper.getInstance();

            if (logger__.isLoggable(Level.FINE))
            {
                DataLogger.logConnectedComponents(logger__, this, "sendAndReceiveChainedMessages", "Sending chained registration requests" + " to " + servletURL_);
            }

            // The chain length is fixed in the header before any message is written, so the list
            // must not change during the call.
            httpURLConnection = getHttpURLConnection(requestList.size());

            for (ControlDriver.RequestInfo requestInfo : requestList)
            {
                // false keeps the request body open so the next message is appended to it.
                sendHttpCMXMessage(httpURLConnection, requestInfo.getMessage(), (byte) 1, false);
            }

            // closing the output stream completes the chained request
            httpURLConnection.getOutputStream().close();

            for (ControlDriver.RequestInfo requestInfo : requestList)
            {
                // Replies are matched to requests by position only. A reply whose type matches
                // none of the branches below is still read, which keeps later replies aligned.
                reply = receiveHttpCMXMessage(httpURLConnection, (byte) 1, false);

                if (requestInfo.getMessageType().equals("4"))
                {
                    helper.parseRegisterDriverReply(reply, negotiatedControllerProtocol_);
                }
                else if (requestInfo.getMessageType().equals("5"))
                {
                    // The reply is parsed under the logical database name that the request
                    // carried.
                    helper.parseLookupDatabaseReply(requestInfo.getLogicalDatabaseName(), reply, negotiatedControllerProtocol_);
                }
                else if (requestInfo.getMessageType().equals("6"))
                {
                    ControlDataSourceImpl cds = requestInfo.getCDS();
                    helper.parseRegisterDataSourceReply(reply, cds, negotiatedControllerProtocol_);

                    // The CMX properties step runs only when the negotiated level is at least 9,
                    // so it is skipped while the level is still -1 from no handshake.
                    if (negotiatedControllerProtocol_ >= 9)
                    {
                        helper.processCMXProperties(cds);
                    }
                }
                else if (requestInfo.getMessageType().equals("1"))
                {
                    ControlDataSourceImpl cds = requestInfo.getCDS();
                    helper.parseLookupReply(reply, cds);
                    // Marks the data source as having completed its first lookup after its
                    // properties are filled in.
                    cds.initialLookupOccurred();
                }
            }

            // Closes the shared reply stream once, after every reply has been read. For an empty
            // list, nothing is written, but the streams are still opened and closed.
            httpURLConnection.getInputStream().close();
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Sent only while the negotiated level is below 6, which includes -1 before any successful
     * handshake. logPushDownApplication covers levels 6 and above, so the two are exclusive.
     */
    public void logLookup(String clientUUID, String driverId, String originalDriverProfileName, String originalDriverProfileVersion, String newDriverProfileName, String newDriverProfileVersion,
            String[] datasourceIds, String[] originalDataSourceProfileNames, String[] originalDataSourceProfileVersions, String[] newDataSourceProfileNames, String[] newDataSourceProfileVersions)
            throws Exception
    {
        HttpURLConnection httpURLConnection = null;
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (servletURL_ != null && negotiatedControllerProtocol_ < 6)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(clientUUID);
                sb.append(", ");
                sb.append(driverId);
                sb.append(", ");
                sb.append(originalDriverProfileName);
                sb.append(", ");
                sb.append(originalDriverProfileVersion);
                sb.append(", ");
                sb.append(newDriverProfileName);
                sb.append(", ");
                sb.append(newDriverProfileVersion);
                sb.append("]");

                DataLogger.logConnectedComponents(logger__, this, "logLookup", "Sending logLookup to " + servletURL_ + " for " + sb);
            }

            Message message = helper.createLogLookupMessage(clientUUID, driverId, originalDriverProfileName, originalDriverProfileVersion, newDriverProfileName, newDriverProfileVersion, datasourceIds,
                    originalDataSourceProfileNames, originalDataSourceProfileVersions, newDataSourceProfileNames, newDataSourceProfileVersions);

            httpURLConnection = getHttpURLConnection(1);
            // Request type 3: the reply stream is opened only to complete the exchange, and no
            // reply is parsed.
            sendHttpCMXMessage(httpURLConnection, message, (byte) 3, true);
            receiveHttpCMXMessage(httpURLConnection, (byte) 3, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Sent whenever servletURL_ is set, with no level check. The negotiated level is passed to the
     * message builder alongside the statistics arrays.
     */
    public void logStatistics(String clientUUID, String driverId, String driverProfileNameInEffect, String driverProfileVersion, String[] datasourceIds, String[] datasourceProfileNamesInEffect,
            String[] datasourceProfileVersions, Set<ClientInfo>[] clientInfoSets, HashMap<String, TransportPoolStatistics> transportPoolStatistics,
            long[][] numberOfTransactionsPenaltyBoxedByDataSourceProfileRule, Long[] numberOfTransactionsPenaltyBoxedForDataSource, Object[][] websphereBasicPoolActivity, String[] databaseLogicalNames,
            String[] databaseVersions, String[] databaseProfileNamesInEffect, String[] databaseProfileVersions, long[][] numberOfTransactionsPenaltyBoxedByDatabaseProfileRule) throws Exception
    {
        HttpURLConnection httpURLConnection = null;
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (servletURL_ != null)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(clientUUID);
                sb.append(", ");
                sb.append(driverId);
                sb.append(", ");
                sb.append(driverProfileNameInEffect);
                sb.append(", ");
                sb.append(driverProfileVersion);
                sb.append(", ");
                // deepToString logs the data source ids and prints "null" for a null array.
                sb.append(Arrays.deepToString(datasourceIds));
                sb.append("]");

                DataLogger.logConnectedComponents(logger__, this, "logStatistics", "Sending logStatistics to " + servletURL_ + " for " + sb);
            }

            Message message = null;
            message = helper.createLogStatisticsMessage(clientUUID, driverId, driverProfileNameInEffect, driverProfileVersion, datasourceIds, datasourceProfileNamesInEffect, datasourceProfileVersions,
                    clientInfoSets, transportPoolStatistics, numberOfTransactionsPenaltyBoxedByDataSourceProfileRule, numberOfTransactionsPenaltyBoxedForDataSource, websphereBasicPoolActivity,
                    databaseLogicalNames, databaseVersions, databaseProfileNamesInEffect, databaseProfileVersions, numberOfTransactionsPenaltyBoxedByDatabaseProfileRule, negotiatedControllerProtocol_);

            // Sent with request type 3, so no controller error check runs on the reply.
            httpURLConnection = getHttpURLConnection(1);
            sendHttpCMXMessage(httpURLConnection, message, (byte) 3, true);
            receiveHttpCMXMessage(httpURLConnection, (byte) 3, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Sends the error list for one data source as a type 3 message; the reply content is not read.
     */
    public void logPushDownErrors(String clientUUID, String driverId, String datasourceId, MonitorInterface.ClientRuntime clientRuntime, ArrayList<PushDownError> errors) throws Exception
    {
        HttpURLConnection httpURLConnection = null;
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (servletURL_ != null)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(clientUUID);
                sb.append(", ");
                sb.append(driverId);
                sb.append(", ");
                sb.append(datasourceId);
                sb.append("]");

                DataLogger.logConnectedComponents(logger__, this, "logPushDownErrors", "Sending pushdown errors to " + servletURL_ + " for " + sb);
            }

            Message message = helper.createLogPushDownErrorsMessage(clientUUID, driverId, datasourceId, clientRuntime, errors);

            httpURLConnection = getHttpURLConnection(1);
            sendHttpCMXMessage(httpURLConnection, message, (byte) 3, true);
            receiveHttpCMXMessage(httpURLConnection, (byte) 3, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    /**
     * Same pattern as logPushDownErrors, carrying one SQLException instead of an error list.
     */
    public void logApplicationException(String clientUUID, String driverId, String datasourceId, MonitorInterface.ClientRuntime clientRuntime, SQLException jdbcApplicationException) throws Exception
    {
        HttpURLConnection httpURLConnection = null;
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        if (servletURL_ != null)
        {
            if (logger__.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(clientUUID);
                sb.append(", ");
                sb.append(driverId);
                sb.append(", ");
                sb.append(datasourceId);
                sb.append("]");

                DataLogger.logConnectedComponents(logger__, this, "logApplicationException", "Sending application exception to " + servletURL_ + " for " + sb);
            }

            Message message = helper.createLogApplicationExceptionMessage(clientUUID, driverId, datasourceId, clientRuntime, jdbcApplicationException);

            httpURLConnection = getHttpURLConnection(1);
            // Request type 3: the exchange completes when the reply stream is opened and closed.
            sendHttpCMXMessage(httpURLConnection, message, (byte) 3, true);
            receiveHttpCMXMessage(httpURLConnection, (byte) 3, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    public void logPushDownApplication(String clientUUID, 
    		String driverId, 
    		Map<String, Object> newDriverDescriptorMap, 
    		String oldDriverProfileNameInEffect, 
    		String oldDriverProfileVersionInEffect, 
    		String newDriverProfileNameInEffect,
    		String newDriverProfileVersionInEffect, 
    		String[] datasourceIds,
    		Map<String, Object>[] newDataSourceDescriptorMaps,
    		String[] oldDatasourceProfileNamesInEffect, 
    		String[] oldDatasourceProfileVersions, 
    		String[] newDatasourceProfileNamesInEffect, 
    		String[] newDatasourceProfileVersions, 
    		HashMap<String, String>[] webspherePoolConfigStatus) 
    				throws Exception
    {
        HttpURLConnection httpURLConnection = null;
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        // Requires a negotiated level of 6 or more, so nothing is sent until a handshake on this
        // agent has succeeded at that level.
        if ((servletURL_ != null) && (negotiatedControllerProtocol_ >= 6))
        {
            if (logger__.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(clientUUID);
                sb.append(", ");
                sb.append(driverId);
                sb.append(", ");
                sb.append(oldDriverProfileNameInEffect);
                sb.append(", ");
                sb.append(oldDriverProfileVersionInEffect);
                sb.append(", ");
                sb.append(newDriverProfileNameInEffect);
                sb.append(", ");
                sb.append(newDriverProfileVersionInEffect);
                sb.append(", ");
                sb.append(Arrays.deepToString(datasourceIds));
                sb.append("]");

                DataLogger.logConnectedComponents(logger__, this, "logPushDownApplication", "Sending pushdown application to " + servletURL_ + " for " + sb);
            }

            Message message = null;
            message = helper.createLogPushDownApplicationMessage(
            		clientUUID, 
            		driverId, 
                	newDriverDescriptorMap, 
            		oldDriverProfileNameInEffect, 
            		oldDriverProfileVersionInEffect, 
            		newDriverProfileNameInEffect, 
            		newDriverProfileVersionInEffect, 
            		datasourceIds, 
                	newDataSourceDescriptorMaps, 
            		oldDatasourceProfileNamesInEffect,
            		oldDatasourceProfileVersions, 
            		newDatasourceProfileNamesInEffect, 
            		newDatasourceProfileVersions, 
            		webspherePoolConfigStatus, 
            		negotiatedControllerProtocol_);

            // One message per connection, sent with request type 3 like the other log calls.
            httpURLConnection = getHttpURLConnection(1);
            sendHttpCMXMessage(httpURLConnection, message, (byte) 3, true);
            receiveHttpCMXMessage(httpURLConnection, (byte) 3, true);
            disconnectHttpURLConnection(httpURLConnection);
        }
    }

    public int getNegotiatedVersion()
    {
        // -1 until a handshake succeeds on this agent. After that it holds the last successful
        // result, because failed handshakes do not overwrite it.
        return negotiatedControllerProtocol_;
    }

}

package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.cmx.internal.controller.ControllerServerImpl;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * implements class for multicast server. It is basically an attempt to advertise
 * existence of some service using SLP mulicast protocol
 * 
 */
public class MulticastServer {

    /**
     * Controller to make registry check
     */
    private ControllerServerImpl controller_;
    
	/**
	 * port on which We are operating
	 */
    int port_;
	final String ADDRESS = "239.255.255.253";
	
	/**
	 * Socket we are using
	 */
	MulticastSocket socket_;

	/**
	 * Service ID to send back if asked
	 */
	String slpServiceURL_;
	
	/**
	 * JSON URL in format (JSON String, serviceURL)
	 */
	private String jsonURL_;
	
	/**
	 * TTL to use 
	 */
	int ttl_;

	/**
	 * reference to thread that is used to start server
	 */
	Thread thread_;
	
	/**
     * logger for this class
     */
    private static Logger logger__ = Log.getCMXServerLogger();

	/**
	 * creates a Multicast server on given port for sending back some service 
	 * @param port The port on which we will be receiving stuff
	 * @param slpServiceURL The SLP service URL that is sent if someone asks
	 */
	@SuppressWarnings("hiding")
	public MulticastServer(String slpServiceURL, int port, ControllerServerImpl controller)
	{
		this.slpServiceURL_ = slpServiceURL;
		this.port_ = port;
		this.controller_ = controller;

		initializeMulticastTtl();
		
		
		// precreating response message with "magic" and JSON string
		jsonURL_ = "[\"multicastserver\",\"" + slpServiceURL_ + "\"]";
	}

	//determine the Time to Live (TTL) for multicast messages by checking the configuration property setting.
    private void initializeMulticastTtl()
	{
		ttl_ = DataProperties.getPropertyInteger(null, "pdq.cmx.multicastTimeToLive", false);
	}

	/**
	 * Runnable object that is used to actually start the dispatch thread
	 */
	private Runnable runnable_ = new MulticastServerRunnable();

    /**
     * flag indicating that shut was requested
     */
    private volatile boolean isShutDown_ = true; 
	
	/**
	 * starts the server as daemon thread
	 */
    //create and start the multicast(daemon) server thread.
	public void startServer()
	{
		if (logger__.isLoggable(Level.FINER))
        {
        	DataLogger.logAtLevelFiner(logger__, this, "startServer", "ENTRY " + Arrays.deepToString(new Object[]{port_}));
        }
		
		if (thread_ == null || !thread_.isAlive())
		{
            isShutDown_ = false;
            thread_ = new Thread(runnable_);
    		thread_.setDaemon(true);
    		
    		thread_.setName("multicastserver:" + DataLogger.getShortName(this));
    		
    		thread_.start();
		}
	}

	/**
     * shuts down server, does it so that waiting stuff would receive socket closed exception.
     * It is the only way to interrupt the thread because thread is doing receive()
     *
     */
    public void shutDown()
    {
    	if (logger__.isLoggable(Level.FINER))
        {
        	DataLogger.enter(logger__, this, "shutDown");
        }
    	
        isShutDown_ = true;
        if (socket_ != null)
            socket_.close();
        
        thread_ = null;
    }

    /**
     * tells whether the multicast socket is open
     */
    public boolean isMulticastServiceActive()
    {
        return socket_ != null ? !socket_.isClosed() : false;
    }

	/**
	 * Implements runnable server
	 */
	class MulticastServerRunnable implements Runnable
	{
		/**
		 * Max buffer sized accepted by this server
		 * Note that buffer size has to match message size on the client
		 */
		private final int MAXBUFFERSIZE = 300;
		
		/**
		 * runs this server
		 */
		@Override
		public void run()
		{
			if (logger__.isLoggable(Level.CONFIG))
	        {
	        	DataLogger.logConfigHighVis(logger__, this, "run", "pureQuery controller multicast service started on port: " + port_
	        			+ " advertising: " + jsonURL_, false);
	        }
			
			try
			{
				socket_ = new MulticastSocket(port_);
			} catch (IOException e1)
			{
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, e1.getMessage(), e1, 10642);
			} 
			
			try
			{
				socket_.setTimeToLive(ttl_);
				InetAddress group = InetAddress.getByName(ADDRESS);

				socket_.joinGroup(group);

				byte buf[] = new byte[MAXBUFFERSIZE];
				DatagramPacket pack;
				while (true)
				{
				
					pack = new DatagramPacket(buf, buf.length);
					socket_.receive(pack);
					String s = new String(pack.getData(), pack.getOffset(), pack.getLength(), "UTF-8");
				    
					if (s != null) {
						JSONArray json;
						String msg;
						try {
							json = JSONArray.parse(s);
							msg = json.get(0).toString();
						} catch (Exception ex) {
							continue;
						}
						if (msg.equals("multicastclient")) 
				        {
							if (logger__.isLoggable(Level.FINE)) 
					        {
					        	DataLogger.logConnectedComponents(logger__, this, "run", "pureQuery SLP service received a discovery request from client: " 
					        			+ pack.getAddress().getHostAddress() + " message: " + s);
					        }
							
				        	String connId = json.get(1) == null ? null : json.get(1).toString();
				        	if (connId != null && !controller_.processor_.registry_.containsKey(connId)) {
				        		continue;
				        	}
				        	
							String sendmsg = jsonURL_;
							byte[] outBuf = sendmsg.getBytes("UTF-8");
							DatagramPacket outpack = new DatagramPacket( outBuf, outBuf.length, group, port_ );
							
							if (logger__.isLoggable(Level.FINE)) 
					        {
					        	DataLogger.logConnectedComponents(logger__, this, "run", "pureQuery SLP service is replying to a discovery request with message: " + jsonURL_);
					        }
							
							socket_.send( outpack );
				        }
						
					}
					

				}
				
			} catch (Throwable e)
			{
		        if (!isShutDown_)
		        {
		            DataLogger.logTrappedMonitoringException(logger__, this, "run", e, "Error running multicast server");
		        }
			}
		}

	};
	
	/**
     * finalizes this server
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        shutDown();
    }
}

package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.cmx.server.CMXServerException;
import com.ibm.pdq.cmx.server.Server;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object that will setup a server socket 
 * and listen for connections.
 * 
 * 
 */
public class ServerImpl implements Server, CMXConnectionEventListener {

	
    /**
     * port on which this server is listening 
     */
    protected int port_;
	
	
	/**
	 * holds reference to metrics processors to be passed to sniffer 
	 * when new sniffer is created
	 */
	private Processor[] processors_ = null;
	
	/**
	 * If the thread that invokes this object is daemon or not.
	 */
	private boolean isDaemon_ = true;
	
	/**
	 * Holds all the connections as they are created.
	 */
	public ArrayList<CMXConnection> connectionList_ = new ArrayList<CMXConnection>();

	/**
	 * Thread that is used to initiate the server.
	 */
	private Thread listenerThread_ = null;
	
	/**
	 * implementation of server accepting connections on the master socket
	 */
	private RunnableServer runnableServer_;

    /**
     * server socket channel used to accept new connections
     */
    ServerSocketChannel serverSocketChannel;

    /**
     * flag indicating that shutdown was requested
     */
    
    protected volatile boolean isShutDown_ = true;

    /**
     * lets us know the type of server to print it out in log
     */
    private String serverType_ = null;
            
    /**
     * logger for this class
     */
    protected static Logger logger__ = Log.getCMXServerLogger();

	/**
	 * Construct a Server object
	 * 
	 * @param port
	 * @param isDaemon
	 * @param invokingClass
	 */
    public ServerImpl(int port, boolean isDaemon, String invokingClass) {
		this.port_ = port;
        this.isDaemon_ = isDaemon;
        runnableServer_ = new RunnableServer(this);  
        // This thread is only a placeholder and is never started, so isAlive() is false on the
        // first start(), which builds a fresh named thread from the same runnable.
        this.listenerThread_ = new Thread(runnableServer_);
        this.listenerThread_.setDaemon(isDaemon_);

        // The simple class name must contain "ServerImpl", or indexOf gives -1 and substring
        // throws; the part before it, lowercased, labels log messages. For example, FooServerImpl
        // gives "foo" and ServerImpl itself gives an empty label.
        String serverType = getClass().getSimpleName();
        serverType_ = serverType.substring(0, serverType.indexOf("ServerImpl")).toLowerCase();
    }

	public void setProcessors(Processor[] processors)
	{
		this.processors_ = processors;
	}

    /**
     * starts up this server
     */
    public void start() throws CMXServerException
    {
    	try
    	{
    		// The channel opens in blocking mode, so accept() in the listener waits for a client.
    		// Binding here, before the thread starts, makes a port that cannot be bound fail
    		// start() itself.
    		serverSocketChannel = ServerSocketChannel.open();
    		serverSocketChannel.socket().bind(new InetSocketAddress(port_));
    	}
    	catch (Exception e)
    	{
    		String serverType = getClass().getSimpleName();
    		serverType = serverType.substring(0, serverType.indexOf("ServerImpl"));
    		DataLogger.lowImpactLogger(logger__, this, "start", "The Extended Insight " + serverType + " server failed to start on port: " + port_ + ".", e);
    		throw new CMXServerException(e);
    	}
    	
        if (logger__.isLoggable(Level.CONFIG))
        {
        	DataLogger.lowImpactLogger(logger__, this, "start", "The Extended Insight " + serverType_ + " server is started on port " + port_ + ".", null);
        }
    	
    	// Cleared before the listener starts, because the loop in run() tests this flag first and
    	// would exit at once if it were still true.
    	isShutDown_ = false;
    	
        // A listener thread that is still alive from an earlier start() is reused rather than
        // joined by a second accept loop.
        if (!listenerThread_.isAlive()) 
        {
        	listenerThread_ = new Thread(runnableServer_);
        	listenerThread_.setName("listener:" + DataLogger.getShortName(this));
        	listenerThread_.setDaemon(isDaemon_);
        	listenerThread_.start();
        }
    }

	/**
	 * Send a message to all connected clients of the server.
	 * @param obj
	 * @throws Exception
	 */
	public void queueMessage(Message obj) throws Exception 
	{
		CMXConnection activeConnection;
		
		Iterator<CMXConnection> iterator;
		// Sends go through a copy taken under the lock, so slow sends do not hold the lock and
		// removals by processEvent during the loop cannot break the iteration.
		synchronized (connectionList_) {
			iterator = new ArrayList<CMXConnection>(connectionList_).listIterator();
		}
		if (!iterator.hasNext()) {
			DataLogger.logMonitorMessage(logger__, this, "queueMessage", "no active connections");
		}
		
		while (iterator.hasNext())
		{
			activeConnection = iterator.next();
			// Disconnected connections are skipped but not removed; they leave the list only
			// through processEvent or shutdown.
			if (activeConnection.isConnected()) {
			    if (logger__.isLoggable(Level.FINER)) {
			    	DataLogger.logMonitorMessage(logger__, this, "queueMessage", "Sending message to: " + activeConnection);
			    }
				activeConnection.queueMessage(obj);
			}
		}
	}

	/**
	 * handles monitor has become available or unavailable, and remove the terminated connection
	 * from connection list.
	 * @param connection CMXConnection
	 */
	public void processEvent(int event, CMXConnection connection) 
	{
		// 0 signals a terminated connection
		if (event == 0) 
		{
		    //remove connection from list
			synchronized (connectionList_) {
				// Only event 0 is acted on; other values are ignored. Removing a connection that
				// is not in the list, for example after shutdown cleared it, does nothing.
				connectionList_.remove(connection);
			}
			if (logger__.isLoggable(Level.FINER)) {
		       	DataLogger.logMonitorMessage(logger__,this, "processEvent", "Connection removed from server list: " + connection);
		    }
		}
	}

	/**
	 * gets all active connections 
	 * @return CMXConnection CMXConnection[]
	 */
	public CMXConnection[] getConnections() 
	{
		synchronized (connectionList_) {
			// Returns a snapshot, so later changes to the list do not show in it.
			return connectionList_.toArray(new CMXConnection[connectionList_.size()]);
		}
	}

	/** Runnable part of server used to create runnable objects
	 */
	class RunnableServer implements Runnable
	{
		CMXConnectionEventListener cmxEventListener_ = null;
		
		/**
		 * creates a runnable server initiating eventhandlers
		 * @param listener
		 */
		public RunnableServer(CMXConnectionEventListener listener)
		{
			super();
			this.cmxEventListener_ = listener; 
		}
		
		/**
		 * runs this server
		 */
		@Override
		public void run()
		{
			CMXConnection newConnection;
			try {
				while (!isShutDown_)
				{
			        if (logger__.isLoggable(Level.FINER)) 
			        {
			        	DataLogger.logMonitorMessage(logger__, this, "run", "Waiting for new client connection.");
			        }
					
					// Blocks until a client connects. Closing the channel in shutdown() makes this
					// throw an IOException, which ends the loop.
					SocketChannel s = serverSocketChannel.accept();
					newConnection = CMXConnectionFactory.getConnection(s, processors_, logger__);
					
					newConnection.addConnectionEventListner(cmxEventListener_);
					synchronized (connectionList_) {
						connectionList_.add(newConnection);
					}
					if (logger__.isLoggable(Level.FINE))
					{
						DataLogger.logConnectedComponents(logger__, this, "run", "The Extended Insight " + serverType_ + " at port " + port_ + " accepted connection from client at: " + newConnection.getUrl());
					}
				}
			} catch (IOException e)
			{
		        // During shutdown that exception is expected, so it is logged only when no
		        // shutdown was requested.
		        if (!isShutDown_ && logger__.isLoggable(Level.INFO)) 
		        {
		        	DataLogger.lowImpactLogger(logger__, this,  "run", "Server thread terminating: ", e);		    	
		        }
			}
		}
	};

    public void shutdown()
    {
        // Set before the channel is closed so the listener treats the resulting exception as a
        // normal stop.
        isShutDown_ = true;
        
        //close server socket so it will not accept any new connections.
        try
		{
            if (serverSocketChannel != null) {
            	serverSocketChannel.close();  //interrupts thread.
            }
		} catch (Throwable t)
		{
			DataLogger.logTrappedMonitoringException(logger__, this, "shutdown", t, "error closing server socket channel");
		}

        //close all active connections.
    	ArrayList<CMXConnection> connections;
    	// The list is emptied under the lock, but connections are closed outside it, so a close
    	// that is slow or calls back into processEvent does not run while the lock is held.
    	synchronized (connectionList_) {
    		connections = new ArrayList<CMXConnection>(connectionList_);
    		connectionList_.clear();
    	}
    	Iterator<CMXConnection> it = connections.iterator();
    	CMXConnection connection;
    	while (it.hasNext()) {
    		 connection = it.next();
    		 it.remove();
    		 
    		 // A failing close is logged, and the remaining connections are still closed.
    		 try
			{
    		     connection.close();
			} catch (Throwable t)
			{
				DataLogger.logTrappedMonitoringException(logger__, this, "shutdown", t, "error closing connection: " + connection);
			}
    	}
    	
        if (logger__.isLoggable(Level.INFO))
        {
        	DataLogger.lowImpactLogger(logger__, this, "start", "The Extended Insight " + serverType_ + " server has shut down.", null);
        }
    }
    
    public boolean isActive() {
    	// False before start() and after shutdown().
    	return (serverSocketChannel != null ? serverSocketChannel.isOpen() : false);
    }
    
    public String[] getActiveClientURLs() {
    	// An empty array when there are no connections.
    	String[] connectionURLArray = null;
    	if (connectionList_ != null) 
    	{
    		synchronized(connectionList_) 
    		{
    			int index = 0;
    			connectionURLArray = new String[connectionList_.size()];
    			for(CMXConnection connection: connectionList_) {
    				connectionURLArray[index++] = connection.getUrl();
    			}	
    		}
    	}
    	return connectionURLArray;
    }

    public Logger getLogger() {
    	return logger__;
    }

}

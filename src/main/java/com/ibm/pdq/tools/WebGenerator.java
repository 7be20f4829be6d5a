/*
 * Runs the generator either as an HTTP service or directly, chosen by a "-port" argument. generate
 * stores the arguments statically, then starts a Jetty server mapping "/generate" to a generator
 * servlet when a port is found, or otherwise falls back to the parent's plain generator.
 */
package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;

import java.io.IOException;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;
import org.mortbay.util.InetAddrPort;

public class WebGenerator extends PDQGenerator {

	/**
	 * Arguments of the latest generate call, public and static so other classes can read them.
	 */
	public static String[] args__;
	public static Server server__;

	@Override
	protected void generate(String[] arguments) {

		args__ = arguments;

		int portNumber = getPortNumber(arguments);

		if (portNumber != -1) {
			try {
				startWebService(portNumber);
			} catch (Exception e) {
				// Startup failures are only printed, so run still returns EXIT_OK.
				e.printStackTrace();
			}
		} else {
			super.generate(arguments);
		}

	}

	private void startWebService(int port) throws IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, Exception {
		Server server = new Server();

		System.out.println("WebService port number: " + port);

		server.addListener(new InetAddrPort(port));
		ServletHttpContext context = new ServletHttpContext();
		context.setContextPath("/");

		context.setClassLoader(this.getClass().getClassLoader());

		context.addServlet("/generate",
				"com.ibm.pdq.tools.internal.generator.GeneratorServlet");

		server.addContext(context);

		server__ = server;

		System.out.println("Starting webservice...");
		server.start();
		// join blocks until the server stops, so generate returns only after the service exits.
		server.join();
		System.out.println("Exited webservice...");
	}

	// Returns the value following "-port", or -1 when the option is absent.
	private int getPortNumber(String args[]) {

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];

			if (arg.equalsIgnoreCase("-port")) {
				try {
					// If "-port" is the last argument, the index error is wrapped the same way as
					// a non-numeric value such as "abc".
					return Integer.parseInt(args[i + 1]);
				} catch (Throwable t) {
					t.printStackTrace();
					throw ExceptionFactory
							.createDataRuntimeExceptionForToolsOnly(
									"PORT parameter requires an integer port number for the generator to listen on.",
									t, 10900);
				}
			}
		}

		return -1;
	}

}

package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.WebGenerator;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.StreamHandler;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GeneratorServlet.  This is the servlet that is invoked from the WebGenerator. 
 * It replaces the interface name in the generator arguments with the requested one
 * and runs the Generator, writing its log output back to the page.
 *
 */
public class GeneratorServlet extends HttpServlet {

    static final long serialVersionUID = 1L;

    // This handles writing all of the log statements into a byte array that we ultimately write back as
    // the text to the browser
    static HttpLogHandler handler__ = new HttpLogHandler();
    static {
        // The handler passes every record at any level, so what reaches the page is limited only
        // by the logger's own level.
        handler__.setLevel(Level.ALL);
        ToolsLogger.getLogger().addHandler(handler__);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        System.out.println("Generator Servlet Called: " + DataVersion.getProductNameAndVersion());

        PrintWriter pw = response.getWriter();
        pw.println("Generator Servlet Called: " + DataVersion.getProductNameAndVersion());

        try {
            String theStop = request.getParameter("stop");
            if (theStop != null) {
                try {
                    // Any value of "stop", even an empty one, stops the server, and the page then
                    // holds only the banner line. If stopping throws, the trace goes to the
                    // console and the request goes on to look for "interface".
                    WebGenerator.server__.stop();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            String interfaceName = request.getParameter("interface");
            System.out.println("Interface name is " + interfaceName);

            if (interfaceName != null) {
                // This is the byte array stream for this session for this logger. 
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // The handler is shared, so it is pointed at a fresh buffer to make this page
                    // show only this run's log.
                    handler__.setOutputStream(bos);
                    GeneratorImpl genImpl = new GeneratorImpl(new PrintWriter(System.out, true), (Connection)null);
                    // This writes into WebGenerator.args__ in place, so the name stays in the
                    // shared arguments for later runs.
                    replaceInterfaceName(WebGenerator.args__, interfaceName);
                    genImpl.mainImpl(WebGenerator.args__);
                }  finally {
                   // place the results onto a byte array so that we can write them onto the page
                   handler__.flush();
                   byte[] bytes = bos.toByteArray();
                   // The bytes are decoded with the platform default charset.
                   String log = new String(bytes);
                   pw.println(log);
                }
                System.out.println("Generator invocation is completed.");
            } else {
                System.out.println("No interface name was specified.");
            }
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }
    }
    
    /**
     * Every "-interface" entry has its following value replaced. Each one must be followed by a
     * value, or args[i+1] throws ArrayIndexOutOfBoundsException.
     */
    private void replaceInterfaceName(String [] args, String intName) {
        for (int i=0; i<args.length;i++) {
            if (args[i].equals("-interface")) {
                System.out.println("Setting interface name: " + intName);
                args[i+1] = intName;
            }
        }
    }
    
    // Log handler whose output stream can be redirected for each request
    static class HttpLogHandler extends StreamHandler {
        /**
         * This override only makes setOutputStream public, which lets the servlet swap the stream
         * for each request.
         */
        @Override
        public synchronized void setOutputStream(OutputStream out) throws SecurityException {
            super.setOutputStream(out);
        }
    }
}

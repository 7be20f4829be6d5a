/*
 * Contract for an object that handles servlet POST requests only, answering through the supplied
 * response.
 */
package com.ibm.pdq.cmx;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpTraceInterface
{
	
	void processDoPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException;
}

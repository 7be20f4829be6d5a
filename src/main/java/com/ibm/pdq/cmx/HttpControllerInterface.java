/*
 * Contract for an object that handles servlet GET and POST requests passed to it, writing its
 * reply to the given response.
 */
package com.ibm.pdq.cmx;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpControllerInterface
{
	void processDoGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException;
	void processDoPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException;
}

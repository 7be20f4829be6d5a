/*
 * Servlet entry point: init builds one HttpController, which starts its own reclaim timer, and
 * every GET and POST is forwarded to it unchanged.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.HttpControllerInterface;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class HttpControllerWrapper
 */
public class HttpControllerWrapper extends HttpServlet 
{
	/**
	 * Null until init runs; both request methods dereference it.
	 */
	private HttpControllerInterface controller_ = null;

	/** 
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		controller_.processDoGet(request,response);
	}
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		controller_.processDoPost( request, response );
	}
	
	public void init() throws ServletException 
    {
        super.init();
        // Built after super.init, so each servlet initialization creates a new controller and a
        // new daemon timer.
        controller_ = new HttpController ();
    }

    public void destroy() 
    {
        super.destroy();
    }
	
}

/*
 * Forwards reflected calls straight to one wrapped JDBC statement object, and unwraps proxied
 * statements passed to it as batch arguments so the driver receives its own objects. invoke
 * examines only method names starting with 'a': addDBBatch replaces the proxies in the supplied
 * list before calling the driver's addDBBatch, and a one-argument addBatch with a proxy argument
 * goes through unwrapForSQLJBatch. All other calls pass through unchanged. The data, replacement
 * and attribute methods return null or this, or do nothing.
 */
package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.db2.jcc.DB2Statement;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.db2.ProxiedDB2StatementInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.List;

public class JDBCDynamicExecutionHandler implements ExecutionHandler {
	 /**
	  * The wrapped driver object that every call is invoked on; set once by the constructor and
	  * never replaced here.
	  */
	 Object target_;
	 
	 public JDBCDynamicExecutionHandler(Object target) {
	        this.target_ = target;
	    }
	 
	 @Override
	    public Object getUnderlyingObject() {
	        return target_;
	    }
	 
	
	 @Override
	    public Object invoke(String methodName, Method method, Object[] args) throws Throwable {
	        
	        // A first-letter test lets most calls skip the string comparisons; an empty method
	        // name would throw StringIndexOutOfBoundsException here.
	        char firstChar= methodName.charAt(0);
	        if(firstChar == 'a') {
	            if ("addDBBatch".equals(methodName))
	            {
	                addDBBatch_(method, args);
	                return null; // this is a void method, so return null
	            }
	            else if ( "addBatch" .equals (methodName) && args != null && args.length == 1
	                    && Proxy.isProxyClass(args[0].getClass()))
	            {
	                // Only a single proxied argument is routed here; addBatch(String) or an
	                // unproxied statement reaches method.invoke below.
	                return unwrapForSQLJBatch( target_, method, args );
	            }
	        }
	      
	        // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
	        // not unwrapped here.
	        return method.invoke(target_, args);
	    }

	
	 /**
	     * NOTE: this method is used for BOTH PropertiesRefresh processing AND for normal non-PropertiesRefresh processing
	     * If you make changes to this method, you'll need to test both cases.
	     */
	 static final Object unwrapForSQLJBatch(Object target, Method method, Object[] args)
	        throws IllegalAccessException, InvocationTargetException
	    {
	        // Only a SQLJPreparedStatement proxy is swapped for the object behind its handler; any
	        // other proxy goes to the target as is. The cast assumes the proxy's handler is a
	        // ProxiedJdbcStatementInvocationHandler, otherwise ClassCastException follows.
	        if(args[0] instanceof SQLJPreparedStatement) {
	            ProxiedJdbcStatementInvocationHandler proxy = (ProxiedJdbcStatementInvocationHandler) Proxy.getInvocationHandler(args[0]);
	            Object underlyingObject = proxy.getExecutionHandler().getUnderlyingObject();
	            return method.invoke(target, underlyingObject);
	        }
	        
	        return method.invoke(target, args);
	    }

	    @SuppressWarnings("unchecked")
	    protected void addDBBatch_( Method method, Object[] args) throws Throwable {
	         // The caller's list is changed in place: each proxy entry is overwritten by its
	         // DB2Statement, so after the call the list no longer holds the proxies.
	         List<Object> batchList = (List<Object>) args[0];
	         int size = batchList.size();
	         Object pstmtObj =  null;
	         ProxiedDB2StatementInvocationHandler proxyHandler = null ; 
	         // we have to unwrap each proxied statement to its underlying DB2Statement
	         for (int i=0; i < size; i++) {
	              pstmtObj = batchList.get(i);
	             // Every dynamic proxy class extends Proxy, so this test picks out the proxied
	             // entries; other entries are left untouched.
	             if (pstmtObj instanceof Proxy) {
	                 proxyHandler = (ProxiedDB2StatementInvocationHandler) Proxy.getInvocationHandler(pstmtObj);
	                 batchList.set(i, (DB2Statement)proxyHandler.getExecutionHandler().getUnderlyingObject());
	             }
	         }
	 
	         ((DB2Statement)target_).addDBBatch(batchList);
	     }


	@Override
	public Object[] pullData(int messageCode) {
		// This handler keeps no data, so nothing is returned for any message code.
		return null;
	}


	@Override
	public ExecutionHandler checkAndReplaceExecutionHandler() {
		// The handler is never replaced: the same instance keeps serving calls.
		return this ;
	}

	/**
	 * Attribute holders are ignored by this handler; both setters do nothing.
	 */
	public void setCachedConnectionAttributes(ConnectionExecutionHandler.CachedConnectionAttributes cca)
	{ }
	
	public void setAndTransferModifiedStatementAttributes(ConnectionExecutionHandler.ModifiedStatementAttributes msa)
	throws SQLException
	{ }
     

	}

/*
 * Sends REST requests to a server using a cookie session obtained by posting form credentials to
 * "/services/loginService" under the server URL. doRestCall gets cookies from getCookies, which
 * reuses the cached list until it is 28 minutes old and otherwise logs in again, then joins
 * serverURL with the relative path and hands both to makeOPMRestCall. doLoginCall posts
 * URL-encoded j_username and j_password, copies the response's Set-Cookie values into the caller's
 * list, and judges success by a success result code in the body.
 */
package com.ibm.datatools.opmintg.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An OPM Rest client
 *
 */
public class OPMRestClient {
	private String serverURL;
	private String userName;
	private String password;
	/**
	 * Session lifetime in milliseconds: 28 * 60 * 1000 = 1,680,000; cookies older than this
	 * trigger a fresh login.
	 */
	private long expiredTime = 28* 60 * 1000;
	/**
	 * Null means no session; cookiesDate is set only after a login that succeeded and returned at
	 * least one cookie.
	 */
	private List<?> cookies;
	private java.util.Date cookiesDate;
	
	/**
	 * Construction
	 * @param serverURL
	 * @param userName
	 * @param password
	 */
	public OPMRestClient(String serverURL, String userName, String password) {
		this.serverURL = serverURL;
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * Do rest call of relative URL
	 * @param restURL
	 * @return
	 * @throws IOException
	 * this might throws SocketException, SocketTimeoutException
	 */
	public String doRestCall(String restURL, String body) throws IOException {
		// May perform a login first, so a single call can make two HTTP requests.
		List<?> cookiesList = getCookies();
		return makeOPMRestCall(new StringBuilder(String.valueOf(serverURL)).append(restURL).toString(), cookiesList, body);
	}
	
	public boolean loginOPM() throws IOException {
		return doLoginCall(serverURL, userName, password, null, null);
	}
	
	/**
	 * Returns the cached list while its age is under expiredTime, e.g. cookies stored at 10:00 are
	 * reused at 10:20 but replaced at 10:29. Otherwise the same list object is emptied and
	 * refilled by a login. If the login fails or yields no cookies, that list is still returned,
	 * but the field is reset to null so the next call logs in again.
	 */
	private List<?> getCookies() throws IOException {
		if (cookies != null) {
			Date now = new Date();
			long tmp = now.getTime() - cookiesDate.getTime();
			if (tmp < this.expiredTime) {
				return cookies;
			}
			// Clearing empties the very list returned by earlier calls, so callers holding it see
			// it become empty.
			cookies.clear();
		} else {
			cookies = new ArrayList();
		}
		if (doLoginCall(serverURL, userName, password, cookies, null) && !cookies.isEmpty()) {
			cookiesDate = new Date();
			return cookies;
		}
		List<?> loginCookies = cookies;
		cookies = null;
		return loginCookies;
	}
	
	/**
	 * Returns null when HttpUtils.makeHTTPCall yields no connection; otherwise returns the
	 * response text read by HttpUtils.readHTTPBuffer.
	 */
	public static String makeOPMRestCall(String ongoingURL, List<?> cookies, String body) 
			throws IOException {
		HttpURLConnection conn = null;
		conn = HttpUtils.makeHTTPCall(cookies, ongoingURL, body);
		if (conn != null) {
			return HttpUtils.readHTTPBuffer(conn);			
		} else {
			return null;
		}
	}
	
	public static boolean doLoginCall(String siteURL, String username,
			String password, List<?> cookiesResult, StringBuffer response) 
					throws IOException {
		boolean success = false;
		// Null for the request, so no earlier session is sent with the login; afterwards it holds
		// the Set-Cookie header values.
		List cookies = null;
		// For user "a b" and password "x&y" this gives "j_username=a+b&j_password=x%26y".
		String postData = new StringBuilder("j_username=")
				.append(URLEncoder.encode(username, "UTF-8")).append("&").append("j_password").append("=")
				.append(URLEncoder.encode(password, "UTF-8")).toString();
		HttpURLConnection connection = null;
		try {
			connection = HttpUtils.makeHTTPCall(cookies,
					new StringBuilder(String.valueOf(siteURL)).append("/services/loginService").toString(), 
					postData,
					"POST", "application/x-www-form-urlencoded");
		}  catch( ConnectException e ) {
            throw e;
		} catch (Exception e) {
			if ( response != null ) {
				response.append( e );
			}
		}
		if (connection != null) {
			/* 
			 * Responses contain a result code and a user-readable
			 * message, for example:
			 * 
			 * <rest:response xyz>
			 *		<resultcode>success</resultcode>
			 *		<message>User xxxx logged in.</message>
			 * </rest:response>
			 * 
			 * <rest:response>
			 *		<resultcode>.Portal.REST-2002E</resultcode>
			 *		<message>Invalid method - Method name.</message>
			 *	</rest:response>
			 *
			 * or just an HTTP error.
			 */
			int code = connection.getResponseCode();
			connection.getResponseMessage();
			Map headerFields = connection.getHeaderFields();
			cookies = (List) headerFields.get("Set-Cookie");
			String resp = HttpUtils.readHTTPBuffer(code, connection);
			// Success is a plain substring test on the body, not an XML parse.
			if (resp.contains("<resultcode>success</resultcode>")) {
				success = true;
			} else {
				// For "<resultcode>E</resultcode><message>Bad</message>" the text "Bad" is
				// extracted; without a closing message tag the whole body is kept.
				int msgStart = resp.indexOf("</resultcode><message>");
				if (msgStart > 0) {
					msgStart += "</resultcode><message>".length();
					int msgEnd = resp.indexOf("</message>", msgStart);
					if (msgEnd > 0) {
						resp = resp.substring(msgStart, msgEnd);
					}
					if (resp.length() == 0) {
						resp = "";
					}
				} else {
					// With no message marker, e.g. an HTTP error page, "LOGIN_FAILURE: 401" is
					// appended, followed by the full body below.
					String message = new StringBuilder("LOGIN_FAILURE: ").append(code).toString();
					if (response != null) {
						response.append(message);
					}
				}
				if (response != null) {
					response.append(resp);
				}
			}
		}
		// Cookies are copied even when the login did not succeed.
		if (cookiesResult != null && cookies != null) {
			cookiesResult.addAll(cookies);
		}
		return success;
	}
}

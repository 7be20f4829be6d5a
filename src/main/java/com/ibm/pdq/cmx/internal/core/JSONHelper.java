/*
 * Converts between UTF-8 message payloads, JSON4J arrays and objects, and plain Java maps,
 * Properties and arrays. Decoding goes through one shared decoder. Every encode, decode or parse
 * failure is rethrown as a runtime exception built by ExceptionFactory with its own code. Most
 * builders return null for null input, but createPropertiesFromJSONArray returns an empty
 * Properties.
 */
package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class JSONHelper
{
	/**
	 * A CharsetDecoder keeps state between calls and is not thread-safe, so both decodeJSONMessage
	 * overloads are static synchronized and never use it at the same time. A new decoder reports
	 * malformed input, so bad UTF-8 raises CharacterCodingException instead of being replaced.
	 */
	private static CharsetDecoder decoder_ = Charset.forName("UTF-8").newDecoder();

	public static String serialize(JSONArray jsonArray)
	{
		try
		{
			return jsonArray.serialize();
		}
		catch (IOException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, e.getMessage(), null, 10624);
		}
	}
	
	public static byte[] serializeToBytes(JSONArray jsonArray)
	{
		try
		{
			// getBytes can throw UnsupportedEncodingException, a subclass of IOException, so the
			// one catch covers both it and serialize failures.
			return jsonArray.serialize().getBytes("UTF-8");
		}
		catch (IOException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, e.getMessage(), null, 10623);
		}
	}	
	
	public static synchronized String decodeJSONMessage(Message message)
	{
		try {
			// Decodes a duplicate so the payload's own position is not advanced. The same message
			// can then be decoded again, for example once for logging and once for parsing.
			return decoder_.decode(message.getPayload().duplicate()).toString();
		} catch (CharacterCodingException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, e.getMessage(), null, 10622);
		}
	}
	
	public static synchronized CharBuffer decodeJSONMessage(ByteBuffer bf)
	{
		try {
			// This overload consumes the caller's buffer directly, leaving its position at its
			// limit.
			return decoder_.decode(bf);
		} catch (CharacterCodingException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, e.getMessage(), null, 10621);
		}
	}
	
	public static JSONArray convertJSONByteBuffer(Message message)
	{
		String jsonString = decodeJSONMessage(message);
		
		try {
			return JSONArray.parse(jsonString);			
		}
		catch(IOException io)
		{
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, io.getMessage(), null, 10620);
		}
	}
	
	/**
	 * The element at pos must be a JSONObject or null. Each value is stored as its toString form,
	 * so a number 5 becomes "5".
	 */
	public static Properties createPropertiesFromJSONArray(JSONArray jsonArray, int pos)
	{
		JSONObject json = (JSONObject) jsonArray.get(pos);
		Properties p = new Properties();
		if (json != null)
		{
			Iterator<String> it = json.keySet().iterator();
			while(it.hasNext())
			{
				String key = it.next();
				String value = json.get(key).toString();
				p.put(key, value);
			}
		}
		return p;
	}
	
	public static HashMap<String,String> createStringHashMapFromJSONArray(JSONArray jsonArray, int pos)
	{
		JSONObject json = (JSONObject) jsonArray.get(pos);
		// Returns null for a null element, unlike createPropertiesFromJSONArray.
		HashMap<String,String> map = null;
		if (json != null)
		{
			map = new HashMap<String,String>();
			Iterator it = json.keySet().iterator();
			while(it.hasNext())
			{
				String key = (String) it.next();
				String value = json.get(key).toString();
				map.put(key, value);
			}
		}
		return map;
	}
	
	public static HashMap<String,String> createStringHashMapFromJSONObject(JSONObject jsonObject)
    {
	    HashMap<String,String> map = null;
	    if (jsonObject != null)
	    {
	        map = new HashMap<String,String>();
	        Iterator it = jsonObject.keySet().iterator();
	        while(it.hasNext())
	        {
	            String key = (String) it.next();
	            // Values are cast, not converted, so any value that is not a string throws
	            // ClassCastException.
	            String value = (String) jsonObject.get(key);  // It should be a string 	           
	            map.put(key, value);
	        }
	    }
	    return map;
    }	
	
	public static HashMap<String,Object> createObjectHashMapFromJSONObject(JSONObject jsonObject)
    {
        HashMap<String,Object> map = null;
        if (jsonObject != null)
        {
            map = new HashMap<String,Object>();
            Iterator it = jsonObject.keySet().iterator();
            while(it.hasNext())
            {
                String key = (String) it.next();
                Object value = jsonObject.get(key);                              
                map.put(key, value);
            }
        }
        return map;
    }
	public static String[] createStringArrayFromJSONArray(JSONArray jsonArray)
	{
		String[] stringArr = null;
		if (jsonArray != null)
			stringArr = (String[])(String[])jsonArray.toArray(new String[jsonArray.size()]);
		return stringArr;
	}
	
	public static int[] createIntArrayFromJSONArray(JSONArray jsonArray)
	{
		int[] intArr = null;
		if (jsonArray != null)
		{
			intArr = new int[jsonArray.size()];
			for (int i=0; i<intArr.length; i++)
			{
			  // Each element must be a Number. intValue truncates, so 2.7 becomes 2.
			  intArr[i] = ((Number)jsonArray.get(i)).intValue();
			}
				
		}
			
		return intArr;
	}
	
	/**
	 * Does nothing if either object is null.
	 */
	public static void addJSONObjectToJSONObject(JSONObject dest, JSONObject src) {
        if (dest != null && src != null) {
            for (Object entry : src.keySet())
                dest.put(entry, src.get(entry));
        }         
    }
	
	public static void addPropertiesToJSONObject(Properties properties, JSONObject jsonObj) {
	    // jsonObj must be non-null whenever properties is non-null.
	    if (properties != null)
	        for (Map.Entry<Object, Object> entry : properties.entrySet())
	            jsonObj.put(entry.getKey(), entry.getValue());
	}
	
	/**
	 * validKeys maps property names to the JSON key names to use, and properties not listed in it
	 * are dropped. With validKeys {user→u} and properties {user=x, pw=y}, jsonObj gains only
	 * "u":"x".
	 */
	public static void addPropertiesToJSONObject(Map validKeys, Properties properties, JSONObject jsonObj){
	    if (properties != null)
	        for (Map.Entry<Object, Object> entry : properties.entrySet())
	            if (validKeys.containsKey(entry.getKey())) {
	                jsonObj.put(validKeys.get(entry.getKey()), entry.getValue());
	            }
	}
	
	public static JSONObject createJSONObjectFromProperties(Properties properties)
	{
		JSONObject jsonobject = null;
		if (properties != null)
		{
			jsonobject = new JSONObject();
			for (Map.Entry<Object, Object> entry : properties.entrySet())
				jsonobject.put(entry.getKey(), entry.getValue());
		}
		return jsonobject;
	}
	
	public static JSONObject createJSONObjectFromStringMap(Map<String, String> map){
        JSONObject jsonobject = null;
        if (map != null)
        {
            jsonobject = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet())
                jsonobject.put(entry.getKey(), entry.getValue());
        }
        return jsonobject;
    }

	public static JSONObject createJSONObjectFromMap(Map map) {
		JSONObject jsonobject = null;
		if (map != null) {
			jsonobject = new JSONObject();
			for (Object key : map.keySet()) {
				// Each key gets its own try, so a key that put rejects is logged and skipped while
				// the remaining entries are still copied.
				try {
					jsonobject.put(key, map.get(key));
				} catch (IllegalArgumentException iae) {
					// Key value may not be properly formed.
					Logger logger = Log.getCMXClientLogger();
					DataLogger.logThrowable(logger, iae);
				}
			}
		}
		return jsonobject;
	}
	
	public static JSONArray createJSONArrayFromStringArray(String[] strArr)
	{
		JSONArray jsonArray = null;
		// A null input gives null, and an empty input gives an empty JSONArray.
		if (strArr != null)
		{
			jsonArray = new JSONArray();
			for (String s : strArr)
				jsonArray.add(s);
		}
		return jsonArray;
	}	
}

/*
 * Loads an HTML template bundled beside this class and replaces its placeholders with
 * caller-supplied values. load reads the whole resource into memory, then fillTemplate substitutes
 * each parameter in turn.
 */
package com.ibm.pdq.tools.internal.repository;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class HTMLTemplateLoader
{
	private static final String templateExtension = ".pdqhtml";
	
	public String load(String templateName, Hashtable<String,String> params) throws IOException
	{
		// A relative resource name, so "summary" resolves to htmlTemplates/summary.pdqhtml under
		// this class's package.
		String filename = "htmlTemplates/" + templateName + templateExtension;
		
		InputStream is = getClass().getResourceAsStream(filename);
		if (is == null)
			throw new FileNotFoundException("Can't load template file " + filename);
		
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		char[] buf = new char[1024];
		int numRead = 0;
		StringBuffer sb = new StringBuffer();
		while ((numRead = br.read(buf)) != -1)
		{
				sb.append(buf, 0, numRead);
		}
		
		br.close();
		
		String filledTemplate = fillTemplate(sb.toString(), params);
		
	    return filledTemplate;		
	}
	
	private String fillTemplate(String template, Hashtable<String,String> params)
	{
		String resultTemplate = new String(template);
		Enumeration<String> keys = params.keys();
		
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			String value = params.get(key);
			// Backslashes are doubled first and dollar signs escaped next because replaceAll
			// treats both specially in replacement text; the reverse order would double the
			// backslashes added for dollar signs. The delimiters become entities so a value cannot
			// form a new placeholder.
			value = value.replaceAll("\\\\", "\\\\\\\\");
			value = value.replaceAll("\\$", "\\\\\\$");
			value = value.replaceAll("<%", "&lt;%");
			value = value.replaceAll("%>", "%&gt;");
			resultTemplate = resultTemplate.replaceAll("<%=\\s*" + key + "\\s* %>", value);
		}
		
		return resultTemplate;
	}
}

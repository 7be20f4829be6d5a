/*
 * Contract for rendering an object as HTML through a template loader.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import com.ibm.pdq.tools.internal.repository.HTMLTemplateLoader;

interface IPrintable 
{
	public StringBuilder printHtml(HTMLTemplateLoader loader) throws Exception;
}

package com.ibm.pdq.runtime.internal.xml;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM utilities.
 */
public class DOMUtil
{


	/**
	 *		Get the child elements of the given parent that have the given name.
	 */
	public static ArrayList<Element> getNodesByName(Node parent, String nodeName)
	{
		// Only direct children are searched, not deeper descendants, and the result is empty
		// rather than null when none match.
		NodeList nodes = parent.getChildNodes();		
		ArrayList<Element> list = new ArrayList<Element>();
		int n = nodes.getLength();
		for (int i=0; i < n; i++)
		{
			Node aNode = nodes.item(i);
			if (nodeName.equals(aNode.getNodeName()))
			{
				// Any child with a matching node name is cast to Element, so a name shared with a
				// non-element node would fail here.
				list.add((Element) aNode);
			}
		}
		return list;
	}

	/**
	 * 
	 *		Get the captureRecord element under the origin element of the document.
	 */
	public static Element getCaptureRecord(Document doc)
	{
		Node docElem = doc.getDocumentElement();		
		// No null check between steps: a document with no origin child makes the next lookup throw
		// NullPointerException.
		Element origin = getFirstChildByName(docElem, "origin");
		Element captureRecord = getFirstChildByName(origin, "captureRecord");
		return captureRecord;
	}

	/**
	 *		Get the first child node with the given name under the given parent.
	 */
	public static Element getFirstChildByName(Node parent, String childName)
	{
		// Returns the first match in document order; later children with the same name are
		// ignored.
		NodeList nodes = parent.getChildNodes();		
		int n = nodes.getLength();
		for (int i=0; i < n; i++)
		{
			Node aNode = nodes.item(i);
			if (childName.equals(aNode.getNodeName()))
			{
				return (Element) aNode;
			}
		}
		return null;
	}

	/**
	 *		The value of the first node with the given name under the given parent.
	 *
	 * Returns null if no such node was found.
	 */
	public static String getFirstValueByName(Node parent, String childName)
	{
		NodeList nodes = parent.getChildNodes();		
		int n = nodes.getLength();
		for (int i=0; i < n; i++)
		{
			Node aNode = nodes.item(i);
			if (childName.equals(aNode.getNodeName()))
			{
				// getTextContent joins the text of all descendants, so a child with nested
				// elements yields their combined text.
				return aNode.getTextContent();
			}
		}
		return null;
	}

}

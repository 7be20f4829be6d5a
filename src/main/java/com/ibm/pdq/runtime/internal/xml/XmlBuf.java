/*
 * Builds indented XML text step by step, keeping a stack of open element names so endElement knows
 * which tag to close and how deep to indent. A start tag is left without its '>' while attributes
 * may still be added, and any following child, text or branch closes it first. An element that
 * received nothing is closed as a self-closing tag. toString returns the text only once every
 * started element has been ended.
 */
package com.ibm.pdq.runtime.internal.xml;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class XmlBuf
{
    /**
     * Base indentation, added to 2 per open element on every new line.
     */
    int           indent_;

    /**
     * Set once the current element has content; after endElement it becomes whether any element is
     * still open.
     */
    boolean       elementsAdded_ = false;
    boolean       tagOpen_       = false;                 //An '>' closing tag has not been added since the start of the element
    boolean       textAdded_     = false;

    /**
     * Open element names with the innermost first; addFirst and removeFirst use the list as a
     * stack.
     */
    LinkedList<String> elements_      = new LinkedList<String>();
    StringBuilder sb_            = new StringBuilder();

    public XmlBuf(int indent)
    {
        indent_ = indent;
    }

    public void addElement(String element, String text)
    {
        // Null text writes nothing, not even the pending '>'; empty text writes a self-closing
        // tag.
        if(text == null) return;
        
        if(tagOpen_)
        {
            sb_.append('>');
            tagOpen_ = false;
        }
        elementsAdded_ = true;
        // Two per open element plus the base indent; with indent_ 4 and one open element,
        // XmlTags.space gets 6.
        int depth = (2 * elements_.size());
        String space= XmlTags.space(depth+indent_);
        if(text.length() > 0)
        {
            sb_.append(XmlTags.CRLF).append(space).append('<').append(element).append('>').append(XmlTags.escapeElement(text)).append("</").append(element).append('>');
        }
        else
        {
            sb_.append(XmlTags.CRLF).append(space).append('<').append(element).append("/>");
        }        
    }

    public void addElement(String element, Map<String, String> attribs, String text)
    {
        if(text == null) return;
        
        if(tagOpen_)
        {
            sb_.append('>');
            tagOpen_ = false;
        }
        elementsAdded_ = true;
        int depth = (2 * elements_.size());
        String space = XmlTags.space(depth+indent_);
        if(text.length() > 0)
        {
            sb_.append(XmlTags.CRLF).append(space).append('<').append(element).append(getAttribStr(attribs)).append('>').append(XmlTags.escapeElement(text)).append("</").append(element).append('>');
        }
        else
        {
            sb_.append(XmlTags.CRLF).append(space).append('<').append(element).append("/>");
        }        
    }

    public void addElement(String element, Integer value)
    {
        if(value == null) return;
        addElement(element,String.valueOf(value));
    }
    
    public void addElement(String element, Long value)
    {
        if(value == null) return;
        addElement(element,String.valueOf(value));
    }
    
    public void startElement(String element)
    {
        if(tagOpen_)
        {
            sb_.append('>');
            tagOpen_ = false;
        }
        // The tag stays open until a child, text, branch or end arrives, so addAttrib can still
        // extend it.
        tagOpen_ = true;
        elementsAdded_ = true;
        int depth = (2 * elements_.size());
        String space = XmlTags.space(depth+indent_);
        sb_.append(XmlTags.CRLF).append(space).append('<').append(element);
        // The name is pushed after the indentation is computed, so the start tag sits at its
        // parent's depth.
        elements_.addFirst(element);
    }

    public void addAttrib(String attribName, String value)
    {
        // Attributes are allowed only on the innermost element, before any text or child closes
        // its tag.
        if(elements_.size() == 0) throw new IllegalStateException("Cannot add attribute without starting an element first.");
        if(textAdded_) throw new IllegalStateException("Cannot add attribute after adding text to an element.");
        if(!tagOpen_) throw new IllegalStateException("Element tag is already closed. cannot add attributes at this point.");
        // A null value is skipped only after the state checks, so misuse still throws.
        if(value == null) return;

        sb_.append(' ').append(attribName).append("=\"").append(XmlTags.escapeAttrib(value)).append("\"");
    }

    public void addAttrib(String attribName, Integer value)
    {
        if(value == null) return;
        addAttrib(attribName,String.valueOf(value));
    }
    
    public void addText(String text)
    {
        if(elements_.size() == 0) throw new IllegalStateException("Cannot add text without starting an element first.");
        if(tagOpen_)
        {
            sb_.append('>');
            tagOpen_ = false;
        }
        textAdded_ = true;
        // Text follows the '>' directly, with no line break or indentation.
        sb_.append(XmlTags.escapeElement(text));
    }

    public void addText(Integer value)
    {
        if(value == null) return;
        addText(String.valueOf(value));
    }
    
    public void endElement()
    {
        if(elements_.size() == 0) throw new IllegalStateException("There is no element to end.");
        String name = elements_.removeFirst();
        // Children or text put the closing tag on a new line at the parent's depth; otherwise the
        // open start tag is self-closed. For example, startElement("a") then endElement() yields
        // <a/>, while adding a child first yields <a>, the child, and </a> on its own line.
        if((elementsAdded_ && !tagOpen_) || textAdded_) //some elements(excluding self) have already been added.
        {
            int depth = (2 * elements_.size());
            String space = XmlTags.space(depth+indent_);
            sb_.append(XmlTags.CRLF).append(space).append("</").append(name).append('>');
        }
        else
        {
            sb_.append("/>");
        }

        // The parent now contains the element just closed and will get a full closing tag; at top
        // level the flag clears so toString can succeed.
        elementsAdded_ = elements_.size() > 0;
        tagOpen_ = false;
        textAdded_ = false;
    }

    /**
     * Like endElement, but the closing tag follows directly, so startElement("n"), addText("v")
     * and this call yield <n>v</n>.
     */
    public void endElementSameLine()
    {
        if(elements_.size() == 0) throw new IllegalStateException("There is no element to end.");
        String name = elements_.removeFirst();
        if((elementsAdded_ && !tagOpen_) || textAdded_) //some elements(excluding self) have already been added.
        {
            sb_.append("</").append(name).append('>');
        }
        else
        {
            sb_.append("/>");
        }

        elementsAdded_ = elements_.size() > 0;
        tagOpen_ = false;
        textAdded_ = false;
    }
    
    /**
     * The string is appended verbatim, with no escaping or re-indenting.
     */
    public void addBranch(String xmlTree)
    {
        if(xmlTree == null) return;
        if(tagOpen_)
        {
            sb_.append('>');
            tagOpen_ = false;
        }
        elementsAdded_ = true;
        sb_.append(xmlTree);
    }
    
    public void addBranch(XmlExporter xmlExporter)
    {
        if(xmlExporter == null) return;
        
        int depth = (2 * elements_.size());
        // The exporter renders at the current depth so its lines align with sibling elements.
        String xmlTree = xmlExporter.getXml(indent_+depth);
        if(tagOpen_)
        {
            sb_.append('>');
            tagOpen_ = false;
        }
        elementsAdded_ = true;
        sb_.append(xmlTree);
    }        
    
    @Override
    public String toString()
    {
        // Content added outside any element leaves elementsAdded_ set, so all content must sit
        // inside an element that has been ended.
        if(elements_.size() > 0 || elementsAdded_) throw new IllegalStateException("All started elements must be closed before gettig XML as a string. Open tags are: "+elements_.toString());
        if(tagOpen_) throw new IllegalStateException("A new tag has been started but not ended yet."); 
        return sb_.toString();
    }

    private String getAttribStr(Map<String, String> attribs)
    {
        if(attribs == null) return "";
        // Attributes follow the map's iteration order with escaped values; a null map adds none.
        Iterator<String> keys = attribs.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while(keys.hasNext())
        {
            String key = keys.next();
            String value = attribs.get(key);
            sb.append(' ').append(key).append("=\"").append(XmlTags.escapeAttrib(value)).append("\"");
        }
        return sb.toString();
    }

}

package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;

import java.util.ArrayList;
import java.util.List;

/** 
 * This class represents the "statementSet" section of the Xml file.
 *
 * Attributes: 
 *   Name          - This is the name of the StatementSet.
 *   creationTime  - This is the creation time of the StatementSet.
 *   configureStatus - This is the status of the StatementSet.
 *   
 * Elements: 
 *   [0-n]  statements - ArrayList of Statement objects. 
 *   
 */
public class PDQXmlStatementSet {

    private String                    name_;
    private String                    creationTime_;
    /**
     * Starts as REQUIRED; getXmlStart turns it to AUTO for the OpenJPA and DWS origin types.
     */
    private String                    configureStatus_ = "REQUIRED";
    private PDQXmlPackage             package_;
    private PDQXmlStatementSetMetaData statementSetMetaData_;
    private ArrayList<PDQXmlStatement> statements_ = new ArrayList<PDQXmlStatement>();

    /**
     * @return the package_
     */
    public PDQXmlPackage getPackage()
    {
        return package_;
    }

    /**
     * @param pdqXmlPackage the package_ to set and update package link to this statement set
     */
    public void setPackage(PDQXmlPackage pdqXmlPackage)
    {
        this.package_ = pdqXmlPackage;
        if ( package_ != null )
        {
            // Keeps the back link from the package to this set; a null package clears only the
            // forward link.
            package_.setParentStatementSet(this);
        }
    }

    /**
     * Creates the beginning of a StatementSet block.
     *  
     * @param indentSpace number of chars to indent each output line of the xml
     */
    public String getXmlStart(int indentSpace)
    {
        // set the configure status of the file based on the origin type
        if ( "OpenJPA".equals(PDQXml.currentOriginType__) ||
                "DWS".equals(PDQXml.currentOriginType__))
        {
            configureStatus_ = "AUTO";
        }
        
        String indent1 = XmlTags.space(indentSpace);
        String indent2 = XmlTags.space(indentSpace + 2);

        // create the open tag
        return indent1
                + "<"
                + "statementSet"
                + (name_ != null ? " " + "name" + "=\""
                        + XmlTags.escapeAttrib(name_) + "\"" : "")
                + (creationTime_ != null ? " " + "creationTime" + "=\""
                        + XmlTags.escapeAttrib(creationTime_) + "\"" : "")
                + (configureStatus_ != null ? " " + "configureStatus" + "=\""
                        + XmlTags.escapeAttrib(configureStatus_) + "\"" : "")
                + ">"
                + (statementSetMetaData_ != null ? statementSetMetaData_.getXml(indentSpace+2) : "")
                + (package_ != null ? package_.getXml(indentSpace+2) : "")
                + XmlTags.CRLF
                + indent2
                + "<" + "statements" + ">";
    }

    /**
     * Creates the ending of a StatementSet block.
     *  
     * @param indentSpace number of chars to indent each output line of the xml
     */

    public String getXmlEnd(int indentSpace)
    {
        String indent1 = XmlTags.space(indentSpace);
        String indent2 = XmlTags.space(indentSpace + 2);

        // Closes in reverse order: statements first, then statementSet, at the same indents
        // getXmlStart used.
        return indent2 + "</" + "statements" + ">"  + XmlTags.CRLF
                + indent1 + "</" + "statementSet" + ">";
    }

    /**
     * @return the name of the StatementSet
     */
    public String getName()
    {
        return name_;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name_ = name;
    }

    /**
     * @return the creationTime of the StatementSet
     */
    public String getCreationTime()
    {
        return creationTime_;
    }

    /**
     * @param creationTime the creationTime to set
     */
    public void setCreationTime(String creationTime)
    {
        this.creationTime_ = creationTime;
    }

    /**
     * @return the statements
     */
    public ArrayList<PDQXmlStatement> getStatements()
    {
        return statements_;
    }

    /**
     * @param statements the statements to set
     */
    public void setStatements(ArrayList<PDQXmlStatement> statements)
    {
        this.statements_ = statements;
    }

    /**
     * get statement descriptors for the binder
     */
    public List<StatementDescriptorImpl> getStatementDescriptorsForBinder()
    {
        ArrayList<StatementDescriptorImpl> listOfStatementDescriptors = new ArrayList<StatementDescriptorImpl>();

        for (PDQXmlStatement pdqXmlStatement : statements_)
        {
            PDQXmlStatementDescriptor sd = pdqXmlStatement.getPDQXmlStatementDescriptor();
            PDQXmlStatementAttributes attr = sd.getStatementAttributes();
            // A statement with no attributes counts as bindable; only an explicit isBindable false
            // keeps it from the binder.
            if ( (null == attr) || (attr.isBindable()) )
            {
                listOfStatementDescriptors.add( pdqXmlStatement.getPDQXmlStatementDescriptor()
                                                            .createStatementDescriptorForBinder() );
            }           
        }
        
        return listOfStatementDescriptors;
    }

    /**
     * @return the statementSetMetaData
     */
    public PDQXmlStatementSetMetaData getStatementSetMetaData()
    {
        return statementSetMetaData_;
    }

    /**
     * @param statementSetMetaData the statementSetMetaData to set
     */
    public void setStatementSetMetaData( PDQXmlStatementSetMetaData statementSetMetaData )
    {
        this.statementSetMetaData_ = statementSetMetaData;
    }

    public String getConfigureStatus()
    {
        return configureStatus_;
    }

    public void setConfigureStatus( String pdqXmlConfigureStatus )
    {
        this.configureStatus_ = pdqXmlConfigureStatus;
    }

}

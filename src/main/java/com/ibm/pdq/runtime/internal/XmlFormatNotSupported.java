package com.ibm.pdq.runtime.internal;

import java.sql.SQLException;

/**
 * This exception indicates that the xml service that is being called does not support the xml format.
 */
public class XmlFormatNotSupported extends SQLException {

    public XmlFormatNotSupported(String msg) {
        super(msg);
    }

}

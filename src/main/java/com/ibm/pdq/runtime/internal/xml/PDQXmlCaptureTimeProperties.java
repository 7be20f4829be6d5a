package com.ibm.pdq.runtime.internal.xml;

/**
 * captureTimeProperties
 * <p>
 * This element records properties at capture time.
 * <p>
 * This class is part of the export capture schema V4.
 * 
 */

class PDQXmlCaptureTimeProperties implements XmlExporter {

	/**
	 * This field specifies the value of the SQL literal substitution setting
	 * during capture: 21 (NOT_SET), 22 (ENABLE) or 23 (DISABLE).
	 */
	private final short sqlLiteralSubstitution_;

	/**
	 * Defaults to 21, NOT_SET.
	 */
	protected PDQXmlCaptureTimeProperties() {
		this((short) 21);
	}

	protected PDQXmlCaptureTimeProperties(short sqlLiteralSubstitution) {
		sqlLiteralSubstitution_ = sqlLiteralSubstitution;
	}

	protected short getSqlLiteralSubstitution() {
		return sqlLiteralSubstitution_;
	}

	protected String getSqlLiteralSubstitutionString() {
		switch (sqlLiteralSubstitution_) {
		case 21:
			return "NOT_SET";
		case 22:
			return "ENABLE";
		case 23:
			return "DISABLE";
		default:
			// Values outside 21 to 23 are written as their number rather than rejected.
			return Short.toString(sqlLiteralSubstitution_);
		}
	}

	@Override
	public String getXml(int indentSpace) {
		XmlBuf buf = new XmlBuf(indentSpace);
		buf.startElement("captureTimeProperties");
		buf.addAttrib("sqlLiteralSubstitution", getSqlLiteralSubstitutionString());
		buf.endElement();
		return buf.toString();
	}

}

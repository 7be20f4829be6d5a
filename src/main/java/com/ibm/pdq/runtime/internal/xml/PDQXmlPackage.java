package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;

import java.util.ArrayList;

/**
 * Package binding settings for the parent statement set; the greatest section number used is
 * worked out from that set's statements.
 */
public class PDQXmlPackage implements XmlExporter {
	private String packageName_;
	private String collectionName_;
	/**
	 * Zero means no token has been set; getXml then leaves out both the token and the greatest
	 * section number.
	 */
	private long consistencyToken_ = 0L;
	private String packageVersion_;
	private String bindOptions_;
	private boolean bindable_ = true;
	private boolean forceSingleBindIsolation_ = false;
	private boolean ddlPackage_ = false;
	private PDQXmlStatementSet parentStatementSet_;
	private int greatestSectionNumberUsed_ = 0;

	public void setParentStatementSet(PDQXmlStatementSet parent) {
		parentStatementSet_ = parent;
	}

	/**
	 * @return the collectionName_
	 */
	public String getCollectionName() {
		return collectionName_;
	}

	/**
	 * @param collectionName
	 *            the collectionName_ to set
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName_ = collectionName;
	}

	/**
	 * @return the consistencyToken
	 */
	public long getConsistencyToken() {
		return consistencyToken_;
	}

	/**
	 * @param consistencyToken
	 *            The consistencyToken to set. 64bit consistency token
	 */
	public void setConsistencyToken(long consistencyToken) {
		consistencyToken_ = consistencyToken;
	}

	/**
	 * @param consistencyToken
	 *            The consistencyToken to set. 8-byte consistency token
	 */
	public void setConsistencyToken(byte[] consistencyToken) {
		// The byte form is turned into the same long kept by the long setter.
		consistencyToken_ = StatementDescriptorImpl.bytesToTimestamp(consistencyToken);
	}

	/**
	 * @param consistencyToken
	 *            The consistencyToken to set. Hexadecimal representation of
	 *            consistency token.
	 */
	public void setConsistencyToken(String consistencyToken) {
		// The string is first turned into bytes and then goes through the byte[] setter, so all
		// three setters store one long.
		byte[] bytes = StatementDescriptorImpl.stringToBytes(consistencyToken);
		setConsistencyToken(bytes);
	}

	/**
	 * @return the packageName_
	 */
	public String getPackageName() {
		return packageName_;
	}

	/**
	 * @param packageName
	 *            the packageName_ to set
	 */
	public void setPackageName(String packageName) {
		this.packageName_ = packageName;
	}

	/**
	 * @return the packageVersion_
	 */
	public String getPackageVersion() {
		return packageVersion_;
	}

	/**
	 * @param packageVersion
	 *            the packageVersion_ to set
	 */
	public void setPackageVersion(String packageVersion) {
		this.packageVersion_ = packageVersion;
	}

	/**
	 * @return greatestSectionNumberUsed_
	 */
	public int getGreatestSectionNumberUsed() {
		return greatestSectionNumberUsed_;
	}

	/**
	 * @param greatestSectionNumberUsed
	 *            the greatestSectionNumberUsed_ to set
	 */
	protected void setGreatestSectionNumberUsed(int greatestSectionNumberUsed) {
		this.greatestSectionNumberUsed_ = greatestSectionNumberUsed;
	}

	/**
	 * Calculate Greatest Section Number Used based on statements with
	 * sectionNumber assigned. Also include sections reserved for each
	 * statement.
	 */
	public void setGreatestSectionNumberUsedBasedOnAssignedSectionNumbersAndReservedSections() {
		// Reset first, so every early return below leaves the result at 0.
		greatestSectionNumberUsed_ = 0;
		// The check is made on the parent set's package, not necessarily on this object; no
		// parent, no package or a package that is not bindable gives 0.
		if (null == parentStatementSet_ || null == parentStatementSet_.getPackage() || !parentStatementSet_.getPackage().isBindable()) {
			return;
		}
		ArrayList<PDQXmlStatement> statements = parentStatementSet_.getStatements();

		if (null == statements) {
			return;
		}
		// Null statements and statements without a descriptor are skipped.
		for (PDQXmlStatement statement : statements) {
			int sectionNumber = -1;
			int numReservedSections = 0;
			if (null == statement) {
				continue;
			}
			PDQXmlStatementDescriptor statementDescriptor = statement.getPDQXmlStatementDescriptor();
			if (null == statementDescriptor) {
				continue;
			}
			sectionNumber = statementDescriptor.getSectionNumber();
			numReservedSections = statement.getNumReservedSections();
			// Reserved sections come after the assigned one: section 5 with 2 reserved counts as
			// 7, and the largest such sum is kept.
			if (0 < sectionNumber) {
				// Greatest Section Number Used found
				greatestSectionNumberUsed_ = Math.max(greatestSectionNumberUsed_, sectionNumber + numReservedSections);
				continue;
			} else {
				PDQXmlStatementAttributes statementAttributes = statementDescriptor.getStatementAttributes();
				// A statement with no attributes counts as bindable, so it also ends the scan when
				// no section is assigned.
				if (null != statementAttributes && !statementAttributes.isBindable()) {
					continue;
				} else {
					// a bindable statement without an assigned section number:
					// the greatest section number used cannot be determined
					greatestSectionNumberUsed_ = 0;
					// One bindable statement without a section number makes the result 0, even if
					// larger numbers were already found.
					break;
				}
			}
		}
	}
	/**
	 * @return the statements of the parent statement set
	 */
	public ArrayList<PDQXmlStatement> getStatements() {
		// Passes through the parent set's list, or null when no parent is set.
		if (parentStatementSet_ != null) {
			return parentStatementSet_.getStatements();
		} else {
			return null;
		}
	}

	/**
	 * @return the bindOptions_
	 */
	public String getBindOptions() {
		return bindOptions_;
	}

	/**
	 * @param bindOptions
	 *            the bindOptions to set
	 */
	public void setBindOptions(String bindOptions) {
		this.bindOptions_ = bindOptions;
	}

	public String getXml(int indentSpace) {
		XmlBuf buf = new XmlBuf(indentSpace);

		buf.startElement("package");
		buf.addAttrib("name", packageName_);
		// The section count is computed again on every export, so it follows the statements as
		// they are at that time.
		if (0L != consistencyToken_) {
			setGreatestSectionNumberUsedBasedOnAssignedSectionNumbersAndReservedSections();
			buf.addAttrib("consistencyToken", StatementDescriptorImpl.getTimestampAsString(consistencyToken_));
			buf.addAttrib("greatestSectionNumberUsed", Integer.valueOf(greatestSectionNumberUsed_));
		}
		if (null != collectionName_) {
			buf.addAttrib("collection", collectionName_);
		} else {
			// A missing collection is written as NULLID, so the collection attribute is always
			// there.
			buf.addAttrib("collection", "NULLID");
		}
		buf.addAttrib("version", packageVersion_);
		buf.addAttrib("bindOptions", bindOptions_);
		buf.addAttrib("isBindable", Boolean.valueOf(bindable_).toString());		
		buf.addAttrib("isDDLPackage", Boolean.valueOf(ddlPackage_).toString());
		buf.addAttrib("forceSingleBindIsolation", Boolean.valueOf(forceSingleBindIsolation_).toString());

		buf.endElement();
		return buf.toString();
	}

	/**
	 * @return the status of this package.
	 */
	public boolean isBindable() {
		return bindable_;
	}

	/**
	 * @param bindable
	 *            set the bindable flag for this package.
	 */
	public void setBindable(boolean bindable) {
		this.bindable_ = bindable;
	}
	/**
	 * @return the forceSingleBindIsolation_
	 */
	public boolean isForceSingleBindIsolation() {
		return forceSingleBindIsolation_;
	}

	/**
	 * @param forceSingleBindIsolation
	 *            set the force single bind isolation flag for this package.
	 */
	public void setForceSingleBindIsolation(boolean forceSingleBindIsolation) {
		this.forceSingleBindIsolation_ = forceSingleBindIsolation;
	}
}

package com.ibm.pdq.tools.internal.generator.jdt;

/**
 * A simple class which contains the values for a JoinColumn, in
 * order to be able to use them as a hash key for maps and sets.
 *
 */
class JoinColumnValues {

	protected String joinColumnColumnName;
	protected String joinColumnColumnTableName;
	protected String joinColumnColumnPropertyName;
	protected String joinColumnColumnPrefix;
	protected boolean joinColumnPropertyNameFromDefault;

	/**
	 * Constructor that sets the state of the column specific class like the
	 * name, property name, prefix and property default status.
	 *
	 * @param joinColumnColumnName Name of the column
	 * @param joinColumnColumnPropertyName name of the property corresponding to the column
	 * @param joinColumnColumnTableName name of the table
	 * @param joinColumnColumnPrefix prefix provided, if any
	 * @param joinColumnPropertyNameFromDefault true if the property name corresponded to JoinColumn, false otherwise
	 */
	protected JoinColumnValues(String joinColumnColumnName, String joinColumnColumnPropertyName, String joinColumnColumnTableName, String joinColumnColumnPrefix, boolean joinColumnPropertyNameFromDefault) {
		this.joinColumnColumnName = joinColumnColumnName;
		this.joinColumnColumnPropertyName = joinColumnColumnPropertyName;
		this.joinColumnColumnTableName = joinColumnColumnTableName;
		this.joinColumnColumnPrefix = joinColumnColumnPrefix;
		this.joinColumnPropertyNameFromDefault = joinColumnPropertyNameFromDefault;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Each field contributes in a fixed order; null strings count as 0 and the boolean as 1231
		// or 1237, matching the null handling in equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((joinColumnColumnName == null) ? 0 : joinColumnColumnName.hashCode());
		result = prime * result
				+ ((joinColumnColumnPrefix == null) ? 0 : joinColumnColumnPrefix.hashCode());
		result = prime * result
				+ ((joinColumnColumnPropertyName == null) ? 0 : joinColumnColumnPropertyName.hashCode());
		result = prime * result
				+ ((joinColumnColumnTableName == null) ? 0 : joinColumnColumnTableName.hashCode());
		result = prime * result + ((joinColumnPropertyNameFromDefault) ? 1231 : 1237);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Null fields equal only null fields; instanceof also admits subclasses, so a subclass
		// adding fields must not rely on this equals.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof JoinColumnValues))
			return false;
		JoinColumnValues other = (JoinColumnValues) obj;
		if (joinColumnColumnName == null) {
			if (other.joinColumnColumnName != null)
				return false;
		} else if (!joinColumnColumnName.equals(other.joinColumnColumnName))
			return false;
		if (joinColumnColumnPrefix == null) {
			if (other.joinColumnColumnPrefix != null)
				return false;
		} else if (!joinColumnColumnPrefix.equals(other.joinColumnColumnPrefix))
			return false;
		if (joinColumnColumnPropertyName == null) {
			if (other.joinColumnColumnPropertyName != null)
				return false;
		} else if (!joinColumnColumnPropertyName.equals(other.joinColumnColumnPropertyName))
			return false;
		if (joinColumnColumnTableName == null) {
			if (other.joinColumnColumnTableName != null)
				return false;
		} else if (!joinColumnColumnTableName.equals(other.joinColumnColumnTableName))
			return false;
		if (joinColumnPropertyNameFromDefault != other.joinColumnPropertyNameFromDefault)
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return  "{"+joinColumnColumnTableName+":"+joinColumnColumnName+":"+ joinColumnColumnPropertyName+":"+joinColumnColumnPrefix+":"+joinColumnPropertyNameFromDefault+"}";
	}

}

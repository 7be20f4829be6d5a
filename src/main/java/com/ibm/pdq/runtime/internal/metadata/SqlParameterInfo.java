package com.ibm.pdq.runtime.internal.metadata;

/**
 * Mutable holder for one parameter placeholder found in an SQL string: its kind, position and host
 * variable name.
 */
public final class SqlParameterInfo
{
	public enum ParameterEntryInfoInSQL {
		isHostVariable__, //:var type parameter type
		isBean_OR_Map__, //:var.x type parameter type
		isNonPositionalParameterMarker__, // :parm type parameter type
		isPositionalParameterMarker__, // ? type parameter type
		isOutputParmMarker__, //?=  or :hostvar=  type parameter type
		isArrayInputHostVariable__, //:#var type parameter type
		isArrayInputPositionalParameterMarker__, // ?# type parameter type
		isArrayInputNonPositionalParameterMarker__ // :#parm type parameter type
	}

	/**
	 * parameterPositionZeroBased is zero based value of parameter place holder position from Left to Right.
	 */
	private ParameterEntryInfoInSQL parameterEntryTypeInSQLString_;
	/**
	 * Zero-based position of the placeholder, counted from left to right in the SQL string.
	 */
	private int parameterPosition_;
	private String hostVariableName_;
	
	/**
	 * Sets all three values at once. The individual setters below change one value each.
	 */
	public void setSqlParameterInfo(ParameterEntryInfoInSQL parameterEntryTypeInSQLString, int parameterPosition, String hostVariableName) {
		this.parameterEntryTypeInSQLString_=parameterEntryTypeInSQLString;
		this.parameterPosition_=parameterPosition;
		this.hostVariableName_=hostVariableName;
	}

	public void setParameterEntryType(ParameterEntryInfoInSQL parameterEntryTypeInSQLString) {
		this.parameterEntryTypeInSQLString_ = parameterEntryTypeInSQLString;
	}
	public void setParameterPositionZeroBased(int parameterPosition) {
		this.parameterPosition_ = parameterPosition;
	}
	public void setHostVariableName(String hostVariableName) {
		this.hostVariableName_ = hostVariableName;
	}
	
	public ParameterEntryInfoInSQL getParameterEntryTypeInSQLString () {
		return this.parameterEntryTypeInSQLString_;
	}
	public int getParameterPositionZeroBased () {
		return this.parameterPosition_;
	}
	public String getHostVariableName () {
		return this.hostVariableName_;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("parameterPositionZeroBased: ")
			.append(this.parameterPosition_);
		sb.append(", parameterEntryTypeInSQLString: ")
			.append(this.parameterEntryTypeInSQLString_);
		sb.append(", hostVariableName: ")
			.append(this.hostVariableName_);
		return sb.toString();
	}

}

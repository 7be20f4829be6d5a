/*
 * Groups the tuned attributes of one entity under its class name.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init;

import java.util.List;

public class TunedClass {

	private String className;
	private List<TunedAttribute> tunedAttributes;

	public TunedClass(String className, List<TunedAttribute> tunedAttributes) {
		this.className = className;
		this.tunedAttributes = tunedAttributes;
	}

	public TunedClass() {
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<TunedAttribute> getTunedAttributes() {
		return tunedAttributes;
	}

	/**
	 * Keeps the given list itself, so items the caller adds to it later appear through
	 * getTunedAttributes.
	 */
	public void setAttributeTunedSettingList(
			List<TunedAttribute> attributeTunedSettingList) {
		this.tunedAttributes = attributeTunedSettingList;
	}

	/**
	 * Two classes are equal when their names match ignoring case; the attribute lists are not
	 * compared.
	 */
	public boolean equals(Object o) {
		if (o instanceof TunedClass) {
			TunedClass tunedClass = (TunedClass) o;
			if (tunedClass.getClassName().equalsIgnoreCase(this.className))
				return true;
			else
				return false;
		} else
			return false;
	}

}

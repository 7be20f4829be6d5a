/*
 * Carries the tuning outcome for one attribute: a fetch mode string, the lazy and extra-lazy
 * flags, and whether tuning was accepted. It has no setters, so the values are fixed by the
 * constructor.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init;

public class TunedAttribute {
	private String attributeName;
	private String fetchMode;
	private boolean lazy;
	private boolean tuningReqd = false;
	private boolean extraLazy = false;

	public TunedAttribute(String attributeName, String fetchMode,
			boolean lazy, boolean tuningReqd, boolean extraLazy) {
		this.attributeName = attributeName;
		this.fetchMode = fetchMode;
		this.lazy = lazy;
		this.tuningReqd = tuningReqd;
		this.extraLazy = extraLazy;
	}

	public boolean isExtraLazy() {
		return this.extraLazy;
	}
	
	public boolean isTuningReqd() {
		return tuningReqd;
	}

	public boolean isLazy() {
		return lazy;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getFetchMode() {
		return fetchMode;
	}

	/**
	 * Matches on the attribute name alone, ignoring case, so "items" equals "ITEMS" whatever their
	 * fetch modes or flags.
	 */
	public boolean equals(Object o) {
		if (o instanceof TunedAttribute) {
			TunedAttribute tunedAttribute = (TunedAttribute) o;
			if (tunedAttribute.getAttributeName().equalsIgnoreCase(
					this.attributeName))
				return true;
			else
				return false;
		} else
			return false;
	}

}

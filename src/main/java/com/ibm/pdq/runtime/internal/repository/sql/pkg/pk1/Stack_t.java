package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of STACK_T, as the AccessMetaData row handlers fill it.
 */
public class Stack_t {

	/**
	 * Both keys are Integer, so a null column stays null rather than becoming zero.
	 */
	protected Integer stack_id;
	protected Integer metadatasrc_key;

	public Stack_t() {
	}

	public Integer getStack_id() {
		return stack_id;
	}

	public void setStack_id(Integer stack_id) {
		this.stack_id = stack_id;
	}

	public Integer getMetadatasrc_key() {
		return metadatasrc_key;
	}

	public void setMetadatasrc_key(Integer metadatasrc_key) {
		this.metadatasrc_key = metadatasrc_key;
	}
}

/*
 * Pairs a RowIterator with an ExportTable. next() returns null instead of throwing once rows run
 * out, and the column names come from the table.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export;

public class TableReader {

	private RowIterator rowIterator = null;
	private ExportTable table = null;

	public TableReader(RowIterator ri, ExportTable table) {
		this.rowIterator = ri;
		this.table = table;
	}

	public String[] getColumnNames() {
		return this.table.getColumnNames();
	}

	public Object[] next() {
		Object[] nextRow = null;
		if (this.rowIterator.hasNext()) {
			nextRow = this.rowIterator.next();
		}

		return nextRow;
	}
}

/*
 * Maps each SqlStatementType ordinal to a case number, so an int switch can branch on statement
 * type: INSERT 1, UPDATE 2, DELETE 3, MERGE 4, any other type 0.
 */
package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.pdq.runtime.statement.SqlStatementType;

class DB2ConnectionExecutionHandler$2 {
	static final int[] $SwitchMap$com$ibm$pdq$runtime$statement$SqlStatementType = new int[SqlStatementType.values().length];

	static {
		// Each slot is filled in its own try, so a NoSuchFieldError for one missing constant
		// leaves only that slot at 0.
		try {
			$SwitchMap$com$ibm$pdq$runtime$statement$SqlStatementType[SqlStatementType.INSERT.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$ibm$pdq$runtime$statement$SqlStatementType[SqlStatementType.UPDATE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$ibm$pdq$runtime$statement$SqlStatementType[SqlStatementType.DELETE.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$ibm$pdq$runtime$statement$SqlStatementType[SqlStatementType.MERGE.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {}
	}
}

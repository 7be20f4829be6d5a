/*
 * Groups flat statement rows into one StatementSetModel per package and answers lookups by package
 * keys. Packages are matched by collection, name and version, ignoring case. includeStatement
 * keeps the last matched set in effStmtModel, so consecutive rows for the same package skip the
 * list scan. Sets stay in the order in which each package first appears.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PDQBaseModel 
{
	private Collection<StatementSetModel> pdqs = new ArrayList<StatementSetModel>();
	/**
	 * Cache of the set that received the previous row; null until the first call.
	 */
	private StatementSetModel effStmtModel = null;
	
	public Collection<StatementSetModel> getPackageModels()
	{
		return pdqs;
	}
	
	/**
	 * Token, bindability and status are taken only from the first row of a package; later rows for
	 * that package add only their statement fields.
	 */
	public void includeStatement(String collectionId, String pkgNameRoot, String dbPkgVersion, String consistencyToken, String sql, 
			String processedSql, String lastUpdated, String pkgIsBindable, 
			String pkgConfigStatus, String executionCount, String sectionNumber)
	{
		boolean isFoundInList = false;

		if(effStmtModel == null || !effStmtModel.pkg.isEquivalent(collectionId, pkgNameRoot, dbPkgVersion)) 
		{		
			for(Iterator<StatementSetModel> pdqIterator = pdqs.iterator(); pdqIterator.hasNext(); )
			{
				StatementSetModel pkgModel = pdqIterator.next();
				
				if(pkgModel.pkg.isEquivalent(collectionId, pkgNameRoot, dbPkgVersion)) 
				{
					isFoundInList = true;
					effStmtModel = pkgModel;
					
					break;
				}
			}
			
			if(!isFoundInList)
			{
				effStmtModel = new StatementSetModel(collectionId, pkgNameRoot, dbPkgVersion, consistencyToken, pkgIsBindable, pkgConfigStatus, executionCount);
				pdqs.add(effStmtModel);
			}
		}
		
		effStmtModel.includeStatement(sql, processedSql, lastUpdated, executionCount, sectionNumber);
	}
	
	/**
	 * Returns the first equivalent set, or null when none matches.
	 */
	protected StatementSetModel getStatementSetModel(String collectionId, String name, String version) 
	{ 
		StatementSetModel result = null;
		
		for(StatementSetModel pkgPdq : pdqs) 
		{
			if(pkgPdq.pkg.isEquivalent(collectionId, name, version)) 
			{
				result = pkgPdq;
				break;
			}
		}
		return result; 
	}
	
	/**
	 * Returns a new empty list when the package has no set, so callers can iterate without a null
	 * check; otherwise the set's own live list is returned.
	 */
	protected Collection<StatementModel> getStatementModels(PackageModel pkgModel)
	{
		StatementSetModel stmtSetModel = getStatementSetModel(pkgModel.getCollectionId(), pkgModel.getPkgNameRoot(), pkgModel.getDbPkgVersion());
		
		if(stmtSetModel != null)
		{
			return stmtSetModel.getStatements();
		}
		else
		{
			return new ArrayList<StatementModel>(0);
		}
	}
	
	public class StatementSetModel
	{
		private PackageModel pkg = null;
		private Collection<StatementModel> statements = new ArrayList<StatementModel>();
		/**
		 * Defaults to false and changes only through setIsInUpdatePdq.
		 */
		private boolean isInUpdatedPdq = false;
		
		private StatementSetModel(String collectionID, String name, String version, String consistencyToken, String pkgIsBindable, 
				String pkgConfigStatus, String executionCount)
		{
			pkg = new PackageModel(collectionID, name, version, consistencyToken, pkgIsBindable, pkgConfigStatus);
		}
		
		private void includeStatement(String prepareSql, String processedSql, String lastUpdated, String executionCount, String sectionNumber)
		{
			StatementModel stmt = new StatementModel(prepareSql, processedSql, lastUpdated, executionCount, sectionNumber);
			statements.add(stmt);
		}
		
		public PackageModel getPackageModel()
		{
			return this.pkg;
		}
		
		public Collection<StatementModel> getStatements()
		{
			return this.statements;
		}
		
		protected void setIsInUpdatePdq(boolean isInUpdatedPdq)
		{
			this.isInUpdatedPdq = isInUpdatedPdq;
		}
		
		protected boolean isInUpdatePdq()
		{
			return isInUpdatedPdq;
		}
	}
}

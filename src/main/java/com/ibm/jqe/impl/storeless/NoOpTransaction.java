/*
 * Stands in for a storage transaction in an engine with no data store: most TransactionController
 * calls print a warning through stubbedOut and return null, 0 or false, while commit, abort and a
 * few property and savepoint calls return quietly. Sorting is the one real service. createSort
 * registers a StorelessSortController under an int id, openSort and dropSort look it up by that
 * id, and openSortScan wraps the sorted rows in a StorelessScanController. The sorts and
 * freeSortIds lists are shared by all these calls and by any nested transaction, since
 * startNestedUserTransaction returns this same object.
 */
package com.ibm.jqe.impl.storeless;

import com.ibm.jqe.sql.iapi.error.StandardException;
import com.ibm.jqe.sql.iapi.services.context.ContextManager;
import com.ibm.jqe.sql.iapi.services.io.FormatableBitSet;
import com.ibm.jqe.sql.iapi.services.io.Storable;
import com.ibm.jqe.sql.iapi.services.locks.CompatibilitySpace;
import com.ibm.jqe.sql.iapi.store.access.AccessFactory;
import com.ibm.jqe.sql.iapi.store.access.BackingStoreHashtable;
import com.ibm.jqe.sql.iapi.store.access.ColumnOrdering;
import com.ibm.jqe.sql.iapi.store.access.ConglomerateController;
import com.ibm.jqe.sql.iapi.store.access.DatabaseInstant;
import com.ibm.jqe.sql.iapi.store.access.DynamicCompiledOpenConglomInfo;
import com.ibm.jqe.sql.iapi.store.access.FileResource;
import com.ibm.jqe.sql.iapi.store.access.GroupFetchScanController;
import com.ibm.jqe.sql.iapi.store.access.Qualifier;
import com.ibm.jqe.sql.iapi.store.access.RowLocationRetRowSource;
import com.ibm.jqe.sql.iapi.store.access.ScanController;
import com.ibm.jqe.sql.iapi.store.access.SortController;
import com.ibm.jqe.sql.iapi.store.access.SortCostController;
import com.ibm.jqe.sql.iapi.store.access.SortObserver;
import com.ibm.jqe.sql.iapi.store.access.StaticCompiledOpenConglomInfo;
import com.ibm.jqe.sql.iapi.store.access.StoreCostController;
import com.ibm.jqe.sql.iapi.store.access.TransactionController;
import com.ibm.jqe.sql.iapi.store.raw.Loggable;
import com.ibm.jqe.sql.iapi.types.DataValueDescriptor;
import com.ibm.jqe.sql.iapi.types.DataValueFactory;
import com.ibm.jqe.sql.iapi.util.ReuseFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A NO-OP Transaction for use by the restricted JQE Engine.
 *
 */
public class NoOpTransaction 
    implements TransactionController {


    /**
     * Registry of sort controllers indexed by sort id; a slot holds null once its sort is dropped,
     * and the list itself stays null until the first createSort.
     */
    private ArrayList     sorts;
    /**
     * Integer ids whose slots dropSort has nulled, kept as a stack so createSort reuses the most
     * recently freed id first.
     */
    private ArrayList     freeSortIds;
 
    /**
     * Only prints the given label to standard output and never throws, so each caller goes on to
     * return its neutral default value.
     */
    protected static void stubbedOut(String callStack)
   {

       System.out.println("-=-> WARNING: Stubbed out method '"+
           callStack+"(...)' was called during execution.");
   }

   public AccessFactory getAccessManager()
   {
       stubbedOut("NoOpTransaction.getAccessManager");
       return null;
   }
 
   /**
    * Reports the call and answers false, so every conglomerate id looks absent to the caller.
    */
   public boolean conglomerateExists(long conglomId) throws StandardException
   {
       stubbedOut("NoOpTransaction.conglomerateExists");
       return false;
   }

   /**
    * Returns 0 as the new conglomerate id after the warning; nothing is created, so there is
    * nothing to open under that id later.
    */
   public long createConglomerate(String implementation,
           DataValueDescriptor[] template,
           ColumnOrdering[] columnOrder,
           int[] collationIds,
           Properties properties,
           int temporaryFlag) throws StandardException
   {
       stubbedOut("NoOpTransaction.createConglomerate");
       return 0;
   }

   public long createAndLoadConglomerate(String implementation,
           DataValueDescriptor[] template,
           ColumnOrdering[] columnOrder,
           int[] collationIds,
           Properties properties,
           int temporaryFlag,
           RowLocationRetRowSource rowSource,
           long[] rowCount) throws StandardException
   {
       stubbedOut("NoOpTransaction.createAndLoadConglomerate");
       return 0;
   }
 
   public long recreateAndLoadConglomerate(String implementation, 
           boolean recreate_ifempty,
           DataValueDescriptor[] template,
           ColumnOrdering[] columnOrder,
           int[] collationIds,
           Properties properties,
           int temp_flag, 
           long orig_conglomId,
           RowLocationRetRowSource rowSource,
           long[] rowCount) throws StandardException
   {
       stubbedOut("NoOpTransaction.recreateAndLoadConglomerate");
       return 0;
   }
 
   public void addColumnToConglomerate(long conglomId, int column_id,
           Storable template_column, int collation_id)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.addColumnToConglomerate");
   }

   public void dropConglomerate(long conglomId) throws StandardException
   {
       stubbedOut("NoOpTransaction.dropConglomerate");
   }

   public long findConglomid(long containerId) throws StandardException
   {
       stubbedOut("NoOpTransaction.findConglomid");
       return 0;
   }

   public long findContainerid(long containerId) throws StandardException
   {
       stubbedOut("NoOpTransaction.findContainderid");
       return 0;
   }

   /**
    * Hands back this object, so the nested transaction shares the same sort registry and the
    * readOnly flag has no effect.
    */
   public TransactionController startNestedUserTransaction(boolean readOnly)
           throws StandardException
   {
       return this;
   }
   
   public Properties getUserCreateConglomPropList()
   {
       stubbedOut("NoOpTransaction.getUserCreateConglomPropList");
       return null;
   }

   /**
    * After the warning the caller receives null rather than a controller.
    */
   public ConglomerateController openConglomerate(long conglomId,
           boolean hold,
           int openMode,
           int lockLevel,
           int isolationLevel) throws StandardException
   {
       stubbedOut("NoOpTransaction.openConglomerate");
       return null;
   }
 
   public ConglomerateController openCompiledConglomerate(boolean hold,
           int openMode,
           int lockLevel,
           int isolationLevel,
           StaticCompiledOpenConglomInfo staticInfo,
           DynamicCompiledOpenConglomInfo dynamicInfo)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.openCompiledConglomerate");
       return null;
   }

   public BackingStoreHashtable createBackingStoreHashtableFromScan(
            long conglomId,
            int open_mode,
            int lock_level,
            int isolation_level,
            FormatableBitSet scanColumnList,
            DataValueDescriptor[] startKeyValue,
            int startSearchOperator,
            Qualifier[][] qualifier,
            DataValueDescriptor[] stopKeyValue,
            int stopSearchOperator,
            long max_rowcnt,
            int[] key_column_numbers,
            boolean remove_duplicates,
            long estimated_rowcnt,
            long max_inmemory_rowcnt,
            int initialCapacity,
            float loadFactor,
            boolean collect_runtimestats,
            boolean skipNullKeyColumns,
            boolean keepAfterCommit)
            throws StandardException
   {
       stubbedOut("NoOpTransaction.createBackingStoreHashtableFromScan");
       return null;
   }

   public ScanController openScan(long conglomId,
           boolean hold,
           int openMode,
           int lockLevel,
           int isolationLevel,
           FormatableBitSet scanColumnList,
           DataValueDescriptor[] startKeyValue,
           int startSearchOperator,
           Qualifier[][] qualifier,
           DataValueDescriptor[] stopKeyValue,
           int stopSearchOperator)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.openScan");
       return null;
   }

   public ScanController openCompiledScan(boolean hold,
           int openMode,
           int lockLevel,
           int isolationLevel,
           FormatableBitSet scanColumnList,
           DataValueDescriptor[] startKeyValue,
           int startSearchOperator,
           Qualifier[][] qualifier,
           DataValueDescriptor[] stopKeyValue,
           int stopSearchOperator,
           StaticCompiledOpenConglomInfo staticInfo,
           DynamicCompiledOpenConglomInfo dynamicInfo)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.openCompiledScan");
       return null;
   }

   public GroupFetchScanController openGroupFetchScan(long conglomId,
           boolean hold,
           int openMode,
           int lockLevel,
           int isolationLevel,
           FormatableBitSet scanColumnList,
           DataValueDescriptor[] startKeyValue, 
           int startSearchOperator,
           Qualifier[][] qualifier, 
           DataValueDescriptor[] stopKeyValue, 
           int stopSearchOperator)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.openGroupFetchScan");
       return null;
   }

   public GroupFetchScanController defragmentConglomerate(long conglomId,
           boolean online_mode, 
           boolean purge,
           int open_mode,
           int lock_level,
           int isolation_level) throws StandardException
   {
       stubbedOut("NoOpTransaction.defragmentConglomerate");
       return null;
   }

   public void purgeConglomerate(long conglomId) throws StandardException
   {
       stubbedOut("NoOpTransaction.purgeConglomerate");
   }

   public void compressConglomerate(long conglomId) throws StandardException
   {
       stubbedOut("NoOpTransaction.compressConglomerate");
   }
   
   public boolean fetchMaxOnBtree(long conglomId, 
           int open_mode, 
           int lock_level,
           int isolation_level,
           FormatableBitSet scanColumnList,
           DataValueDescriptor[] fetchRow) throws StandardException
   {
       stubbedOut("NoOpTransaction.fetchMaxOnBtree");
       return false;
   }

   /**
     * Store cost estimation is not supported here; always returns null.
     *
     * @param conglomId the conglomerate id of the stored conglomerate
     *
     * @exception  StandardException  Standard exception policy.
     *
	 * @see com.ibm.jqe.sql.iapi.store.access.StoreCostController
     **/
    public StoreCostController openStoreCost(long conglomId)
        throws StandardException
    {
        return null;
    }

   /**
    * Reports 0 open items, since this transaction keeps no open conglomerates or scans.
    */
   public int countOpens(int openMode)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.countOpens");
       return 0;
   }

   public String debugOpened()
           throws StandardException
   {
       stubbedOut("NoOpTransaction.debugOpened");
       return null;
   }

   public FileResource getFileHandler()
   {
       stubbedOut("NoOpTransaction.getFileHandler");
       return null;
   }
   
   public CompatibilitySpace getLockSpace()
   {
       stubbedOut("NoOpTransaction.getLockSpace");
       return null;
   }
   
   public StaticCompiledOpenConglomInfo getStaticCompiledConglomInfo(
           long conglomId)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.getStaticCompiledConglomInfo");
       return null;
   }

   public DynamicCompiledOpenConglomInfo getDynamicCompiledConglomInfo(long conglomId)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.getDynamicCompiledConglomInfo");
       return null;
   }

   public long[] getCacheStats(String manager_type)
   {
       stubbedOut("NoOpTransaction.getCacheStats");
       return null;
   }
   
   public void resetCacheStats(String manager_type)
   {
       stubbedOut("NoOpTransaction.resetCacheStats");
   }
 
   public void logAndDo(Loggable operation)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.logAndDo");
   }
   
   /**
    * Only columnOrdering and sortObserver reach the controller; the other arguments are ignored.
    * Both lists are created together here on first use, which is why openSort checks sorts for
    * null while dropSort expects a createSort to have run first.
    */
   public long createSort(Properties implParameters,
           DataValueDescriptor[] template,
           ColumnOrdering[] columnOrdering,
           SortObserver sortObserver,
           boolean alreadyInOrder,
           long estimatedRows,
           int estimatedRowSize) throws StandardException
   {
       
       StorelessSortController	sc =
        new StorelessSortController(columnOrdering, sortObserver);
      if (sorts == null)
      {
        sorts = new ArrayList();
        freeSortIds = new ArrayList();
      }
      
      // The -1 is always overwritten by one of the two branches below.
      int sortId = -1;
      
      // Reuse a freed sort id if one is available
      if (freeSortIds.isEmpty())
      {
          // New ids equal the current size, so with no drops the ids run 0, 1, 2 in creation
          // order.
          sortId = sorts.size();
          sorts.add(sc);
      }
      else
      {
          // Takes the last freed id. Example: with sorts 0, 1 and 2 created and then 0 and 2
          // dropped, freeSortIds is [0, 2], so the next createSort gets 2 and the one after gets
          // 0, while the list size stays 3.
          sortId = ((Integer)freeSortIds.remove(freeSortIds.size() - 1)).intValue();
          sorts.set(sortId, sc);
      }
      
      // The int id widens to long here; the other sort methods cast it back to int to index the
      // list.
      return sortId;
      
   }
   
   /**
    * The id must come from createSort on this transaction, since the list lookup is not
    * range-checked here.
    */
   public void dropSort(long sortId) throws StandardException
   {
       StorelessSortController sc = (StorelessSortController) sorts.get((int)sortId);
       // The null check means dropping the same id twice pushes it onto freeSortIds only once, so
       // two later sorts can never be handed the same id.
       if (sc != null)
       {
           sorts.set((int)sortId, null);
           // Stored as an Integer object, which createSort unwraps with intValue when it reuses
           // the id.
           freeSortIds.add(ReuseFactory.getInteger((int)sortId));
       }
   }
 
   /**
    * Fails with error XSAM4.S, carrying the id, when no sort has been created, when the id is past
    * the end of the list, or when the slot was freed by dropSort.
    */
   public SortController openSort(long sortId) throws StandardException
   {
       if (sorts == null ||
               sortId >= sorts.size())
           throw StandardException.newException(
                   "XSAM4.S",
                   new Long(sortId));
       
       StorelessSortController	sc =
          (StorelessSortController) sorts.get((int)sortId);

       if (sc == null)
          throw StandardException.newException(
                  "XSAM4.S",
                  new Long(sortId));
       
       return sc;
   }
 
   /**
    * The returned cost controller ignores every argument except estimatedRows, and its close does
    * nothing.
    */
   public SortCostController openSortCostController(Properties implParameters)
           throws StandardException
   {
       return new SortCostController() {
           public void close() {};
           
           public double getSortCost(DataValueDescriptor[] template,
                   ColumnOrdering[] columnOrdering,
                   boolean alreadyInOrder,
                   long estimatedRows,
                   long estimatedRowSize,
                   int sortMemory)
                   throws StandardException
           {
               // Cost grows as n times the natural log of n. Example: 1000 rows give 1000 × 6.908,
               // about 6908, and a single row gives 0 because ln 1 is 0.
               return estimatedRows * Math.log(estimatedRows);
           }
           
       };
   }
   
   public RowLocationRetRowSource openSortRowSource(long sortid)
           throws StandardException
   {
       stubbedOut("NoOpTransaction.openSortRowSource");
       return null;
   }
 
   /**
    * Goes through openSort, so a bad or dropped id raises the same XSAM4.S error; _hold is
    * ignored. Each call builds a new scan positioned before the first sorted row.
    */
   public ScanController openSortScan(long sortid, boolean _hold)
           throws StandardException
   {
       StorelessSortController sc =
           (StorelessSortController)openSort(sortid);
      
       return new StorelessScanController(sc.getSortedRows());
   }
   
   public boolean anyoneBlocked()
   {
       stubbedOut("NoOpTransaction.anyoneBlocked");
       return false;
   }

   /**
    * Returns without the stubbedOut warning; the sort registry is left as is, so sorts created
    * before an abort or commit remain until dropSort.
    */
   public void abort() throws StandardException
   {
       return;
   }

   public void commit() throws StandardException
   {
       return;
   }
   
   /**
    * Returns a null DatabaseInstant without printing a warning.
    */
   public DatabaseInstant commitNoSync(int commitflag)
   throws StandardException 
    {
        return null;
    }

   public void destroy()
   {
       return;
   }
	
   public ContextManager getContextManager()
   {
       stubbedOut("NoOpTransaction.getContextManager");
       return null;
   }

   /**
    * Returns null silently, unlike getActiveStateTxIdString below, which warns first.
    */
   public String getTransactionIdString()
   {
       return null;
   }
   
   public String getActiveStateTxIdString()
   {
       stubbedOut("NoOpTransaction.getActiveStateTxIdString");
       return null;
   }
   
   public boolean isIdle()
   {
       stubbedOut("NoOpTransaction.isIdle");
       return false;
   }
   
   /**
    * Reports a local, non-global transaction without a warning.
    */
   public boolean isGlobal()
   {
       return false;
   }
   
   public boolean isPristine()
   {
       stubbedOut("NoOpTransaction.isPristine");
       return false;
   }

   public int releaseSavePoint(String name,
                                 Object kindOfSavepoint)
         throws StandardException
   {
       stubbedOut("NoOpTransaction.releaseSavePoint");
       return 0;
   }


   public int rollbackToSavePoint(String name,
                                   boolean rollbackbackToSp,                          
                                  Object kindOfSavepoint)
         throws StandardException
   {
       stubbedOut("NoOpTransaction.rollbackToSavePoint");
       return 0;
   }

   /**
    * Answers 0 silently, while releaseSavePoint and rollbackToSavePoint print the stub warning
    * before returning 0.
    */
   public int setSavePoint(String name, 
                            Object kindOfSavepoint)
         throws StandardException
   {
        return 0;
   }

   public  Object createXATransactionFromLocalTransaction(
                       int format_id, byte[] global_id, byte[] branch_id)
            throws StandardException
   {
       stubbedOut("NoOpTransaction.createXATransactionFromLocalTransaction");
       return null;
   }
   

   /**
    * Returns null for every key without a warning, so any property looks unset to the caller.
    */
   public Serializable getProperty(String key)  throws StandardException
   {
       return null;
   }

   public Serializable getPropertyDefault(String key)   throws StandardException
   {
       stubbedOut("NoOpTransaction.getPropertyDefault");
       return null;
   }
   
   public boolean propertyDefaultIsVisible(String key)   throws StandardException
   {
       stubbedOut("NoOpTransaction.propertyDefaultIsVisible");
       return false;
   }

   /**
    * The key and value are discarded after the warning, so a later getProperty still returns null.
    */
   public void setProperty(String key, Serializable value, boolean dbOnlyFlag) 
            throws StandardException
   {
       stubbedOut("NoOpTransaction.setProperty");
   }
   
   public void setPropertyDefault(String key, Serializable value) 
            throws StandardException
   {
       stubbedOut("NoOpTransaction.setPropertyDefault");
   }

   public Properties getProperties() throws StandardException
   {
       stubbedOut("NoOpTransaction.getProperties");
       return null;
   }
   
   /**
    * After the warning the caller receives null instead of a factory.
    */
   public DataValueFactory getDataValueFactory() throws StandardException
   {
       stubbedOut("NoOpTransaction.getDataValueFactory");
       return null;
   }

}

/*
 * Finds stacks in the metadata repository that describe the same source locations and hold
 * identical statement relationships, then deletes every copy but one. findSrcDups groups stack ids
 * by the key string each stack generates, and getSrcStmtValues loads the source-statement rows for
 * the application and groups them by stack id. For each group, getDupStacksAndRelationships
 * compares the stacks pairwise through areDups and collects the higher ids, which StackWriter then
 * removes. After that, metadata source entries with no stacks and no unique statements left are
 * removed too. SQL and runtime data errors are rethrown as MetadataException.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadatasourceStmtReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceStmtEntry;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceStmtReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StackWriter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a tool to remove duplicate metadata from the pureQuery repository. <br>
 * It checks the STACKS table for any duplicate stacks and will remove their RELATIONSHIPS
 */

public class RemoveDups {

    public static void removeDupsFor(Connection c, String mdSchema, String appName, String appVersion) throws MetadataException
    {
        try {
            // find dups
            List<List<Integer>> stackDups = findSrcDups(c, mdSchema, appName, appVersion);
            // The statement rows are read only when at least one group of stacks shares a key, so
            // an application without duplicates needs no extra query.
            if (stackDups.size() > 0)
            {
                Map<Integer, List<SourceStmtEntry>> sseMap = getSrcStmtValues(c, mdSchema, appName, appVersion);
                List<Integer> stackIdsToDelete = new ArrayList<Integer>();
                for (List<Integer> dupStackIds : stackDups) 
                {
                    // Ids from different groups never overlap, because each stack id appears under
                    // exactly one key, so the collected lists can simply be appended.
                    List<Integer> dups = getDupStacksAndRelationships(dupStackIds,sseMap);
                    stackIdsToDelete.addAll(dups);
                }
                if (stackIdsToDelete.size()>0)
                {
                    StackWriter.getInstance(mdSchema).removeStacks(c, stackIdsToDelete);
                }
            }
            
            MetadatasourceStmtReader mssr = MetadatasourceStmtReader.getInstance(mdSchema);
            // This runs after the stack removal, so it sees the repository as it is once the
            // duplicates are gone.
            Collection<Integer> mdSourceKeys = getMetadataSourceFilesWithNoStacks(c, mdSchema, appName, appVersion);
            for (Integer mdSourceKey : mdSourceKeys)
            {
                // A source with no linked stacks is deleted only when its unique statement count
                // is zero; any other count keeps the entry.
                int numUniqueStmts = mssr.getNumUniqueStmtsForMetadataSourceFile(c, mdSourceKey, appName, appVersion);
                if (numUniqueStmts == 0)
                {
                    // no unique statements are left for this metadata source, so its entry can be removed
                    MetadataSourceWriter.getInstance(mdSchema).removeEntry(c, mdSourceKey);
                }
            }
        }
        catch (SQLException e)
        {
            throw new MetadataException("ERR_CANNOT_WRITE_METADATA_INFO",e);
        } catch (DataRuntimeException e) {
            throw new MetadataException("ERR_CANNOT_WRITE_METADATA_INFO",e);
        }

    }

    /**
     * Compares each pair of ids once and, when their relationships match, marks the larger id so
     * the smallest id of each matching set survives. For example, with ids [5, 3, 9] that all
     * match, 5 is marked against 3 and 9 against 5, so the result is [5, 9] and 3 stays. Ids
     * already marked are skipped as either side of a pair, and the outer loop stops one short
     * because the last id has no later partner.
     */
    private static List<Integer> getDupStacksAndRelationships(List<Integer> stackIds, Map<Integer, List<SourceStmtEntry>> map) {
        List<Integer> stacksIdsWithDuplicateRelationships = new ArrayList<Integer>();
        for (int i = 0; i < stackIds.size() - 1; i++)
        {
            Integer stackId1 = stackIds.get(i); 
            if (stacksIdsWithDuplicateRelationships.contains(stackId1))
            {
                // no need to go through this
                continue;
            }

            for (int j = i+1; j < stackIds.size(); j++)
            {
                Integer stackId2 = stackIds.get(j);
                if (stacksIdsWithDuplicateRelationships.contains(stackId2) || stackId1.equals(stackId2))
                {
                    // no need to go through this
                    continue;
                }

                //check the relationships
                if (areDups( map.get(stackId1), map.get(stackId2) ))
                {
                    if (stackId1 > stackId2)
                        stacksIdsWithDuplicateRelationships.add(stackId1);
                    else
                        stacksIdsWithDuplicateRelationships.add(stackId2);
                }
            }
        }

        return stacksIdsWithDuplicateRelationships;
    }

    /**
     * Returns false when either list is null or the sizes differ. For example, [A, A, B] against
     * [A, B, B] fails: the second A finds the only A in the second list already used, so found
     * stays false and the outer loop stops.
     */
    private static boolean areDups(List<SourceStmtEntry> list, List<SourceStmtEntry> list2) {
        if (list == null || list2 == null || list.size() != list2.size())
            return false;

        boolean equal = true;
        boolean[] used = new boolean[list2.size()];
        // Each entry of the first list must match some entry of the second on stmtOp, stmtKey and
        // appKey, with two nulls counting as equal. Matching ignores order and each entry of the
        // second list can be matched only once, so repeated entries must pair against repeats.
        for (int i = 0; i < list.size() && equal; i++)
        {
            // search through list2 for a match
            boolean found = false;
            SourceStmtEntry searchFor = list.get(i);
            for (int j = 0; j < list2.size() && !found ; j++)
            {
                SourceStmtEntry sse = list2.get(j);
                if (!used[j] &&
                        ((sse.stmtOp == null && searchFor.stmtOp == null) || (sse.stmtOp != null && searchFor.stmtOp != null && sse.stmtOp.equals(searchFor.stmtOp))) &&
                        ((sse.stmtKey == null && searchFor.stmtKey == null) || (sse.stmtKey != null && searchFor.stmtKey != null && sse.stmtKey.equals(searchFor.stmtKey))) &&
                        ((sse.appKey == null && searchFor.appKey == null) || (sse.appKey != null && searchFor.appKey != null && sse.appKey.equals(searchFor.appKey)))
                        )
                {
                    found = true;
                    used[j] = true;
                }
            }
            // A single unmatched entry ends the outer loop through the equal test, so the
            // remaining entries are not searched.
            equal = found;
        }

        return equal;
    }

    private static Map<Integer, List<SourceStmtEntry>> getSrcStmtValues(Connection c, String mdSchema, String appName, String appVersion) throws SQLException
    {
        List<String> sqlParams = new ArrayList<String>();
        sqlParams.add(appName);
        
        // The named query takes either one parameter or two, so a null version means the
        // application name is the only filter.
        if (appVersion != null)
            sqlParams.add(appVersion);
        
        List<SourceStmtEntry> sseList = SourceStmtReader.getInstance(mdSchema).getEntries(c, "getSrcStmtValues", sqlParams);
        
        return organizeByStackId(sseList);
    }
    
    /**
     * Groups rows into one list per stack id, keeping the order in which the reader returned them;
     * a stack id with no rows gets no map entry.
     */
    private static Map<Integer, List<SourceStmtEntry>> organizeByStackId(List<SourceStmtEntry> sseList) 
    {
        Map<Integer, List<SourceStmtEntry>> sseByStackId = new HashMap<Integer, List<SourceStmtEntry>>();
        for (SourceStmtEntry sse : sseList)
		{
            List<SourceStmtEntry> listForThisStackId = sseByStackId.get(sse.stackId);
			if (listForThisStackId == null) 
            {
				listForThisStackId = new ArrayList<SourceStmtEntry>();
				sseByStackId.put(sse.stackId, listForThisStackId);
			}
			listForThisStackId.add(sse);
		}
        
        return sseByStackId;
    }

    /**
     * Only keys shared by two or more stacks are returned, each as its own list of ids. For
     * example, stacks 4 and 7 with equal keys and stack 5 with its own key give [[4, 7]]. The
     * order of the groups follows the HashMap and is not stable.
     */
    private static List<List<Integer>> findSrcDups(Connection c, String mdSchema, String appName, String appVersion) throws SQLException
    {
        HashMap<Integer, SourceLocation> stackMap = SourceReader.getInstance(mdSchema).getSourceInfos(null, null, c, null);
        Map<String, List<Integer>> dupStackMap = new HashMap<String, List<Integer>>();        // Key is a String (built from stack), value is a list of stackIds

        for (Map.Entry<Integer, SourceLocation> mapEntry : stackMap.entrySet())
        {
            Integer stackID = mapEntry.getKey();
            SourceLocation stack = mapEntry.getValue();
            String strStackKey = stack.generateKey();

            List<Integer> stacksWithThisKey = dupStackMap.get(strStackKey);
            if (stacksWithThisKey == null)
            {
                stacksWithThisKey = new ArrayList<Integer>();
                dupStackMap.put(strStackKey, stacksWithThisKey);
            }

            stacksWithThisKey.add(stackID);
        }

        List<List<Integer>> dupList = new ArrayList<List<Integer>>();
        for (List<Integer> dups : dupStackMap.values())
        {
            // anything that has a count > 1 is a dup!
            if (dups.size() > 1)
                dupList.add(dups);
        }

        return dupList;
    }
    
    /**
     * Returns a Collection of METADATASOURCE keys that are not linked to any STACKS
     * @param c
     * @param mdSchema
     * @param appName
     * @param appVersion
     */
    public static Collection<Integer> getMetadataSourceFilesWithNoStacks(Connection c, String mdSchema, String appName, String appVersion) 
    {
        List<String> paramValues = new ArrayList <String> ();
        StringBuilder header;

        header=  new StringBuilder("");

        Collection<Integer> mdSourceWithNoStacks = 
            MetadataSourceReader.getInstance(mdSchema).getKeysForApp(c, appName, appVersion, "getMetadataSourceFilesWithNoStacks", paramValues);

        return mdSourceWithNoStacks;
    }


}

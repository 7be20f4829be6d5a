package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.UpdateHandler;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.UpdateManyException;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An default (and simple) UpdateHandler implementation. All state is held locally (except for the
 * passed Data instance), so thread safety relies on the passed Data behaving like a thread-safe
 * implementation.
 * <p>
 * The basic algorithm for the upsert action is as follows:
 * <ol>
 * <li>if the updateSQL and insertSQL are set, then data may be a List, Iterable, Iterator or
 * array, which represents the rows for updating/inserting. If the data is of any other type, then
 * it will be treated as a single row update. Issue the update(updateSQL) or updateMany(updateSQL)
 * call using the data passed.</li>
 * <li>Check for return zero or -3 in the returned update counts. This indicates some error has
 * occurred. Make a note of this while processing, but continue.</li>
 * <li>If there was a zero or -3 returned during the update, try and insert the rows concerned
 * using updateMany(insertSQL).</li>
 * <li>Merge the update counts from update SQL and insert SQL together and throw an UpdateManyEx
 * ception if there are still rows that failed.</li>
 * </ol>
 * When each phase is occurring, the key issue is there should only be one Exception that is
 * returned to the calling application a) if there was an error calling the database; b) if a
 * positive integer (or Success_No_Info) value wasn't returned for each row passed for upsert.
 * <p>
 * If mergeSQL is defined, it is executed on its own. If neither mergeSQL nor updateSQL is defined,
 * then insertSQL is executed on its own.
 * <p>
 * This UpdateHandler is designed to be thread-safe and if the underlying Data object is thread
 * safe, then this should be also (since there is no internal state).
 */
public class UpdateHandlerImpl
implements UpdateHandler {
  /**
   * Update, or insert if update fails for any rows in target table.
   * 
   * @param data Data source
   * @param anyObject an object to update via the supplied statements
   * @param mergeSQL if not null, this merge statement is used for Data Source statement execution
   * @param updateSQL if not null, this update statement may be used for Data Source statement
   *     execution
   * @param insertSQL if not null, this insert statement may be used for Data Source statement
   *     execution
   * 
   * @return array of update counts, from the supplied DataSource
   */
  public int[] upsert(Data data, Object anyObject, String mergeSQL, String updateSQL,
      String insertSQL) {
    Iterator dataSource;
    int[] updateCountsUpdate = null;
    Class<?> parameterClass = null;
    // One-element array lets tryUpsert create or extend the shared exception and hand it back to
    // this method.
    UpdateManyException[] exceptions = new UpdateManyException[1]; // to simulate pointer
    JavaType anyObjectType = JavaType.SIMPLE;

    if (anyObject != null) {
      parameterClass = anyObject.getClass();
      if (List.class.isAssignableFrom(parameterClass)) {
        anyObjectType = JavaType.LIST;
        // Empty collections are downgraded to a single-row call with null data, so
        // data.update(sql, null) runs once and returns a one-element count array.
        if (((List) anyObject).size() == 0) {
          anyObjectType = JavaType.SIMPLE;
          anyObject = null;
        }
      } else if (Iterable.class.isAssignableFrom(parameterClass)) {
        anyObjectType = JavaType.ITERABLE;
        // Calling iterator() just to test emptiness; for an Iterable that yields a fresh iterator
        // on each call this does not consume rows.
        if (!((Iterable) anyObject).iterator().hasNext()) {
          anyObjectType = JavaType.SIMPLE;
          anyObject = null;
        }
      } else if (Iterator.class.isAssignableFrom(parameterClass)) {
        anyObjectType = JavaType.ITERATOR;
        // hasNext() on the caller's Iterator does not consume a row, so the same iterator can
        // still be drained below.
        if (!((Iterator) anyObject).hasNext()) {
          anyObjectType = JavaType.SIMPLE;
          anyObject = null;
        }
      } else if (Object[].class.isAssignableFrom(parameterClass)) {
        anyObjectType = JavaType.ARRAY;
        if (((Object[]) anyObject).length == 0) {
          anyObjectType = JavaType.SIMPLE;
          anyObject = null;
        }
      }
    }
    if (mergeSQL != null) {
      return tryUpsert(data, exceptions, mergeSQL, true, anyObjectType, anyObject);
    } else if (updateSQL != null) {
      // ITERABLE and ITERATOR types reach tryUpsert unchanged when there is no insertSQL, which
      // executes them once per row.
      if ((insertSQL != null) && (anyObjectType == JavaType.ITERABLE
          || anyObjectType == JavaType.ITERATOR)) {
        // Convert to a list so that rows can be picked out by index for the insert retry.
        ArrayList cacheData = new ArrayList();
        dataSource = (anyObjectType == JavaType.ITERATOR ? (Iterator) anyObject
            : ((Iterable) anyObject).iterator());
        while (dataSource.hasNext()) {
          cacheData.add(dataSource.next());
        }
        anyObject = cacheData;
        anyObjectType = JavaType.LIST;
      }
      // Passing false means an update failure is recorded in exceptions[0] rather than thrown, so
      // the insert retry can still run.
      updateCountsUpdate = tryUpsert(data, exceptions, updateSQL, false, anyObjectType, anyObject);
      if (exceptions[0] != null) {
        // insertSQL may be null here, and the retry is attempted anyway.
        return insertRetry(data, exceptions, updateCountsUpdate, insertSQL, anyObjectType,
            anyObject);
      } else {
        return updateCountsUpdate;
      }
    } else if (insertSQL == null) {
      // Caught the case where mergeSQL was null and updateSQL and insertSQL were both null. This
      // exception will be thrown
      throw ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(data,
          Messages.getText("ERR_SQL_NULL"),
          null,
          10022,
          new int[] {},
          (int[][]) null);
    } else {
      // Insert-only path; any failure or zero count is thrown immediately.
      return tryUpsert(data, exceptions, insertSQL, true, anyObjectType, anyObject);
    }
  }


  /**
   * This is a simple try of the data passed by the calling application to the right update
   * statement. It also initialises and fills out the exceptions array and details as required.
   * 
   * @param data The Data interface over which this UpdateHandler uses
   * @param exceptions a one element array; the element holds the UpdateManyException collected so
   *     far, or is null.
   * @param currentSQL the SQL statement to execute for the supplied types object
   * @param throwException if set, throw an exception if the statement fails; if not, exit.
   * @param anyObjectType the record type handed in in the anyObject to this method
   * @param anyObject the data to be updated Java object
   * @return the integers that are returned from the data source. This also fills out the
   *         UpdateManyException array details and detail in the form of another
   *         UpdateManyException.
   */
  private int[] tryUpsert(Data data, UpdateManyException[] exceptions, String currentSQL,
      boolean throwException, JavaType anyObjectType, Object anyObject) {
    int[] updateCounts = null;
    int singleRowUpdateCount = 0;
    int updateCountsArraySize = 0;

    try {
      switch (anyObjectType) {
        case ARRAY:
          Object[] anyObjectIsArray = (Object[]) anyObject;
          // Recorded before the call so a failed call with no counts can still produce one
          // EXECUTE_FAILED entry per row.
          updateCountsArraySize = anyObjectIsArray.length;
          updateCounts = data.updateMany(currentSQL, anyObjectIsArray);
          break;
        case LIST:
          List anyObjectIsList = (List) anyObject;
          updateCountsArraySize = anyObjectIsList.size();
          updateCounts = data.updateMany(currentSQL, anyObjectIsList);
          break;
        case ITERABLE:
        case ITERATOR:
          Iterator rowSource = (anyObjectType == JavaType.ITERATOR ? (Iterator) anyObject
              : ((Iterable) anyObject).iterator());
          ArrayList rowCache = new ArrayList();
          while (rowSource.hasNext()) {
            rowCache.add(rowSource.next());
          }
          updateCountsArraySize = rowCache.size();
          updateCounts = data.updateMany(currentSQL, rowCache);
          break;
        default:
          updateCountsArraySize = 1;
          singleRowUpdateCount = data.update(currentSQL, anyObject);
          updateCounts = new int[1];
          updateCounts[0] = singleRowUpdateCount;
      }
      // Check counts to see whether or not there were errors.
      for (int index = 0; index < updateCounts.length; index++) {
        // A zero count (no row matched) and -3 (Statement.EXECUTE_FAILED) both mark a row needing
        // retry; SUCCESS_NO_INFO (-2) counts as success.
        if (updateCounts[index] == 0 || updateCounts[index] == -3) {
          // Only the first problem creates the exception; later problems, including ones from the
          // insert retry, are appended to it.
          if (exceptions[0] == null) {
            // No exceptions have been previously thrown, so create an exception with the update
            // counts to date.
            exceptions[0] = ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(data,
                Messages.getText("ERR_UPDHAND_UPSERT"),
                null,
                10023,
                updateCounts,
                (int[][]) null);
          }
          exceptions[0].addLastException(ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
              data,
              Messages.getText("ERR_UPDHAND_EXEC", index, currentSQL),
              null,
              10024));
        }
      }
    } catch (DataRuntimeException exception) {
      // Update failed, set the counts to standard SQLException sigalling (-3) and continue.
      if (exception instanceof UpdateManyException) {
        // Uses the driver's partial counts when the failure carried them, so successful rows keep
        // their real counts.
        updateCounts = ((UpdateManyException) exception).getUpdateCounts();
      }
      // Example: a three-row list that fails with no counts yields {-3, -3, -3}, so every row is
      // retried by insertRetry.
      if (updateCounts == null) {
        updateCounts = new int[updateCountsArraySize];
        for (int index = 0; index < updateCountsArraySize; index++) {
          updateCounts[index] = Statement.EXECUTE_FAILED;
        }
      }
      if (exceptions[0] == null) {
        exceptions[0] = ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(data,
            Messages.getText("ERR_UPDHAND_UPSERT"),
            null,
            10025,
            updateCounts,
            (int[][]) null);
      }
      exceptions[0].addLastException(ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
          data,
          Messages.getText("ERR_UPDHAND_EXEC2", currentSQL),
          exception,
          10026));
      // When throwException is set, a zero count with no DataRuntimeException is recorded but not
      // thrown; only caught exceptions are rethrown.
      if (throwException) {
        throw exceptions[0];
      }
    }
    return updateCounts;
  }

  /**
   * There have been errors trying to do an update - insert those rows whose update count is zero
   * or negative (other than SUCCESS_NO_INFO) using updateMany, and then merge the results
   * together. Make sure we arrive at a conclusion about whether or not an exception is thrown.
   * 
   * @param data where to retry updateSQL as insertSQL
   * @param exceptions UpdateManyExceptions to track OR add to
   * @param updateCountsUpdate the counts from updateSQL
   * @param insertSQL the statement to call
   * @param anyObjectType the JavaType of anyObject
   * @param anyObject Any Object passed to UpdateHandler
   * @return return the update counts
   */
  private int[] insertRetry(Data data, UpdateManyException[] exceptions, int[] updateCountsUpdate,
      String insertSQL, JavaType anyObjectType, Object anyObject) {
    ArrayList dataToRetry = new ArrayList();
    int[] updateCountsInsert;
    boolean stillErrors = false;
    int index;
    int retryIndex;

    for (index = 0; index < updateCountsUpdate.length; index++) {
      // Retry rows are gathered in original order; the merge loop below relies on the same order
      // to match counts back.
      if (updateCountsUpdate[index] <= 0 && updateCountsUpdate[index] != Statement.SUCCESS_NO_INFO) {
        switch (anyObjectType) {
          case ARRAY:
            dataToRetry.add(((Object[]) anyObject)[index]);
            break;
          case LIST:
            dataToRetry.add(((List) anyObject).get(index));
            break;
          case SIMPLE:
            dataToRetry.add(anyObject);
            break;
          default:
            // ITERABLE or ITERATOR cannot be indexed, so retrying them is refused; upsert converts
            // them to a list first when insertSQL is present.
            exceptions[0].addLastException(ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
                data,
                Messages.getText("ERR_INV_OBJ_INST"),
                null,
                10027));
            throw exceptions[0];
        }
      }
    }
    // Insert the rows that the update did not handle.
    updateCountsInsert = tryUpsert(data, exceptions, insertSQL, false, JavaType.LIST, dataToRetry);
    // Merge the counts from the update and insert together
    retryIndex = 0;
    for (index = 0; index < updateCountsUpdate.length; index++) {
      if (updateCountsUpdate[index] <= 0 && updateCountsUpdate[index] != Statement.SUCCESS_NO_INFO) {
        // Assumes the insert returned one count per retried row; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        updateCountsUpdate[index] = updateCountsInsert[retryIndex++];
        if (updateCountsUpdate[index] <= 0 && updateCountsUpdate[index] != Statement.SUCCESS_NO_INFO) {
          stillErrors = true;
        }
      }
    }
    // Report rows that neither the update nor the insert handled.
    if (stillErrors) {
      // The exception's counts are replaced by the merged array so the caller sees the final
      // per-row outcome.
      exceptions[0].setUpdateCounts(updateCountsUpdate);
      throw exceptions[0];
    }
    return updateCountsUpdate;
  }
}

package com.ibm.pdq.cmx.internal.metadata;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregated statistics of transaction executions, persisted as a JSON row through toJSON(version).
 */
public class DataBeanTransactionExecution extends DataBeanBaseStatistic
{
    /* indexes into clientInfoFields and endUOWclientInfoFields_ */
    public static final int CLIENT_USER          = 0;
    public static final int CLIENT_WORKSTATION   = 1;
    public static final int CLIENT_APPLICATION   = 2;
    public static final int CLIENT_ACCOUNTING    = 3;

    // client info values at the beginning of the UOW
    public String[] clientInfoFields = new String[4];

    // these fields housed the values used at the END of the UOW. They may differ because the client info can be set and reset many times in a single UOW
    public String[] endUOWclientInfoFields_;
    public String[] endUOWSettings_;

    // a string composed of the 4 client info fields above separated by ",". Is used as part of the grouping key
    private String cachedClientInfoString_ = null;

    // the end UOW client info fields separated by ",". Is set to "" when all of the begin and end fields are equal.
    // if its not "" its used in the create of the key.
    public String cachedEndUOWClientInfoString_ = null;
    // the end UOW settings separated by ",". Is set to "" when all of them are null.
    public String cachedEndUOWSettingsString_ = null;
    
    // the correlator of the connection this transaction ran on
    public String connectionCorrelator_ = null;

    // List of all execution for this transaction
    public List<DataBeanStatementExecution>  statementExecutions_ = new ArrayList<DataBeanStatementExecution>();

    // connection setup data: [1] is the pool wait time type, [2] is the pool wait time
    public Object[]   wasGetConnectionData_;

    public int aggregatedWasMaxPoolWaitTimeType_;

    // fields initialized during the aggregate/prepareForAggregation calls (used by the aggregation process only)
    public long aggregatedWasMaxPoolWaitTime_     = -1;

    /** The transaction start in java style UTC time in milliseconds. 0 if the transaction was not started */
    public long transactionStart_;

    // these fields are set only if the transaction has completed
    private long transactionElapsedTime_;         // total elapsed time across all transactions in the aggregate. Divide by numExecutions to get avg tran time.
    private boolean isCompleted_                  = false;
    // transient fields that must be initialized if the Transaction has completed (and used during toJSON processing)
    private JSONObject aggregatedUOWSEQ_          = null; 
    private int aggregatedStatementExecutionsCount_ = 0;
    public long aggregatedMaxTransactionElapsedTime_ = 0;
    public long aggregatedMaxInflightTransactionElapsedTime_ = 0;
    private int aggregatedHistogram_[]            = null;

    /**
     * Histogram ranges: exclusive upper bounds in ms of the histogram buckets, going up to 36000000 (10 hours).
     * Elapsed times at or above the last bound go into an extra final bucket.
     */    
    private static int histogramDefinition[] = {1,2,3,4,5,7,10,15,
                                                20,30,40,50,70,100,150,200,300,400,
                                                500,700,1000,1500,2000,3000,4000,5000,7000,10000,
                                                15000,20000,30000,45000,60000,90000,120000,180000,240000,300000,
                                                420000,600000,900000,1200000,1800000,2700000,3600000,5400000,7200000,10800000,
                                                14400000,18000000,25200000,36000000};

    /**
     * Default no argument constructor for this transaction type/bean
     */
    public DataBeanTransactionExecution()
    {
    }

    /**
     * Add a statement execution to this transaction and accumulate its totals.
     */
    public void addStatementExecution(DataBeanStatementExecution statementExec)
    {
        // add up totals for this transaction
        accumulate(statementExec);
        statementExecutions_.add(statementExec);
        // Only the first positive sequence seen is kept. Later statements never override it.
        if (uowSeq_ == 0 && statementExec.uowSeq_ > 0) uowSeq_ = statementExec.uowSeq_;
    } // addStatementExecution()

    /**
     * Has this transaction been started via the beginTransaction() call
     *
     * @return true if a transaction start time has been set
     */
    public boolean transactionStarted()
    {
        // A start time of 0 or less counts as not started.
        if (transactionStart_ > 0) return true;
        return false;
    }

    /**
     * Register a beginTransaction call
     */
    public void beginTransaction()
    {
        transactionStart_ = System.currentTimeMillis();
    }


    /**
     * Complete the transaction and calculate elapsed time for this transaction.
     * Does nothing if the transaction was not started.
     */
    public void completeTransaction(boolean isCompleted)
    {
        // Without this check an unstarted bean would record currentTimeMillis itself as its
        // elapsed time.
        if (!transactionStarted()) return;
        isCompleted_ = isCompleted;
        long currentTime = System.currentTimeMillis();
        transactionElapsedTime_ = currentTime - transactionStart_;
    }

    /**
     * Generate a copy of this bean for in-progress completion.
     * Return a non-completed bean with the start set and the elapsed time so far
     * 
     * @return
     */
    public DataBeanTransactionExecution cloneForInflight()
    {
        DataBeanTransactionExecution that = new DataBeanTransactionExecution();
        // the statement executions are not copied
        that.authid_ = this.authid_;
        // The array is shared, so later writes to either bean's client info fields are seen by
        // both. The cached key strings are left null and are rebuilt on demand.
        that.clientInfoFields = this.clientInfoFields;  // copy the reference, don't replicate the cache
        that.transactionStart_ = this.transactionStart_;
        // Elapsed time is measured up to now, and the clone is marked not completed so it
        // aggregates as in-flight. With a start of 0 this returns without setting anything,
        // leaving the elapsed time at 0.
        that.completeTransaction(false);
        return that;
    }

    /**
     * Complete the aggregation of this Bean once it is completely built.
     */
    @Override
    public void prepareForAggregation()
    {
        super.prepareForAggregation();

        if (isCompleted_)       // if this completed transaction execution
        {
            aggregatedMaxTransactionElapsedTime_ = transactionElapsedTime_;
            aggregatedStatementExecutionsCount_    = statementExecutions_.size();
            // Index 2 is unboxed as Long and index 1 as Integer, so other element types throw
            // ClassCastException. Arrays shorter than 3 leave the pool wait fields at their
            // defaults.
            if (wasGetConnectionData_ != null && wasGetConnectionData_.length >= 3)
            {
                aggregatedWasMaxPoolWaitTime_     = (Long)wasGetConnectionData_[2];         // max
                aggregatedWasMaxPoolWaitTimeType_ = (Integer)wasGetConnectionData_[1];      // type
            }
            incrementHistogram(transactionElapsedTime_);
            // The UOW sequence map exists only on the bean that receives aggregations. aggregate()
            // adds to it only when it was created here, so a bean without a correlator or sequence
            // never collects any.
            if (uowSeq_ > 0 && connectionCorrelator_ != null)
            {
                JSONArray uowseqList = new JSONArray();
                uowseqList.add(uowSeq_);
                aggregatedUOWSEQ_ = new JSONObject();
                aggregatedUOWSEQ_.put( connectionCorrelator_, uowseqList );
            }
        }
        else
        {
            // if this is an un-completed "in-flight" transaction execution
            aggregatedMaxInflightTransactionElapsedTime_ = transactionElapsedTime_;
            // In-flight executions contribute no execution count. Only their elapsed time
            // survives, moved into the in-flight max field.
            aggregatedNumExecutions_ = 0;       
            // This is cleared after being copied, so persisted totals and the aggregate() sum
            // never include in-flight time.
            transactionElapsedTime_ = 0;       // set to 0 to avoid any confusion in the persisted data
        }        
    }

    /** 
     * Aggregate an in-flight transaction bean to capture max transaction execution.
     * Currently only the elapsed time is aggregated.
     */
    public void aggregateInflight(DataBeanTransactionExecution transactionBean)
    {
        if (transactionBean.transactionElapsedTime_ > aggregatedMaxInflightTransactionElapsedTime_)
            aggregatedMaxInflightTransactionElapsedTime_ = transactionBean.transactionElapsedTime_;
    }

    /** 
     * Aggregate another transaction bean into this transaction bean
     */
    public void aggregate(DataBeanTransactionExecution transactionBean)
    {
        super.aggregate(transactionBean);
        // This is a sum, not a max, so dividing by the execution count gives the average
        // transaction time.
        transactionElapsedTime_ += transactionBean.transactionElapsedTime_;
        if (transactionBean.transactionElapsedTime_ > aggregatedMaxTransactionElapsedTime_)
            aggregatedMaxTransactionElapsedTime_ = transactionBean.transactionElapsedTime_;
        if (transactionBean.aggregatedWasMaxPoolWaitTime_ > aggregatedWasMaxPoolWaitTime_) {
            aggregatedWasMaxPoolWaitTime_ = transactionBean.aggregatedWasMaxPoolWaitTime_;      // max
            aggregatedWasMaxPoolWaitTimeType_ = transactionBean.aggregatedWasMaxPoolWaitTimeType_;      // type of the max
        }
        aggregatedStatementExecutionsCount_ += transactionBean.statementExecutions_.size();
        // Every merged bean adds its own time to this histogram, while the receiving bean's own
        // time was added in prepareForAggregation().
        incrementHistogram( transactionBean.transactionElapsedTime_ );
        if (transactionBean.wasGetConnectionData_ != null)
        {
            // On the first merge this shares the other bean's array instead of copying it. Later
            // sums written into index 2 therefore also change the array that bean holds.
            if (this.wasGetConnectionData_ == null)
                this.wasGetConnectionData_ = transactionBean.wasGetConnectionData_;
            else
                this.wasGetConnectionData_[2] = ((Long)transactionBean.wasGetConnectionData_[2]).longValue() + ((Long)this.wasGetConnectionData_[2]).longValue();
        }
        if (aggregatedUOWSEQ_ != null)
        {
            // A null correlator is used as a map key here just as a real one would be.
            JSONArray uowseqList = (JSONArray)aggregatedUOWSEQ_.get(transactionBean.connectionCorrelator_);
            if (uowseqList == null)
            {
                // generate a new list of uowseq values for this connection
                uowseqList = new JSONArray();
                aggregatedUOWSEQ_.put(transactionBean.connectionCorrelator_, uowseqList);
            }
            // add one more uowseq to that list
            uowseqList.add(transactionBean.uowSeq_);
        }
    } // aggregate()

    private void incrementHistogram(long transactionElapsedTime)
    {
        if (aggregatedHistogram_ == null) {
            // Bucket i counts times below histogramDefinition[i] and at or above the previous
            // bound. With 54 bounds there are 55 buckets, for example 6 ms lands in bucket 5
            // (bound 7) and 36000000 ms lands in the final overflow bucket.
            aggregatedHistogram_ = new int[histogramDefinition.length + 1];    // the + 1 is for a bucket of everything > MAX defined
        }
        for (int i = 0; i < histogramDefinition.length; i++)
        {
            // The first bound greater than the time wins, so the bounds must stay sorted
            // ascending. A negative elapsed time falls into bucket 0.
            if (transactionElapsedTime < histogramDefinition[i])
            {
                aggregatedHistogram_[i] = aggregatedHistogram_[i] + 1;
                return;
            }
        }
        // beyond all defined ranges: update the last element 
        aggregatedHistogram_[aggregatedHistogram_.length - 1] = aggregatedHistogram_[aggregatedHistogram_.length - 1] + 1;
    }

    private String getHistogramString()
    {
        StringBuilder sb = new StringBuilder(256);
        boolean isFirstItem = true;
        if (aggregatedHistogram_ != null) {
            for (int i = 0; i < aggregatedHistogram_.length; i++)
            {
                if (aggregatedHistogram_[i] > 0)
                {
                    if (isFirstItem == false) sb.append(',');
                    isFirstItem = false;
                    // Bucket numbers are written 1-based, so "1=3,6=2" means three times under 1
                    // ms and two times from 5 up to 7 ms. Empty buckets are omitted, and an empty
                    // histogram gives "".
                    sb.append(Integer.toString(i + 1));
                    sb.append('=');
                    sb.append(Integer.toString(aggregatedHistogram_[i]));
                }
            }
        }
        return sb.toString();
    } // getHistogramString()

    public JSONArray toJSONv1()
    {
        JSONArray json = new JSONArray();
        json.add(authid_);    
        json.add(this.aggregatedClientInfoCacheIndex_);
        // This position always carries 1. The count that actually aggregates is written later from
        // aggregatedNumExecutions_.
        json.add(1);    // c2: numExecutions - fixed at 1
        json.add(applicationElapsedTimeForQueriesIncludingDriverTime_);
        json.add(DataBean.get(driverTimings_, 0));
        json.add(DataBean.get(driverTimings_, 1));
        json.add(DataBean.get(driverTimings_, 2));
        json.add(DataBean.get(driverTimings_, 3));
        json.add(DataBean.get(driverTimings_, 4));
        json.add(DataBean.get(driverTimings_, 5));
        json.add(DataBean.get(driverTimings_, 6));
        json.add(DataBean.get(driverTimings_, 7));
        json.add(DataBean.get(driverTimings_, 8));
        json.add(numRowsReturned_);
        json.add(aggregatedStatementExecutionsCount_);
        json.add(firstNegativeSqlCode_);
        json.add(aggregatedNumNegativeSqlCodes_);
        json.add(aggregatedNumExecutions_);
        json.add(1);
        json.add(transactionElapsedTime_);
        json.add(1);
        json.add(aggregatedMaxTransactionElapsedTime_);       // aggregated_tran_elapsed_time (max)
        json.add( getHistogramString() );
        json.add( DataBean.get(wasGetConnectionData_, 1) );
        json.add( DataBean.get(wasGetConnectionData_, 2) );
        return json;
    } // toJSONv1()

    public JSONArray toJSONv2()
    {
        JSONArray json = this.toJSONv1();
        // Version 2 appends after the full v1 layout, and each later version extends the one
        // before it. Columns must only ever be appended, or older readers will misplace values.
        json.add(this.aggregatedUOWSEQ_ == null ? null : this.aggregatedUOWSEQ_.toString());
        json.add(1);
        json.add(this.aggregatedMaxInflightTransactionElapsedTime_);
        return json;
    }

    public JSONArray toJSONv3()
    {
        JSONArray json = this.toJSONv2();
        json.add(this.aggregatedEUOWClientInfoCacheIndex_);
        json.add(this.aggregatedEUOWSettingsCacheIndex_);
        return json;
    }

    /**
     * Version 4 adds no columns and has the same layout as v3.
     */
    public JSONArray toJSONv4()
    {
        JSONArray json = this.toJSONv3();
        return json;
    }

    public JSONArray toJSONv5()
    {
        JSONArray json = this.toJSONv4();
        json.add(new JSONArray());
        return json;
    }

    public JSONArray toJSON(int version)
    {
        switch (version)
        {
            case 1:
                return this.toJSONv1();
            case 2:
                return this.toJSONv2();
            case 3:
                return this.toJSONv3();
            case 4:
                return this.toJSONv4();
            case 5:
                return this.toJSONv5();
            // Unknown versions, including 0 and negative ones, fall back to the newest layout.
            default:
                return this.toJSONv5();
        }
    }

    /**
     * Return a key string to uniquely group data in a HashMap
     */
    public String getKey() {
        StringBuilder sb = new StringBuilder();
        // Each part is built once and then cached. Changing authid or any client info or settings
        // fields after the first getKey() call does not change the key.
        sb.append(authid_);
        sb.append(',');
        sb.append(getClientInfoString());       // the clientInfoFields at the beginning of the UOW
        sb.append(',');
        // This part is "" when the end values equal the begin values. Transactions whose client
        // info was reset to the same values therefore group with unchanged ones.
        sb.append(getEUOWClientInfoString());        // combination of the clientInfo fields set at end of UOW. May differ from the clientInfoFields
        sb.append(',');
        sb.append(getEUOWSettingsString());        // combination of the settings at end of UOW
        return sb.toString();
    }

    public String getClientInfoString()
    {
        if (cachedClientInfoString_ != null) return cachedClientInfoString_;
        StringBuilder sb = new StringBuilder();
        // Null fields appear as the text "null", so a null field and the literal string "null"
        // produce the same key.
        sb.append( clientInfoFields[CLIENT_USER] );
        sb.append(',');
        sb.append( clientInfoFields[CLIENT_WORKSTATION] );
        sb.append(',');
        sb.append( clientInfoFields[CLIENT_APPLICATION] );
        sb.append(',');
        sb.append( clientInfoFields[CLIENT_ACCOUNTING] );
        cachedClientInfoString_ = sb.toString();
        return cachedClientInfoString_;
    }
    
    private final boolean isEqual(Object a, Object b)
    {
        // This is a null-tolerant equality check: two nulls count as equal.
        if (a == null && b == null) return true;
        if (a != null && b == null) return false;
        if (b != null && a == null) return false;
        // both not null
        return a.equals(b);
    }
    /**
     * If the 4 end UOW client info fields differ from what was set at the beginning of the UOW return them,
     * otherwise return "".
     */
    public String getEUOWClientInfoString()
    { 
            if (cachedEndUOWClientInfoString_ != null) return cachedEndUOWClientInfoString_;
            // When no end-of-UOW client info was captured, this behaves the same as the begin
            // values being unchanged.
            if (endUOWclientInfoFields_ == null) 
                cachedEndUOWClientInfoString_ = "";
            else if ( isEqual(clientInfoFields[CLIENT_USER], endUOWclientInfoFields_[CLIENT_USER]) &&
                      isEqual(clientInfoFields[CLIENT_WORKSTATION], endUOWclientInfoFields_[CLIENT_WORKSTATION]) &&
                      isEqual(clientInfoFields[CLIENT_APPLICATION], endUOWclientInfoFields_[CLIENT_APPLICATION]) &&
                      isEqual(clientInfoFields[CLIENT_ACCOUNTING], endUOWclientInfoFields_[CLIENT_ACCOUNTING])
                     )
                cachedEndUOWClientInfoString_ = "";     // Equal, use the begin UOW clientInfoFields
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append( endUOWclientInfoFields_[CLIENT_USER] );
                sb.append(',');
                sb.append( endUOWclientInfoFields_[CLIENT_WORKSTATION] );
                sb.append(',');
                sb.append( endUOWclientInfoFields_[CLIENT_APPLICATION] );
                sb.append(',');
                sb.append( endUOWclientInfoFields_[CLIENT_ACCOUNTING] );
                cachedEndUOWClientInfoString_ = sb.toString();
            }

        return cachedEndUOWClientInfoString_;
    }    

    /**
     * If any of the 3 end UOW settings is set return them separated by ",", otherwise return "".
     */
    public String getEUOWSettingsString()
    {
        if (cachedEndUOWSettingsString_ != null) return cachedEndUOWSettingsString_;
        // Settings are read only at indexes 0 to 2, so a non-null array must hold at least 3
        // elements.
        if (endUOWSettings_ == null || (endUOWSettings_[0] == null && endUOWSettings_[1] == null && endUOWSettings_[2] == null))      
            // All are null and we have nothing to change
            cachedEndUOWSettingsString_ = "";
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append( endUOWSettings_[0] );
            sb.append(',');
            sb.append( endUOWSettings_[1] );
            sb.append(',');
            sb.append( endUOWSettings_[2] );
            cachedEndUOWSettingsString_ = sb.toString();
        }
        return cachedEndUOWSettingsString_;
    }

    public void setDb2PackagePath(String db2PackagePath)
    {
        // This only updates statement executions already added. Ones added later keep their own
        // package path.
        for (int i = 0; i < statementExecutions_.size(); i++)
        {
            DataBeanStatementExecution ds = statementExecutions_.get(i);
            ds.db2PackagePath_ = db2PackagePath;
        }
    }
} // end DataBeanTransactionExecution

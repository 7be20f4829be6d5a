/*
 * Holds configuration profiles for a driver, a data source and a database. Each is a subclass of
 * an abstract base that stores a name, a version, special register properties and five maps of
 * string directives. Profiles are built through the public subclass constructors and later
 * refreshed in place by updateToNewVersion, which copies the fields of a newer profile into the
 * existing object, so code that already holds a reference sees the new values. Each subclass
 * overloads updateToNewVersion for its own type, calls the base version first and then copies its
 * own fields. Updates and almost every getter lock on the profile object itself.
 */
package com.ibm.pdq.cmx;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/**
 * This abstract class represents the profile for a driver (<code>Profile.Driver</code>), a data source (<code>Profile.DataSource</code>), or a database (<code>Profile.Database</code>).
 * <p> This object can not be instantiated directly by the caller.
 * 
 *
 * @see Database
 */
public abstract class Profile implements Serializable
{
    private String name_;
    /**
     * -1 marks an unknown version, as getVersion documents; every constructor overwrites it with
     * the caller's value, so -1 is seen only when a caller passes it.
     */
    private long version_ = -1;

    /**
     * Each directive map is stored by reference, not copied; null is accepted and its getter
     * returns it as is.
     */
    private HashMap<String, String> jccDirectives_;
    private HashMap<String, String> cliDirectives_;
    private HashMap<String, String> dotNetDirectives_;
    private HashMap<String, String> wasDirectives_;
    private HashMap<String, String> cmxDirectives_;

    /**
     * Stays null for every subclass constructor without a specialRegisters parameter, since those
     * pass null to the base constructor.
     */
    private Properties specialRegisters_;

    /**
     * Package-private, so profiles come only from the public subclass constructors or from code in
     * this package; no argument is checked, and null maps or properties are stored as given.
     */
    Profile(String name, long version, 
            Properties specialRegisters,
            HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives) 
    {
        this.name_ = name;
        this.version_ = version;

        this.specialRegisters_ = specialRegisters;

        this.jccDirectives_ = jccDirectives;
        this.cliDirectives_ = cliDirectives;
        this.dotNetDirectives_ = dotNetDirectives;
        this.wasDirectives_ = wasDirectives;
        this.cmxDirectives_ = cmxDirectives;
    }

    /**
     * Replaces every base field with newProfile's reference while keeping this object's identity,
     * so existing holders of it see the new data. The swap runs under this object's monitor;
     * newProfile is read without taking its lock.
     */
    void updateToNewVersion(Profile newProfile)
    {
        synchronized (this)
        {
            this.name_ = newProfile.name_;
            this.version_ = newProfile.version_;

            this.specialRegisters_ = newProfile.specialRegisters_;

            this.jccDirectives_ = newProfile.jccDirectives_;
            this.cliDirectives_ = newProfile.cliDirectives_;
            this.dotNetDirectives_ = newProfile.dotNetDirectives_;
            this.wasDirectives_ = newProfile.wasDirectives_;
            this.cmxDirectives_ = newProfile.cmxDirectives_;
        }
    }


    /**
     * This method returns the name of the profile.
     * 
     * @return the name of the profile, or null if none was specified.
     */
    public String getName()
    {
        synchronized (this)
        {
            return this.name_;
        }
    }

    /**
     * This method returns the version of the profile, -1 if version is unknown.
     * 
     * @return The version number of the profile.
     */
    public long getVersion()
    {
        synchronized (this)
        {
            return this.version_;
        }
    }

    /**
     * This method returns the special register values of the profile.
     * 
     * @return The special register values, or null if none were specified.
     */
    public Properties getSpecialRegisters() 
    {
        return this.specialRegisters_;
    }

    /**
     * Returns the stored map itself. A caller's edits therefore change this profile, and a later
     * updateToNewVersion swaps in a different map rather than changing the one already handed out.
     */
    public HashMap<String, String> getJccDirectives()
    {
        synchronized (this)
        {
            return this.jccDirectives_;
        }
    }

    public HashMap<String, String> getCliDirectives()
    {
        synchronized (this)
        {
            return this.cliDirectives_;
        }
    }

    public HashMap<String, String> getDotNetDirectives()
    {
        synchronized (this)
        {
            return this.dotNetDirectives_;
        }
    }

    public HashMap<String, String> getWasDirectives(){
        synchronized (this)
        {
            return this.wasDirectives_;
        }
    }

    public HashMap<String, String> getCmxDirectives() 
    {
        synchronized (this)
        {
            return this.cmxDirectives_;
        }
    }



    // profile for a driver
    public static class Driver extends Profile
    {
        /**
         * A fixed UID ties serialized Driver bytes to this value rather than to one computed from
         * the class members.
         */
        private static final long serialVersionUID = -8399424192679753381L;

        /**
         * These defaults apply only in the constructors without interval arguments: 120, 15 * 60 =
         * 900 and 1000. The longer constructors replace all three with the values passed, without
         * range checks.
         */
        private int pollingInterval_ = 120;
        private int statisticsCollectionInterval_ = 15 * 60;
        private int maxClientInfoToLogPerDataSource_ = 1000;

        public Driver(String name, long version, 
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives) 
        {
            // Passes null for special registers, so getSpecialRegisters returns null for a Driver
            // built this way.
            super(name, version, null, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
        }
        
        public Driver(String name, long version, 
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                int pollingInterval, int statisticsCollectionInterval, int maxClientInfoToLogPerDataSource) 
        {
            super(name, version, null, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
            this.pollingInterval_ = pollingInterval;
            this.statisticsCollectionInterval_ = statisticsCollectionInterval;
            this.maxClientInfoToLogPerDataSource_ = maxClientInfoToLogPerDataSource;
        }

        public Driver(String name, long version, 
                Properties specialRegisters,
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives) 
        {
            super(name, version, specialRegisters, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
        }
        
        public Driver(String name, long version, 
                Properties specialRegisters,
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                int pollingInterval, int statisticsCollectionInterval, int maxClientInfoToLogPerDataSource) 
        {
            super(name, version, specialRegisters, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
            this.pollingInterval_ = pollingInterval;
            this.statisticsCollectionInterval_ = statisticsCollectionInterval;
            this.maxClientInfoToLogPerDataSource_ = maxClientInfoToLogPerDataSource;
        }

        /**
         * This overloads rather than overrides the base method, because the parameter type
         * differs. A call whose argument is statically typed Profile resolves to the base version
         * and leaves the three interval fields unchanged. The super call re-enters the monitor
         * already held here, which Java allows, so base and driver fields change in one locked
         * step.
         */
        public void updateToNewVersion(Profile.Driver newProfile)
        {
            synchronized (this)
            {
                super.updateToNewVersion(newProfile);

                this.pollingInterval_ = newProfile.pollingInterval_;
                this.statisticsCollectionInterval_ = newProfile.statisticsCollectionInterval_;
                this.maxClientInfoToLogPerDataSource_ = newProfile.maxClientInfoToLogPerDataSource_;
            }
        }

        public int getPollingInterval()
        {
            synchronized (this)
            {
                return this.pollingInterval_;
            }
        }

        public int getStatisticsCollectionInterval()
        {
            synchronized (this)
            {
                return this.statisticsCollectionInterval_;
            }
        }

        public int getMaxClientInfoToLogPerDataSource()
        {
            synchronized (this)
            {
                return this.maxClientInfoToLogPerDataSource_;
            }
        }
    }

    // profile for a data source
    public static class DataSource extends Profile
    {
        private static final long serialVersionUID = 874071731225746104L;

        private TransactionRule.Remapping[] transactionRemappingRules_;
        private TransactionRule.PenaltyBox[] transactionPenaltyBoxRules_;
        private com.ibm.pdq.cmx.Database targetDatabase_;
        private com.ibm.pdq.cmx.Database rerouteDatabase_;
        private com.ibm.pdq.cmx.Database redirectDatabase_;
        /**
         * As a transient field it is not written during serialization, so a deserialized
         * DataSource starts at 0. updateToNewVersion never touches it, so the count carries over
         * across profile updates.
         */
        private transient long numberOfTransactions_;

        public DataSource(String name, long version, 
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                TransactionRule.Remapping transactionRemappingRule, TransactionRule.PenaltyBox transactionPenaltyBoxRule, 
                com.ibm.pdq.cmx.Database targetDatabase, com.ibm.pdq.cmx.Database rerouteDatabase, com.ibm.pdq.cmx.Database redirectDatabase)
        {
            // Wraps each non-null single rule in a one-element array and passes null through, so a
            // profile built here holds either null or an array of length 1 for each rule kind.
            this(name, version, 
                    jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives, 
                    (transactionRemappingRule != null ? new TransactionRule.Remapping[] { transactionRemappingRule } : null), 
                    (transactionPenaltyBoxRule != null ? new TransactionRule.PenaltyBox[] { transactionPenaltyBoxRule } : null), 
                    targetDatabase, rerouteDatabase, redirectDatabase);
        }

        public DataSource(String name, long version, 
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                TransactionRule.Remapping[] transactionRemappingRules, TransactionRule.PenaltyBox[] transactionPenaltyBoxRules, 
                com.ibm.pdq.cmx.Database targetDatabase, com.ibm.pdq.cmx.Database rerouteDatabase, com.ibm.pdq.cmx.Database redirectDatabase) 
        {
            // Special registers are set to null here; the constructor with a Properties parameter
            // is the one that supplies them.
            super(name, version, null, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
            this.transactionRemappingRules_ = transactionRemappingRules;
            this.transactionPenaltyBoxRules_ = transactionPenaltyBoxRules;

            this.targetDatabase_ = targetDatabase;
            this.rerouteDatabase_ = rerouteDatabase;
            this.redirectDatabase_ = redirectDatabase;
        }

        public DataSource(String name, long version, 
                Properties specialRegisters,
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                TransactionRule.Remapping[] transactionRemappingRules, TransactionRule.PenaltyBox[] transactionPenaltyBoxRules, 
                com.ibm.pdq.cmx.Database targetDatabase, com.ibm.pdq.cmx.Database rerouteDatabase, com.ibm.pdq.cmx.Database redirectDatabase) 
        {
            super(name, version, specialRegisters, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
            this.transactionRemappingRules_ = transactionRemappingRules;
            this.transactionPenaltyBoxRules_ = transactionPenaltyBoxRules;

            this.targetDatabase_ = targetDatabase;
            this.rerouteDatabase_ = rerouteDatabase;
            this.redirectDatabase_ = redirectDatabase;
        }

        /**
         * Rule arrays are replaced outright. The three database references are handled separately
         * below, and each check decides whether the existing Database object is refreshed in place
         * or the reference is swapped.
         */
        public void updateToNewVersion(Profile.DataSource newProfile)
        {
            synchronized (this)
            {
                super.updateToNewVersion(newProfile);

                this.transactionRemappingRules_ = newProfile.transactionRemappingRules_;
                this.transactionPenaltyBoxRules_ = newProfile.transactionPenaltyBoxRules_;

                // The target is refreshed in place only when both sides have one. There is no else
                // branch, so if either side is null the current target is kept: old X with new
                // null keeps X, and old null with new Y stays null.
                if (this.targetDatabase_ != null && newProfile.targetDatabase_ != null) 
                    this.targetDatabase_.updateToNewVersion(newProfile.targetDatabase_);

                // Unlike the target, reroute follows the new profile when either side is null. Old
                // R with new null becomes null, and old null with new R2 adopts the R2 object
                // itself.
                if (this.rerouteDatabase_ != null && newProfile.rerouteDatabase_ != null) 
                    this.rerouteDatabase_.updateToNewVersion(newProfile.rerouteDatabase_);
                else
                    this.rerouteDatabase_ = newProfile.rerouteDatabase_;

                // Follows the same rule as reroute: refreshed in place when both exist, otherwise
                // replaced by the new profile's reference.
                if (this.redirectDatabase_ != null && newProfile.redirectDatabase_ != null) 
                    this.redirectDatabase_.updateToNewVersion(newProfile.redirectDatabase_);
                else
                    this.redirectDatabase_ = newProfile.redirectDatabase_;
            }
        }

        public com.ibm.pdq.cmx.TransactionRule.Remapping[] getTransactionRemappingRules()
        {
            synchronized (this)
            {
                return this.transactionRemappingRules_;
            }
        }

        public com.ibm.pdq.cmx.TransactionRule.PenaltyBox getTransactionPenaltyBoxRule()
        {
            // Returns only the first rule and ignores any others. An empty array makes the index
            // access throw ArrayIndexOutOfBoundsException.
            return (this.transactionPenaltyBoxRules_ == null ? null : this.transactionPenaltyBoxRules_[0]);
        }

        public com.ibm.pdq.cmx.TransactionRule.PenaltyBox[] getTransactionPenaltyBoxRules()
        {
            synchronized (this)
            {
                return this.transactionPenaltyBoxRules_;
            }
        }

        public com.ibm.pdq.cmx.Database getTargetDatabase()
        {
            synchronized (this)
            {
                return this.targetDatabase_;
            }
        }

        public com.ibm.pdq.cmx.Database getRedirectDatabase()
        {
            synchronized (this)
            {
                return this.redirectDatabase_;
            }
        }

        public com.ibm.pdq.cmx.Database getRerouteDatabase()
        {
            synchronized (this)
            {
                return this.rerouteDatabase_;
            }
        }

        public long getNumberOfTransactions()
        {
            synchronized (this)
            {
                return this.numberOfTransactions_;
            }
        }

        /**
         * Increments numberOfTransactions_, the value getNumberOfTransactions returns. The
         * increment is a read-modify-write, and the lock keeps concurrent calls from losing
         * counts.
         */
        public void incrNumberOfTimesApplied()
        {
            synchronized (this)
            {
                this.numberOfTransactions_++;
            }
        }

        /**
         * Sets the same counter back to 0, so later incrNumberOfTimesApplied calls count from
         * zero.
         */
        public void resetNumberOfTimesApplied()
        {
            synchronized (this)
            {
                this.numberOfTransactions_ = 0;
            }
        }
    }

    /**
     *  This class represents the <code>Database</code> type profile.
     *
     */
    public static class Database extends Profile
    {
        private static final long serialVersionUID = 5849318206690514830L;

        /**
         * Holds the same rule arrays as DataSource, but a Database profile has no target, reroute
         * or redirect database.
         */
        private TransactionRule.Remapping[] transactionRemappingRules_;
        private TransactionRule.PenaltyBox[] transactionPenaltyBoxRules_;

        public Database(String name, long version, 
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                TransactionRule.Remapping transactionRemappingRule, TransactionRule.PenaltyBox transactionPenaltyBoxRule) 
        {
            // Wraps each non-null rule in a one-element array and keeps null as null, exactly as
            // the matching DataSource constructor does.
            this(name, version, 
                    jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives, 
                    (transactionRemappingRule != null ? new TransactionRule.Remapping[] { transactionRemappingRule } : null), 
                    (transactionPenaltyBoxRule != null ? new TransactionRule.PenaltyBox[] { transactionPenaltyBoxRule } : null)); 
        }

        public Database(String name, long version, 
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                TransactionRule.Remapping[] transactionRemappingRules, TransactionRule.PenaltyBox[] transactionPenaltyBoxRules) 
        {
            super(name, version, null, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
            this.transactionRemappingRules_ = transactionRemappingRules;
            this.transactionPenaltyBoxRules_ = transactionPenaltyBoxRules;
        }

        public Database(String name, long version, 
                Properties specialRegisters,
                HashMap<String, String> jccDirectives, HashMap<String, String> cliDirectives, HashMap<String, String> dotNetDirectives, HashMap<String, String> wasDirectives, HashMap<String, String> cmxDirectives, 
                TransactionRule.Remapping[] transactionRemappingRules, TransactionRule.PenaltyBox[] transactionPenaltyBoxRules) 
        {
            super(name, version, specialRegisters, jccDirectives, cliDirectives, dotNetDirectives, wasDirectives, cmxDirectives);
            this.transactionRemappingRules_ = transactionRemappingRules;
            this.transactionPenaltyBoxRules_ = transactionPenaltyBoxRules;
        }

        /**
         * Copies the base fields and replaces both rule arrays. Like the Driver version, this
         * overload is chosen only when the argument's static type is Profile.Database.
         */
        public void updateToNewVersion(Profile.Database newProfile)
        {
            synchronized (this)
            {
                super.updateToNewVersion(newProfile);

                this.transactionRemappingRules_ = newProfile.transactionRemappingRules_;
                this.transactionPenaltyBoxRules_ = newProfile.transactionPenaltyBoxRules_;
            }
        }

        public com.ibm.pdq.cmx.TransactionRule.Remapping[] getTransactionRemappingRules()
        {
            synchronized (this)
            {
                return this.transactionRemappingRules_;
            }
        }

        public com.ibm.pdq.cmx.TransactionRule.PenaltyBox getTransactionPenaltyBoxRule()
        {
            // Returns only the first element, as in DataSource, and throws on an empty array.
            return (this.transactionPenaltyBoxRules_ == null ? null : this.transactionPenaltyBoxRules_[0]);
        }

        public com.ibm.pdq.cmx.TransactionRule.PenaltyBox[] getTransactionPenaltyBoxRules()
        {
            synchronized (this)
            {
                return this.transactionPenaltyBoxRules_;
            }
        }
    }
}

package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.manager.RepositoryVersionImpl;

/**
 * Defines the major, minor and modification levels of the repository.
 * 
 * 
 */
public interface RepositoryVersion
{
    /**
     * OPM version is 2.2.1
     */
    final public static RepositoryVersion OPMVersion = new RepositoryVersionImpl("com.ibm.pureQuery", 2, 2, 1);

    /**
     * Current repository version is 2.2.7
     */

    final public static RepositoryVersion currentVersion = new RepositoryVersionImpl("com.ibm.pureQuery", 2, 2, 7);

    /*
     * DBMS Logging version is 2.2.6
     */

    final public static RepositoryVersion dbmsLoggingVersion = new RepositoryVersionImpl("com.ibm.pureQuery", 2, 2, 6);

    /**
     * Get the name of the component
     * 
     * @return name
     */
    String getComponent();

    /**
     * Get the major version of the repository
     * 
     * @return the major version
     */
    int getVersion();

    /**
     * Get the minor version of the repository
     * 
     * @return the minor version
     */
    int getRelease();

    /**
     * Get the modification level of the repository
     * 
     * @return the modification level
     */
    int getMod();

    /**
     * Return whether this is a full repository (vs. OPM)
     * 
     * @return true if full repository
     */
    boolean isFullRepository();

    /**
     * Compare this repository version to the given version.
     * 
     * @param other
     *            other RepositoryVersion
     * @return <0 this repository version is less than the other; 0 they are the same; > 0 this repository version is
     *         greater than the other.
     */
    int compareTo(RepositoryVersion other);

}

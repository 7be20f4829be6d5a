package com.ibm.pdq.runtime.internal;

/**
 * Records the minor version in which a feature appeared for each of two JCC lines, plus whether
 * the driver in use supports it.
 */
class JccFeature
{
    // The minor version where the feature was added
    public final int jcc3MinorVersionWhereAdded_;

    // The minor version where the feature was added
    public final int jcc4MinorVersionWhereAdded_;

    /**
     * By default a feature is not supported by the version of JCC in use until explicitly set
     */
    public boolean isSupportedByJCCVersionInUse_ = false;

    /**
     * Both minor versions are fixed here; only the support flag can change later.
     */
    public JccFeature(int jcc3MinorVersionWhereAdded, int jcc4MinorVersionWhereAdded)
    {

        this.jcc3MinorVersionWhereAdded_ = jcc3MinorVersionWhereAdded;
        this.jcc4MinorVersionWhereAdded_ = jcc4MinorVersionWhereAdded;

    }

}

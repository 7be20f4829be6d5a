package com.ibm.pdq.runtime.internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Object that is used by the Timer Services code to process a set of key values that
 * have had their reload timers fired.
 */
class ReloadKeyProcessor implements Runnable {
    /* Variables */
    /* The list of WeakReferences we need to process */
    private ArrayList<WeakReference<CentralStoreKey>> listOfWeakKeysToProcess__;

    /* The properties key that we'll be comparing to the list of keys we're processing */
    private CentralStoreKey currentModTimeKey_;
    /**
     * Reference point for the input XML time; it may be a different key from the properties one,
     * and only its XML modified time is compared.
     */
    private CentralStoreKey currentXmlModTimeKey_;

    public ReloadKeyProcessor(ArrayList<WeakReference<CentralStoreKey>> listOfWeakKeysToProcess,
            CentralStoreKey currentModTimeKey, CentralStoreKey currentXmlModTimeKey) {
        listOfWeakKeysToProcess__ = listOfWeakKeysToProcess;
        currentModTimeKey_ = currentModTimeKey;
        currentXmlModTimeKey_ = currentXmlModTimeKey;
    }

    /**
     * Each live key is either queued again at its own refresh interval or reloaded and marked
     * modified. Null references and keys already collected are dropped and not queued again.
     */
    public void run() {
        for (WeakReference<CentralStoreKey> weakRefToKey : listOfWeakKeysToProcess__) {
            // Nothing to process if the reference is null.
            // Move to the next key on the list
            if (weakRefToKey == null) {
                continue;
            }

            // Otherwise see if it was already GC'd. If it has, throw it away.
            CentralStoreKey currKeyToCheck = weakRefToKey.get();
            if (currKeyToCheck == null) {
                continue;
            }

            // Get the current modified times for this key
            long currKeyPropertiesLastModifiedTime = currKeyToCheck.getPropertiesLastModifiedTime();

            // Get the XML key (which may not be the same)
            // This key is the CentralStoreKey for the
            // Xml file if specified and the Properties key otherwise.
            CentralStoreKey currXmlKeyToCheck = currKeyToCheck.getXmlKey();
            // With no separate XML key, the properties key stands in, so the reload call and the
            // setModified calls below always get a non-null key.
            if (currXmlKeyToCheck == null) {
                currXmlKeyToCheck = currKeyToCheck;
            }

            // Get the current XML Modified time.
            long currKeyXmlLastModifiedTime = currXmlKeyToCheck.getInputXmlLastModifiedTime();

            // If they're the same, this object doesn't need to be processed.
            // Add it back to the queue for the next run.
            if ((currentModTimeKey_.getPropertiesLastModifiedTime() == currKeyPropertiesLastModifiedTime)
                    && (currentXmlModTimeKey_.getInputXmlLastModifiedTime() == currKeyXmlLastModifiedTime)) {
                // Unchanged keys go back on the detection queue at their own refresh interval.
                // Without this they would never be checked again.
                PdqTimerServices.addToModificationDetectionQueue(
                        currKeyToCheck,
                        currKeyToCheck.getPropertiesRefreshIntervalInMinutes());
                continue;
            }

            // If we get here, that means that this key has changed since we last checked it.
            // Reload it and mark it as modified.

            // Check to see if it is a direct reload.
            if (currentModTimeKey_.isDataProperties()) {
                // A data properties reload uses the reference key, not the key taken from the
                // list.
                PdqTimerServices.processReloadDataProperties(currentModTimeKey_);
            } else {
                PdqTimerServices.processReloadOfPropertiesXml(
                        currKeyToCheck,
                        currXmlKeyToCheck);
            }

            // Both keys are flagged, and they may be the same object when no XML key exists.
            currKeyToCheck.setModified(true);
            currXmlKeyToCheck.setModified(true);
        }
    }
}

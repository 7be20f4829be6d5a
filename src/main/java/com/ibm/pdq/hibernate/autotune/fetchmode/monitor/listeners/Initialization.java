/*
 * Registers auto-tune monitoring listeners on a Hibernate configuration and points its JDBC layer
 * at a monitoring batch factory. There are three overloads, for Ejb3Configuration, Configuration
 * and AnnotationConfiguration, and each does the same steps. Each first runs VersionLicenseCheck,
 * then sets a JDBC batch size of 500 only when none is set. It then rebuilds ten listener arrays
 * taken from the configuration's EventListeners, putting monitoring listeners before the existing
 * ones, after them, or on both sides. The rebuilt arrays replace the old ones through the setters,
 * and the same configuration object is returned.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.VersionLicenseCheck;

import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.event.AutoFlushEventListener;
import org.hibernate.event.DirtyCheckEventListener;
import org.hibernate.event.EventListeners;
import org.hibernate.event.FlushEventListener;
import org.hibernate.event.InitializeCollectionEventListener;
import org.hibernate.event.LoadEventListener;
import org.hibernate.event.MergeEventListener;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostLoadEventListener;
import org.hibernate.event.PreLoadEventListener;
import org.hibernate.event.ReplicateEventListener;

/**
 * Keeps no fields, so one instance can serve any number of configurations. The overloads differ
 * only in how the batch-size property is read and in the order of the setter calls.
 */
public class Initialization {

	/**
	 * Only listeners present at call time are wrapped. Each call inserts a fresh set of monitoring
	 * listeners, so calling it twice on one configuration leaves two copies of each in the chains.
	 */
	public Ejb3Configuration initialize(Ejb3Configuration cfg) {
		// Runs before any change, so if this check throws, the configuration is returned to the
		// caller exactly as it came in.
		VersionLicenseCheck.checkLicenseAndVersion();
		// This variant reads through getProperties(). A value the caller already set, even "0", is
		// kept, and only a missing key gets the 500 default.
		String jdbcBatchSize = cfg.getProperties().getProperty("hibernate.jdbc.batch_size");
    	if (jdbcBatchSize == null) {
    		cfg.setProperty("hibernate.jdbc.batch_size", "500");
    	}
		
		// The arrays fetched here are only read, never written. All changes go into new arrays
		// that replace them through the setters at the end.
		EventListeners eventListeners = cfg.getEventListeners();
		InitializeCollectionEventListener[] initializeCollectionEventListener = eventListeners
				.getInitializeCollectionEventListeners();
		AutoFlushEventListener[] autoFlushEventListeners = eventListeners.getAutoFlushEventListeners();
		FlushEventListener[] flushEventListeners = eventListeners.getFlushEventListeners();
		MergeEventListener[] mergeEventListeners = eventListeners.getMergeEventListeners();
		DirtyCheckEventListener[] dirtyCheckEventListeners = eventListeners.getDirtyCheckEventListeners();
		ReplicateEventListener[] replicateEventListeners = eventListeners.getReplicateEventListeners();
		LoadEventListener[] loadEventListeners = eventListeners.getLoadEventListeners();
		PostInsertEventListener[] postInsertEventListener = eventListeners.getPostInsertEventListeners();
		PreLoadEventListener[] preLoadEventListener = eventListeners.getPreLoadEventListeners();
		PostLoadEventListener[] postLoadEventListener = eventListeners.getPostLoadEventListeners();

		// Chains that get one monitoring listener are sized length + 1, and chains wrapped on both
		// sides are sized length + 2. For example, one existing flush listener gives a flush array
		// of 3: [MyPreFlushEventListener, existing, MyPostFlushEventListener].
		InitializeCollectionEventListener[] newInitializeCollectionEventListener = new InitializeCollectionEventListener[initializeCollectionEventListener.length + 1];
		AutoFlushEventListener[] newAutoFlushEventListeners = new AutoFlushEventListener[autoFlushEventListeners.length + 2];
		FlushEventListener[] newFlushEventListeners = new FlushEventListener[flushEventListeners.length + 2];
		MergeEventListener[] newMergeEventListeners = new MergeEventListener[mergeEventListeners.length + 2];
		DirtyCheckEventListener[] newDirtyCheckEventListeners = new DirtyCheckEventListener[dirtyCheckEventListeners.length + 2];
		ReplicateEventListener[] newReplicateEventListeners = new ReplicateEventListener[replicateEventListeners.length + 2];
		LoadEventListener[] newLoadEveListeners = new LoadEventListener[loadEventListeners.length + 1];
		PostInsertEventListener[] newPostInsertEventListener = new PostInsertEventListener[postInsertEventListener.length + 1];
		PreLoadEventListener[] newPreLoadEventListener = new PreLoadEventListener[preLoadEventListener.length + 1];
		PostLoadEventListener[] newPostLoadEventListenr = new PostLoadEventListener[postLoadEventListener.length + 1];

		// Slot 0 is filled here for every chain except load, post-insert and post-load. Since
		// Hibernate calls listeners in array order, these monitors run before the existing
		// listeners; load gets its slot 0 further down.
		newInitializeCollectionEventListener[0] = new MonitorInitializeCollxn();
		newAutoFlushEventListeners[0] = new MonitorAutoFlushEventListener();
		newFlushEventListeners[0] = new MyPreFlushEventListener();
		newMergeEventListeners[0] = new MyPreMergeEventListener();
		newDirtyCheckEventListeners[0] = new MyPreDirtyCheckEventListener();
		newReplicateEventListeners[0] = new MyPreReplicateEventListener();
		newPreLoadEventListener[0] = new MyPreLoadEventListener();

		// Index length + 1 is the last slot of a length + 2 array. With no existing auto-flush
		// listeners the chain is just [MonitorAutoFlushEventListener,
		// MyPostAutoFlushEventListener].
		newAutoFlushEventListeners[autoFlushEventListeners.length + 1] = new MyPostAutoFlushEventListener();
		newFlushEventListeners[flushEventListeners.length + 1] = new MyPostFlushEventListener();
		newMergeEventListeners[mergeEventListeners.length + 1] = new MyPostMergeEventListener();
		newDirtyCheckEventListeners[dirtyCheckEventListeners.length + 1] = new MyPostDirtyCheckEventListener();
		newReplicateEventListeners[replicateEventListeners.length + 1] = new MyPostReplicateEventListener();

		// Starting j at 1 shifts each existing listener up one place, so slot 0 stays the monitor
		// and the originals keep their relative order. With 2 existing listeners they land at 1
		// and 2, leaving 3 for a post listener.
		int j = 1;
		for (int i = 0; i < initializeCollectionEventListener.length; i++) {
			newInitializeCollectionEventListener[j] = initializeCollectionEventListener[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < autoFlushEventListeners.length; i++) {
			newAutoFlushEventListeners[j] = autoFlushEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < flushEventListeners.length; i++) {
			newFlushEventListeners[j] = flushEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < mergeEventListeners.length; i++) {
			newMergeEventListeners[j] = mergeEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < dirtyCheckEventListeners.length; i++) {
			newDirtyCheckEventListeners[j] = dirtyCheckEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < replicateEventListeners.length; i++) {
			newReplicateEventListeners[j] = replicateEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < preLoadEventListener.length; i++) {
			newPreLoadEventListener[j] = preLoadEventListener[i];
			j++;
		}
		// Here j starts at 0 because the originals stay at the front. The monitor is then appended
		// after them at index length.
		j = 0;
		for (int i = 0; i < postInsertEventListener.length; i++) {
			newPostInsertEventListener[j] = postInsertEventListener[i];
			j++;
		}
		j = 0;
		for (int i = 0; i < postLoadEventListener.length; i++) {
			newPostLoadEventListenr[j] = postLoadEventListener[i];
			j++;
		}

		// Index length is the one slot still empty after the copy. With 2 existing post-load
		// listeners it is 2, so MyPostLoadEventListener runs last.
		newPostLoadEventListenr[postLoadEventListener.length] = new MyPostLoadEventListener();
		newPostInsertEventListener[postInsertEventListener.length] = new MyPostInsertEventListener();

		// The load loop uses i + 1 instead of a separate counter, with the same result as the j
		// loops: monitor first, originals after it in their order.
		newLoadEveListeners[0] = new MyLoadEventListener();
		for (int i = 0; i < loadEventListeners.length; i++) {
			newLoadEveListeners[i + 1] = loadEventListeners[i];
		}

		// No listener chain in EventListeners changes until these setters run. A failure in the
		// copying above therefore leaves the original chains in place.
		eventListeners.setInitializeCollectionEventListeners(newInitializeCollectionEventListener);
		eventListeners.setLoadEventListeners(newLoadEveListeners);
		eventListeners.setAutoFlushEventListeners(newAutoFlushEventListeners);
		eventListeners.setFlushEventListeners(newFlushEventListeners);
		eventListeners.setMergeEventListeners(newMergeEventListeners);
		eventListeners.setDirtyCheckEventListeners(newDirtyCheckEventListeners);
		eventListeners.setReplicateEventListeners(newReplicateEventListeners);
		eventListeners.setPreLoadEventListeners(newPreLoadEventListener);
		eventListeners.setPostLoadEventListeners(newPostLoadEventListenr);
		eventListeners.setPostInsertEventListeners(newPostInsertEventListener);

		// Overwrites any factory class the caller configured, unlike the batch size.
		// MonitorAutoFlushEventListener casts each session's batcher to MonitorBatcher, which ties
		// it to this setting.
		cfg.setProperty("hibernate.jdbc.factory_class", "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory");

		// Returns the argument itself, so a caller may ignore the result or chain on it.
		return cfg;

	}

	/**
	 * Same steps as the Ejb3Configuration overload, for a plain Configuration. The load chain's
	 * setter runs last here rather than second.
	 */
	public Configuration initialize(Configuration cfg) {
		VersionLicenseCheck.checkLicenseAndVersion();
		// A null result means the key is absent, which is the only case that receives the 500
		// default.
		String batchSize = cfg.getProperty("hibernate.jdbc.batch_size");
    	if (batchSize == null) {
    		cfg.setProperty("hibernate.jdbc.batch_size", "500");
    	}
		EventListeners eventListeners = cfg.getEventListeners();
		InitializeCollectionEventListener[] initializeCollectionEventListener = eventListeners
				.getInitializeCollectionEventListeners();
		AutoFlushEventListener[] autoFlushEventListeners = eventListeners.getAutoFlushEventListeners();
		FlushEventListener[] flushEventListeners = eventListeners.getFlushEventListeners();
		MergeEventListener[] mergeEventListeners = eventListeners.getMergeEventListeners();
		DirtyCheckEventListener[] dirtyCheckEventListeners = eventListeners.getDirtyCheckEventListeners();
		ReplicateEventListener[] replicateEventListeners = eventListeners.getReplicateEventListeners();
		LoadEventListener[] loadEventListeners = eventListeners.getLoadEventListeners();
		PostInsertEventListener[] postInsertEventListener = eventListeners.getPostInsertEventListeners();
		PreLoadEventListener[] preLoadEventListener = eventListeners.getPreLoadEventListeners();
		PostLoadEventListener[] postLoadEventListener = eventListeners.getPostLoadEventListeners();

		InitializeCollectionEventListener[] newInitializeCollectionEventListener = new InitializeCollectionEventListener[initializeCollectionEventListener.length + 1];
		// Wrapped chains again get two extra slots. With one existing merge listener the merge
		// chain becomes [MyPreMergeEventListener, existing, MyPostMergeEventListener].
		AutoFlushEventListener[] newAutoFlushEventListeners = new AutoFlushEventListener[autoFlushEventListeners.length + 2];
		FlushEventListener[] newFlushEventListeners = new FlushEventListener[flushEventListeners.length + 2];
		MergeEventListener[] newMergeEventListeners = new MergeEventListener[mergeEventListeners.length + 2];
		DirtyCheckEventListener[] newDirtyCheckEventListeners = new DirtyCheckEventListener[dirtyCheckEventListeners.length + 2];
		ReplicateEventListener[] newReplicateEventListeners = new ReplicateEventListener[replicateEventListeners.length + 2];
		LoadEventListener[] newLoadEveListeners = new LoadEventListener[loadEventListeners.length + 1];
		PostInsertEventListener[] newPostInsertEventListener = new PostInsertEventListener[postInsertEventListener.length + 1];
		PreLoadEventListener[] newPreLoadEventListener = new PreLoadEventListener[preLoadEventListener.length + 1];
		PostLoadEventListener[] newPostLoadEventListenr = new PostLoadEventListener[postLoadEventListener.length + 1];

		newInitializeCollectionEventListener[0] = new MonitorInitializeCollxn();
		newAutoFlushEventListeners[0] = new MonitorAutoFlushEventListener();
		newFlushEventListeners[0] = new MyPreFlushEventListener();
		newMergeEventListeners[0] = new MyPreMergeEventListener();
		newDirtyCheckEventListeners[0] = new MyPreDirtyCheckEventListener();
		newReplicateEventListeners[0] = new MyPreReplicateEventListener();
		newPreLoadEventListener[0] = new MyPreLoadEventListener();

		newAutoFlushEventListeners[autoFlushEventListeners.length + 1] = new MyPostAutoFlushEventListener();
		newFlushEventListeners[flushEventListeners.length + 1] = new MyPostFlushEventListener();
		newMergeEventListeners[mergeEventListeners.length + 1] = new MyPostMergeEventListener();
		newDirtyCheckEventListeners[dirtyCheckEventListeners.length + 1] = new MyPostDirtyCheckEventListener();
		newReplicateEventListeners[replicateEventListeners.length + 1] = new MyPostReplicateEventListener();

		// Each loop copies originals into slots 1 through length, between the pre monitor at 0 and
		// the post monitor at length + 1.
		int j = 1;
		for (int i = 0; i < initializeCollectionEventListener.length; i++) {
			newInitializeCollectionEventListener[j] = initializeCollectionEventListener[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < autoFlushEventListeners.length; i++) {
			newAutoFlushEventListeners[j] = autoFlushEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < flushEventListeners.length; i++) {
			newFlushEventListeners[j] = flushEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < mergeEventListeners.length; i++) {
			newMergeEventListeners[j] = mergeEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < dirtyCheckEventListeners.length; i++) {
			newDirtyCheckEventListeners[j] = dirtyCheckEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < replicateEventListeners.length; i++) {
			newReplicateEventListeners[j] = replicateEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < preLoadEventListener.length; i++) {
			newPreLoadEventListener[j] = preLoadEventListener[i];
			j++;
		}
		// Post-insert and post-load copy from slot 0, leaving only the final slot for the monitor.
		j = 0;
		for (int i = 0; i < postInsertEventListener.length; i++) {
			newPostInsertEventListener[j] = postInsertEventListener[i];
			j++;
		}
		j = 0;
		for (int i = 0; i < postLoadEventListener.length; i++) {
			newPostLoadEventListenr[j] = postLoadEventListener[i];
			j++;
		}

		newPostLoadEventListenr[postLoadEventListener.length] = new MyPostLoadEventListener();
		newPostInsertEventListener[postInsertEventListener.length] = new MyPostInsertEventListener();

		// The load monitor sits ahead of every existing load listener, as in the other overloads.
		newLoadEveListeners[0] = new MyLoadEventListener();
		for (int i = 0; i < loadEventListeners.length; i++) {
			newLoadEveListeners[i + 1] = loadEventListeners[i];
		}

		eventListeners.setInitializeCollectionEventListeners(newInitializeCollectionEventListener);
		eventListeners.setAutoFlushEventListeners(newAutoFlushEventListeners);
		eventListeners.setFlushEventListeners(newFlushEventListeners);
		eventListeners.setMergeEventListeners(newMergeEventListeners);
		eventListeners.setDirtyCheckEventListeners(newDirtyCheckEventListeners);
		eventListeners.setReplicateEventListeners(newReplicateEventListeners);
		eventListeners.setPreLoadEventListeners(newPreLoadEventListener);
		eventListeners.setPostLoadEventListeners(newPostLoadEventListenr);
		eventListeners.setPostInsertEventListeners(newPostInsertEventListener);

		// Set after the other chains; each setter receives its own freshly built array.
		eventListeners.setLoadEventListeners(newLoadEveListeners);

		// Replaces any factory class already configured, as the other overloads do.
		cfg.setProperty("hibernate.jdbc.factory_class", "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory");

		return cfg;

	}
	
	/**
	 * Matches the Configuration overload step for step. A change to the listener layout has to be
	 * made in all three overloads to keep them in step.
	 */
	public AnnotationConfiguration initialize(AnnotationConfiguration cfg) {
		VersionLicenseCheck.checkLicenseAndVersion();
		// Only a missing key gets 500; any value the caller set is left alone.
		String batchSize = cfg.getProperty("hibernate.jdbc.batch_size");
    	if (batchSize == null) {
    		cfg.setProperty("hibernate.jdbc.batch_size", "500");
    	}
		EventListeners eventListeners = cfg.getEventListeners();
		InitializeCollectionEventListener[] initializeCollectionEventListener = eventListeners
				.getInitializeCollectionEventListeners();
		AutoFlushEventListener[] autoFlushEventListeners = eventListeners.getAutoFlushEventListeners();
		FlushEventListener[] flushEventListeners = eventListeners.getFlushEventListeners();
		MergeEventListener[] mergeEventListeners = eventListeners.getMergeEventListeners();
		DirtyCheckEventListener[] dirtyCheckEventListeners = eventListeners.getDirtyCheckEventListeners();
		ReplicateEventListener[] replicateEventListeners = eventListeners.getReplicateEventListeners();
		LoadEventListener[] loadEventListeners = eventListeners.getLoadEventListeners();
		PostInsertEventListener[] postInsertEventListener = eventListeners.getPostInsertEventListeners();
		PreLoadEventListener[] preLoadEventListener = eventListeners.getPreLoadEventListeners();
		PostLoadEventListener[] postLoadEventListener = eventListeners.getPostLoadEventListeners();

		// Sizes follow the same rule: length + 1 for chains with one monitor, length + 2 for
		// chains wrapped on both sides.
		InitializeCollectionEventListener[] newInitializeCollectionEventListener = new InitializeCollectionEventListener[initializeCollectionEventListener.length + 1];
		AutoFlushEventListener[] newAutoFlushEventListeners = new AutoFlushEventListener[autoFlushEventListeners.length + 2];
		FlushEventListener[] newFlushEventListeners = new FlushEventListener[flushEventListeners.length + 2];
		MergeEventListener[] newMergeEventListeners = new MergeEventListener[mergeEventListeners.length + 2];
		DirtyCheckEventListener[] newDirtyCheckEventListeners = new DirtyCheckEventListener[dirtyCheckEventListeners.length + 2];
		ReplicateEventListener[] newReplicateEventListeners = new ReplicateEventListener[replicateEventListeners.length + 2];
		LoadEventListener[] newLoadEveListeners = new LoadEventListener[loadEventListeners.length + 1];
		PostInsertEventListener[] newPostInsertEventListener = new PostInsertEventListener[postInsertEventListener.length + 1];
		PreLoadEventListener[] newPreLoadEventListener = new PreLoadEventListener[preLoadEventListener.length + 1];
		PostLoadEventListener[] newPostLoadEventListenr = new PostLoadEventListener[postLoadEventListener.length + 1];

		newInitializeCollectionEventListener[0] = new MonitorInitializeCollxn();
		newAutoFlushEventListeners[0] = new MonitorAutoFlushEventListener();
		newFlushEventListeners[0] = new MyPreFlushEventListener();
		newMergeEventListeners[0] = new MyPreMergeEventListener();
		newDirtyCheckEventListeners[0] = new MyPreDirtyCheckEventListener();
		newReplicateEventListeners[0] = new MyPreReplicateEventListener();
		newPreLoadEventListener[0] = new MyPreLoadEventListener();

		newAutoFlushEventListeners[autoFlushEventListeners.length + 1] = new MyPostAutoFlushEventListener();
		newFlushEventListeners[flushEventListeners.length + 1] = new MyPostFlushEventListener();
		newMergeEventListeners[mergeEventListeners.length + 1] = new MyPostMergeEventListener();
		newDirtyCheckEventListeners[dirtyCheckEventListeners.length + 1] = new MyPostDirtyCheckEventListener();
		newReplicateEventListeners[replicateEventListeners.length + 1] = new MyPostReplicateEventListener();

		// Originals move up by one place, behind the monitors placed at slot 0.
		int j = 1;
		for (int i = 0; i < initializeCollectionEventListener.length; i++) {
			newInitializeCollectionEventListener[j] = initializeCollectionEventListener[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < autoFlushEventListeners.length; i++) {
			newAutoFlushEventListeners[j] = autoFlushEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < flushEventListeners.length; i++) {
			newFlushEventListeners[j] = flushEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < mergeEventListeners.length; i++) {
			newMergeEventListeners[j] = mergeEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < dirtyCheckEventListeners.length; i++) {
			newDirtyCheckEventListeners[j] = dirtyCheckEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < replicateEventListeners.length; i++) {
			newReplicateEventListeners[j] = replicateEventListeners[i];
			j++;
		}
		j = 1;
		for (int i = 0; i < preLoadEventListener.length; i++) {
			newPreLoadEventListener[j] = preLoadEventListener[i];
			j++;
		}
		j = 0;
		for (int i = 0; i < postInsertEventListener.length; i++) {
			newPostInsertEventListener[j] = postInsertEventListener[i];
			j++;
		}
		// Copying from 0 keeps existing post-load listeners first; the monitor follows at index
		// length.
		j = 0;
		for (int i = 0; i < postLoadEventListener.length; i++) {
			newPostLoadEventListenr[j] = postLoadEventListener[i];
			j++;
		}

		newPostLoadEventListenr[postLoadEventListener.length] = new MyPostLoadEventListener();
		newPostInsertEventListener[postInsertEventListener.length] = new MyPostInsertEventListener();

		// Load monitor first; the existing load listeners follow from index 1.
		newLoadEveListeners[0] = new MyLoadEventListener();
		for (int i = 0; i < loadEventListeners.length; i++) {
			newLoadEveListeners[i + 1] = loadEventListeners[i];
		}

		eventListeners.setInitializeCollectionEventListeners(newInitializeCollectionEventListener);
		eventListeners.setAutoFlushEventListeners(newAutoFlushEventListeners);
		eventListeners.setFlushEventListeners(newFlushEventListeners);
		eventListeners.setMergeEventListeners(newMergeEventListeners);
		eventListeners.setDirtyCheckEventListeners(newDirtyCheckEventListeners);
		eventListeners.setReplicateEventListeners(newReplicateEventListeners);
		eventListeners.setPreLoadEventListeners(newPreLoadEventListener);
		eventListeners.setPostLoadEventListeners(newPostLoadEventListenr);
		eventListeners.setPostInsertEventListeners(newPostInsertEventListener);

		eventListeners.setLoadEventListeners(newLoadEveListeners);

		// Overwrites any configured factory class, even when the caller set one.
		cfg.setProperty("hibernate.jdbc.factory_class", "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory");

		return cfg;
	}
}

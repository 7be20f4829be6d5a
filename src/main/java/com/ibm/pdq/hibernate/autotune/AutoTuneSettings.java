/*
 * Works out the monitor (analyze) and tune (optimize) modes, file names and repository settings
 * for the fetch-mode auto-tuner from a Hibernate Configuration. The Configuration constructor
 * reads the first-ORM-query flag and the tuned-settings file first, then tries the repository
 * path. Only when the repository is not used are the two modes read from the Configuration itself,
 * where either mode is forced off if no tuned-settings file is given. In repository mode the modes
 * come instead from properties loaded through RepositoryOperations.readProps. Static helpers
 * answer the same questions either straight from a Configuration or through the instance held by a
 * MonitorBatchFactory on a SessionFactory.
 */
package com.ibm.pdq.hibernate.autotune;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;

public class AutoTuneSettings {
	/**
	 * Modes are plain ints. Every parser here maps only a case-insensitive "on" to MODE_ON and
	 * maps anything else, null included, to MODE_OFF.
	 */
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;

	/**
	 * Set only by setMonitorMode, when monitoring is on and a tuned-settings file is known;
	 * otherwise it stays null.
	 */
	private String monitorOutputFile;
	private String sessionTunedSettingFile;
	private int monitorMode = MODE_OFF;
	private int tuneMode = MODE_OFF;
	private String final_repository_props;
	private String prop_group_id;
	private String repository_reqd;
	/**
	 * Holds 0 or 1, and becomes 1 only at the end of setUseRepository, after every required
	 * property was found and the repository properties were loaded.
	 */
	private int use_repository = 0;
	private String output_xml_repository;
	/**
	 * Stays 0 unless pdq.propertiesRefreshInterval parses to a positive integer.
	 */
	private int prop_refresh_interval = 0;
	private String outputRuntimeGroupVersion;
	/**
	 * Appended to the tuned-settings file name, minus its extension, to form monitorOutputFile.
	 */
	private String monitorSubscript = "_monitor.xml";
	private boolean logFirstOrmQuery = false;

	/**
	 * Null after the no-arg constructor until setCfg is called; getCfg and getMonitorPeriod read
	 * it.
	 */
	private Configuration cfg;
	private static final Logger logger = LoggerFactoryImpl.getLogger();

	// if this constructor is used, user must explicitly call setCfg for proper
	// functionality of AutoTuneSettings
	public AutoTuneSettings() {
	}

	public void setCfg(Configuration cfg) {
		this.cfg = cfg;
	}

	public AutoTuneSettings(Configuration cfg) {
		this.cfg = cfg;

		// The order matters: sessionTunedSettingFile must be set before setMonitorMode and
		// setTuneMode, which both check it.
		this.setLogFirstOrmQuery(cfg.getProperty("LOG_FIRST_ORM_QUERY_LOCATION"));

		sessionTunedSettingFile = cfg.getProperty("pdq.hibernate.tunedSettings");
		this.setUseRepository();

		// When the repository is in use, setUseRepository has already taken both modes from the
		// repository properties, so the Configuration values and the tuned-file checks are
		// skipped.
		if (use_repository == 0) {
			this.setMonitorMode();
			this.setTuneMode();
		}
	}

	public int getProp_refresh_interval() {
		return prop_refresh_interval;
	}

	public String getOutputXmlRepository() {
		return output_xml_repository;
	}

	public int getUse_repository() {
		return use_repository;
	}

	public String getFinalRepository_props() {
		return final_repository_props;
	}

	public String getOutputRuntimeGroupVersion() {
		return outputRuntimeGroupVersion;
	}

	public String getProp_group_id() {
		return prop_group_id;
	}

	public void setTuneMode(int tuneMode) {
		this.tuneMode = tuneMode;
	}

	public void setMonitorMode(int monitorMode) {
		this.monitorMode = monitorMode;
	}

	private void setUseRepository() {

		// Each of the two location properties fills in for the other. For example, if only
		// pdq.outputXmlRepository=X is set, both fields end up X. Every early return leaves
		// use_repository at 0, so the constructor falls back to the Configuration modes.
		this.final_repository_props = this.cfg.getProperty("pdq.finalRepositoryProperties");

		this.output_xml_repository = this.cfg.getProperty("pdq.outputXmlRepository");

		if (final_repository_props == null && output_xml_repository == null)
			return;

		if (final_repository_props == null)
			this.final_repository_props = this.output_xml_repository;

		if (output_xml_repository == null)
			this.output_xml_repository = this.final_repository_props;

		this.prop_group_id = this.cfg.getProperty("pdq.propertiesGroupId");
		if (prop_group_id == null) {
			logger.error("pdq.finalRepositoryProperties is set but couldn't read pdq.propertiesGroupId. repository props would not be used.");
			return;
		}

		this.repository_reqd = this.cfg.getProperty("pdq.repositoryRequired");
		if (repository_reqd == null) {
			logger.error("pdq.finalRepositoryPropertiesand pdq.propertiesGroupId is set but couldn't read pdq.repositoryRequired. repository props would not be used.");
			return;
		}

		// readProps returns null on driver, SQL, metadata or IO failure, and that also leaves the
		// repository unused.
		Properties prop = RepositoryOperations.readProps(final_repository_props, prop_group_id);
		if (prop == null)
			return;

		String refresh_interval = this.cfg.getProperty("pdq.propertiesRefreshInterval");
		if (refresh_interval != null) {
			try {
				// For example, "30" gives 30, while "0" or "-5" leave the interval at 0. A value
				// such as "abc" only logs a warning, and the repository is still used.
				int interval = Integer.parseInt(refresh_interval);
				if (interval > 0)
					prop_refresh_interval = interval;
			}

			catch (NumberFormatException e) {
				RuntimeException r = new RuntimeException(
						"pdq.propertiesRefreshInterval property is not set to integer value. It will not be considered.");
				logger.warn(r.getMessage(), r);
			}
		}

		this.use_repository = 1;

		this.tuneMode = this.getTuneMode((String) prop.get("pdq.hibernate.fetchMode.optimize"));

		this.monitorMode = this.getMonitorMode((String) prop.get("pdq.hibernate.fetchMode.analyze"));
		this.outputRuntimeGroupVersion = (String) prop.get("pdq.outputRuntimeGroupVersion");

		// In this path the missing version is only logged; monitorMode stays on.
		if (monitorMode == MODE_ON && outputRuntimeGroupVersion == null) {
			RuntimeException r = new RuntimeException();
			logger.error("Monitor Mode is ON but no version specified, output data can't be written", r);
		}

	}

	public int getMonitorMode() {
		return monitorMode;
	}

	public int getTuneMode() {
		return tuneMode;
	}

	private static int getTuneMode(String tuneMode) {
		if (tuneMode == null)
			return MODE_OFF;
		else if (tuneMode.equalsIgnoreCase("on") == true) {
			return MODE_ON;
		} else {
			return MODE_OFF;
		}
	}

	private void setTuneMode() {
		this.tuneMode = getTuneMode(cfg.getProperty("pdq.hibernate.fetchMode.optimize"));

		// Tuning needs the tuned-settings file, so without one the mode is turned back off even
		// though the property said "on".
		if (tuneMode == MODE_ON && this.sessionTunedSettingFile == null) {
			tuneMode = MODE_OFF;
			RuntimeException r = new RuntimeException();
			logger.error("TUNE Mode ON but tunedXML not specified, tuner is setting to OFF", r);
		}

	}

	private static int getMonitorMode(String monitorMode) {
		if (monitorMode == null)
			return MODE_OFF;
		else if (monitorMode.equalsIgnoreCase("on") == true) {
			return MODE_ON;
		} else {
			return MODE_OFF;
		}
	}

	private void setMonitorMode() {

		monitorMode = getMonitorMode(cfg.getProperty("pdq.hibernate.fetchMode.analyze"));

		if (monitorMode == MODE_ON) {
			// Without a tuned-settings file there is no name to derive the monitor output from, so
			// monitoring is turned off.
			if (sessionTunedSettingFile == null) {
				RuntimeException r = new RuntimeException();
				logger.error("Monitor Mode ON but tunedXML not specified, monitoring is setting to OFF", r);
				monitorMode = MODE_OFF;
			} else {
				// For example, "tuned.xml" gives "tuned_monitor.xml", and a name with no dot such
				// as "tuned" gives "tuned_monitor.xml" through the else branch.
				int ind = this.sessionTunedSettingFile.lastIndexOf(".");
				if (ind != -1) {
					monitorOutputFile = this.sessionTunedSettingFile.substring(0, ind);
					monitorOutputFile += monitorSubscript;
				} else
					monitorOutputFile = this.sessionTunedSettingFile + monitorSubscript;
			}
		}
	}

	public String getMonitorOutputFile() {
		return this.monitorOutputFile;
	}

	public String getSessionTunedSettingFile() {
		return this.sessionTunedSettingFile;
	}

	public boolean isLogFirstOrmQuery() {
		return this.logFirstOrmQuery;
	}

	/**
	 * A null argument keeps the current value, which starts as false. Any non-null value other
	 * than a case-insensitive "TRUE" sets the flag to false.
	 */
	public void setLogFirstOrmQuery(String logFirstOrmQuery) {
		// By default it is false.
		if (logFirstOrmQuery == null) {
			return;
		}

		if (logFirstOrmQuery.equalsIgnoreCase("TRUE"))
			this.logFirstOrmQuery = true;
		else
			this.logFirstOrmQuery = false;
	}

	public boolean isMonitorModeOn() {
		try {
			if (this.monitorMode != MODE_ON)
				return false;
		} catch (Exception e) {
			logger.warn("Hibernate classes are not enhanced..... Program will run in NONE mode", e);
			return false;
		}
		return true;

	}

	/**
	 * Any failure, such as the factory not being a SessionFactoryImpl or its batcher factory not
	 * being a MonitorBatchFactory, is caught as an Exception. It is logged and reported as
	 * monitoring off.
	 */
	public static boolean isMonitorModeOn(SessionFactory sessionFactory) {
		try {
			SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl) sessionFactory;
			MonitorBatchFactory mbatcher = (MonitorBatchFactory) sessionFactoryImpl.getBatcherFactory();
			AutoTuneSettings autoTuneSettings = mbatcher.getAutoTuneSettings();
			if (autoTuneSettings.getMonitorMode() != MODE_ON)
				return false;
		} catch (Exception e) {
			logger.warn("Hibernate classes are not enhanced..... Program will run in NONE mode", e);
			return false;
		}
		return true;
	}

	public static boolean isMonitorModeOn(Session session) {
		return isMonitorModeOn(session.getSessionFactory());
	}

	/**
	 * Returns true only when both monitorMode and tuneMode are MODE_OFF.
	 */
	public boolean isNoneModeOn() {
		try {
			if (this.monitorMode != MODE_OFF || this.tuneMode != MODE_OFF)
				return false;
		} catch (Exception e) {
			logger.warn("Batcher could not be overriden..... Program will run in NONE mode", e);
			return true;
		}
		return true;
	}

	public boolean isOptimizeModeOn() {
		try {
			if (this.tuneMode != MODE_ON)
				return false;
		} catch (Exception e) {
			logger.warn("Batcher could not be overriden....... Program will run in NONE mode", e);
			return false;
		}
		return true;
	}

	/**
	 * Works the same way as the SessionFactory monitor check, but reads tuneMode from the settings
	 * held by the session's batcher factory.
	 */
	public static boolean isOptimizeModeOn(Session session) {
		try {
			SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl) session.getSessionFactory();
			MonitorBatchFactory mbatcher = (MonitorBatchFactory) sessionFactoryImpl.getBatcherFactory();
			AutoTuneSettings autoTuneSettings = mbatcher.getAutoTuneSettings();
			if (autoTuneSettings.getTuneMode() != MODE_ON)
				return false;
		} catch (Exception e) {
			logger.warn("Batcher could not be overriden....... Program will run in NONE mode", e);
			return false;
		}
		return true;
	}

	public Configuration getCfg() {
		return this.cfg;
	}

	public void turnOffMonitor() {
		this.monitorMode = MODE_OFF;
	}

	public void turnOnTuner() {
		this.tuneMode = MODE_ON;
	}

	public void turnOffTuner() {
		this.tuneMode = MODE_OFF;
	}

	/**
	 * Returns -1 when pdq.hibernate.fetchMode.analyzeTime is absent or is not an integer. For
	 * example, "60" gives 60 and "1m" gives -1 with a warning.
	 */
	public int getMonitorPeriod() {
		String timep = cfg.getProperty("pdq.hibernate.fetchMode.analyzeTime");

		int mtime = -1;

		if (timep == null)
			return mtime;

		try {

			mtime = new Integer(timep).intValue();

		} catch (Exception e) {
			logger.warn("invalid monitor time, defaulting to -1", e);
		}
		return mtime;

	}

	public static boolean isMonitorModeOn(Configuration cfg) {
		String str = cfg.getProperty("pdq.hibernate.fetchMode.analyze");
		if (MODE_ON == getMonitorMode(str))
			return true;
		else
			return false;
	}

	public static boolean isTuneModeOn(Configuration cfg) {
		String str = cfg.getProperty("pdq.hibernate.fetchMode.optimize");
		if (MODE_ON == getTuneMode(str))
			return true;
		else
			return false;
	}

	/**
	 * True as soon as either location property is present, even if the group id or
	 * repositoryRequired is missing and the constructor therefore ends with use_repository at 0.
	 */
	public static boolean isRepositoryOn(Configuration cfg) {
		String repo_props = cfg.getProperty("pdq.finalRepositoryProperties");
		if (repo_props == null) {
			repo_props = cfg.getProperty("pdq.outputXmlRepository");
			if (repo_props == null)
				return false;
			else
				return true;
		} else
			return true;
	}

	public static boolean isSimplePropMonitorModeOn(Configuration cfg) {
		String str = cfg.getProperty("pdq.hibernate.fetchMode.analyze.simpleProp");
		if (MODE_ON == getSimplePropMonitorMode(str))
			return true;
		else
			return false;
	}

	private static int getSimplePropMonitorMode(String simplePropMonitorMode) {
		if (simplePropMonitorMode == null)
			return MODE_OFF;
		else if (simplePropMonitorMode.equalsIgnoreCase("on") == true) {
			return MODE_ON;
		} else {
			return MODE_OFF;
		}
	}

	/**
	 * Tune mode alone does not call for enhancement; only monitor mode read from the
	 * Configuration, or a configured repository, does.
	 */
	public static boolean shouldEnhanceEntities(Configuration cfg) {

		if (isMonitorModeOn(cfg) || isRepositoryOn(cfg))
			return true;
		else
			return false;
	}

}

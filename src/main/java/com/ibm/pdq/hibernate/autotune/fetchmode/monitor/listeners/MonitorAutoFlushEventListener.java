/*
 * Handles Hibernate auto-flush events by switching the session's MonitorBatcher log state off
 * before each auto-flush. As an Initializable, it receives the Configuration through initialize.
 * There it stores the configuration, shares it with SuperClassSubClassRelation, reads the
 * persistence unit name and registers new AutoTuneSettings with the shared QueryCollectorImpl. The
 * getters return those stored values, which are null until initialize has run.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.SuperClassSubClassRelation;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.TunedEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.AutoFlushEvent;
import org.hibernate.event.AutoFlushEventListener;
import org.hibernate.event.Initializable;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.OneToOne;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.ToOne;
import org.hibernate.mapping.Value;
import org.slf4j.Logger;

public class MonitorAutoFlushEventListener implements AutoFlushEventListener, Initializable {
    private Configuration cfg;
    private String persistenceUnitName = null;
    private Map<String, List<TunedEntity>> tunedEntitySettingMap = new HashMap<String, List<TunedEntity>>();

    private static final Logger logger = LoggerFactoryImpl.getLogger();

    public void onAutoFlush(AutoFlushEvent autoFlushEvent) throws HibernateException {
        // The batcher is cast to MonitorBatcher without a check, so a session whose batcher is
        // another type fails here with ClassCastException.
        MonitorBatcher mb = (MonitorBatcher) ((SessionImplementor) autoFlushEvent.getSession()).getBatcher();
        mb.setLogState(false);
    }

    public void initialize(Configuration cfg) {
        this.cfg = cfg;
        // Handed to a static setter, so a later initialize on another listener replaces the
        // configuration stored there.
        SuperClassSubClassRelation.setCfg(this.cfg);
        // Stays null when the configuration has no PERSISTENCE_UNIT_NAME property.
        persistenceUnitName = cfg.getProperty("PERSISTENCE_UNIT_NAME");
        AutoTuneSettings autoTuneSettings = new AutoTuneSettings(cfg);
        // Registered with the shared QueryCollectorImpl instance together with this configuration.
        QueryCollectorImpl.getQueryCollectorImpl().addAutoTuneSetting(cfg, autoTuneSettings);
    }

    /**
     * Collections and to-one values get the given laziness and fetch mode, and a one-to-one also
     * gets constrained set to isLazy. Any other Value is left unchanged.
     */
    private void setFetchModeAndLazyProperty(Value value, FetchMode fetchMode, boolean isLazy) {
        if (value instanceof Collection) {
            Collection cvalue = (Collection) value;
            cvalue.setLazy(isLazy);
            cvalue.setFetchMode(fetchMode);
        } else if (value instanceof SimpleValue) {
            SimpleValue svalue = (SimpleValue) value;
            if (svalue instanceof ToOne) {
                ToOne toOne = (ToOne) svalue;
                toOne.setLazy(isLazy);
                toOne.setFetchMode(fetchMode);
                if (svalue instanceof OneToOne) {
                    OneToOne oneToOne = (OneToOne) toOne;
                    oneToOne.setConstrained(isLazy);
                }
            }
        }

    }

    public Configuration getConfiguration() {
        return cfg;
    }

    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }

}

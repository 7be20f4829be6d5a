/*
 * Pairs the two inputs that MonitorOutputGenerator.writeToXMLFile reads: per-session usage maps
 * and the list of per-session query statistics. Both are stored as given.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.SessionQueryStats;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitoredData {
    /**
     * Keyed by session ID, then class name, then method name; the size of each inner set is
     * written as uniqueCount.
     */
    private Map<Integer, Map<String, Map<String,Set<Integer>>>> du = null;
    private List<SessionQueryStats> sessionQueryStats = null;

    public MonitoredData(Map<Integer, Map<String, Map<String,Set<Integer>>>> du, 
                    List<SessionQueryStats> sessionQueryStats) {
        this.du = du;
        this.sessionQueryStats = sessionQueryStats;
    }
    
    
    public Map<Integer, Map<String, Map<String,Set<Integer>>>> getDu() {
        return du;
    }
    
    public List<SessionQueryStats> getSessionQueryStats() {
        return sessionQueryStats;
    }
}

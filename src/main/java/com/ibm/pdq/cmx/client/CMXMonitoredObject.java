package com.ibm.pdq.cmx.client;

/**
 * A driver object (driver or statement) that the CMX client can pull monitoring data from; the kinds of data it
 * offers are given by its sub-interfaces {@link CMXEnabledDriver} and {@link CMXEnabledStatement}.
 */
public interface CMXMonitoredObject
{
}

/*
 * Names the five states a job's stored state can take.
 */
package de.welvenor.rtc.scriptscheduler.facade.common;

public enum JobStateTO {
	RUNNING, FINISHED, FAILED, ABORTED, DISCARDED
}

package de.welvenor.rtc.scriptscheduler.facade.common;

/**
 * The data that a job hands to its runnable.
 */
public interface IJobDataTO {
}

package de.welvenor.rtc.scriptscheduler.facade.common;

import javax.annotation.CheckForNull;

/**
 * A job kept by the scheduler.
 */
public interface IJobTO {
	@CheckForNull
	IJobDataTO getJobData();
}

/*
 * Declares the single callback a scheduled job runs, given its id and optional data.
 */
package de.welvenor.rtc.scriptscheduler.client;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.StatusCode;

import javax.annotation.CheckForNull;

public interface ISchedulerJobRunnable {
	StatusCode run(int jobId, @CheckForNull IJobDataTO jobData);
}

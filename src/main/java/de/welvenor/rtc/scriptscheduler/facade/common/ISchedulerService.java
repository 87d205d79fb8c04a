package de.welvenor.rtc.scriptscheduler.facade.common;

import javax.annotation.CheckForNull;

/**
 * Reads and writes the state of the scheduler's jobs.
 */
public interface ISchedulerService {
	/**
	 * Gives null for a job that is not in the scheduler.
	 */
	@CheckForNull
	IJobTO getJob(int jobId);

	boolean isInterrupted(int jobId);

	/**
	 * Stores the state and log message, and answers whether the job is still in the scheduler.
	 */
	boolean updateJob(int jobId, JobStateTO state, @CheckForNull String logMessage);
}

/*
 * Executes one scheduled job by id. It loads the job through the scheduler service and aborts it
 * if it is missing or interrupted. Otherwise it marks the job running, hands its data to the
 * runnable and records the state the runnable returns. A runtime exception whose cause, within
 * five levels, is a RetryableDatabaseException triggers another pass, for up to five attempts. Any
 * other failure, or a fifth retryable one, is recorded as FAILED with its stack trace and
 * rethrown.
 */
package de.welvenor.rtc.scriptscheduler.client;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.RetryableDatabaseException;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobTO;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;
import de.welvenor.rtc.scriptscheduler.facade.common.StatusCode;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.annotation.CheckForNull;

import org.apache.commons.logging.Log;

public class SchedulerJob {
	
	private static final Log LOG = LogFactory.getLog(SchedulerJob.class.getName());
	
	private final int jobId;
	private final ISchedulerService schedulerService;
	private final ISchedulerJobRunnable schedulerJobRunnable;
	
	public SchedulerJob(int jobId, ISchedulerService schedulerService, ISchedulerJobRunnable schedulerJobRunnable) {
		this.jobId = jobId;
		this.schedulerService = schedulerService;
		this.schedulerJobRunnable = schedulerJobRunnable;
	}
	
	// walks down the cause chain at most max levels, stopping at the root cause
	private Throwable getCause(Throwable t, int max) {
		// With max 5, an exception wrapping one wrapping a root returns the root; a deeper chain
		// stops five levels down.
		return (t == null || t.getCause() == null || max <= 0) ? t : getCause(t.getCause(), max - 1);
	}
	
	public void run() {
		boolean retry = true;
		// retry execution in case of a retryable database exception
		for (int r = 0; r < 5 && retry; ++r) {
			// Cleared each pass so that success or a non-retryable failure ends the loop.
			retry = false;
			try {
				// get the job data
				IJobTO job = schedulerService.getJob(jobId);
				if (job == null || isInterrupted()) {
					setState(JobStateTO.ABORTED, null);
					LOG.warn(String.format("Aborted job %d before execution, as requested by the user.", jobId));
				}
				else if (setState(JobStateTO.RUNNING, null)) {
					LOG.info(String.format("Executing job %d...", jobId));
					// run the scheduled job
					StatusCode result = schedulerJobRunnable.run(jobId, job.getJobData());
					// update the job state
					setState(result.getState(), null);
				}
				else {
					LOG.warn(String.format("Cannot execute job %d as it has been removed from the scheduler!", jobId));
				}
			}
			catch(RuntimeException e) {
				Throwable cause = getCause(e, 5);
				// let's see whether the cause states a retryable database exception and an attempt is left
				if (cause instanceof RetryableDatabaseException && r < 4) {
					retry = true;
					LOG.error(String.format("Job %d will be rescheduled!", jobId));
				}
				else {
					LOG.error(String.format("Failed to execute job %d!", jobId), e);
					// update the job state
					setState(JobStateTO.FAILED, e);
					throw e;
				}
			}
		}
	}
	
	public boolean isInterrupted() {
		boolean result = false;
		// Ids of zero or below skip the service call and count as not interrupted.
		if (jobId > 0) {
			result = schedulerService.isInterrupted(jobId);
		}
		return result;
	}
	
	public boolean setState(JobStateTO state, @CheckForNull Throwable t) {
		String logMessage = null;
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			logMessage = sw.toString();
		}
		return schedulerService.updateJob(jobId, state, logMessage);
	}
}

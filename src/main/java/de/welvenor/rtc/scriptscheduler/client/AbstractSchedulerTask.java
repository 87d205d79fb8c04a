package de.welvenor.rtc.scriptscheduler.client;

import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;
import de.welvenor.rtc.scriptscheduler.facade.common.StatusCode;

import javax.annotation.CheckForNull;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;

/**
 * Runs a scheduler job only once the outermost transaction has finished. The job id must be the
 * first data element: a SimpleAnyType wrapping an Integer.
 */
public abstract class AbstractSchedulerTask extends AbstractPostOutermostTransactionTask implements ISchedulerJobRunnable {
	
	@Override
	public abstract StatusCode run(int jobId, @CheckForNull IJobDataTO jobData);

	@Override
	public void transactionFailed(EObject[] data) {
		// If no id can be read, nothing is updated, because getJobId has already logged the error.
		Integer jobId = getJobId(data);
		if (jobId != null) {
			// update the job state
			new SchedulerJob(jobId, getService(ISchedulerService.class), this).setState(JobStateTO.DISCARDED, null);
			// write message to the repository server log
			getLog().error(String.format("Execution of job %d has been discarded, as the outermost transaction failed!", jobId));
		}
	}

	@Override
	public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		// extract the job id from the initial job data object
		Integer jobId = getJobId(data);
		
		// A malformed data array also gives null here, in addition to a removed job.
		if (jobId == null) {
			// write message to the repository server log
			getLog().warn(String.format("Cannot execute task '%s' of component '%s' as its job has been removed.", getTaskId(), getComponentId()));
		}
		else {
			// Exceptions are logged rather than passed on, so this callback never throws.
			try {
				// run the scheduled job
				new SchedulerJob(jobId, getService(ISchedulerService.class), this).run();
			}
			catch (Exception e) {
				// write message to the repository server log
				getLog().error(String.format("Failed to execute job %d!", jobId), e);
			}
		}
	}
	
	@CheckForNull
	private Integer getJobId(EObject[] data) {
		// Every check failure is thrown, caught below and turned into null, so this method never
		// throws.
		try {
			if (data == null || data.length == 0) {
				throw new IllegalArgumentException("Invalid task parameters!");
			}
			
			// Only the first element is read, and any further elements are ignored.
			EObject anyTypeWrapper = data[0];
			if (!(anyTypeWrapper instanceof SimpleAnyType)) {
				throw new IllegalArgumentException("Failed to extract job id wrapper from task parameters!");
			}

			Object anyTypeValue = ((SimpleAnyType)anyTypeWrapper).getValue();
			if (!(anyTypeValue instanceof Integer)) {
				throw new IllegalArgumentException("Failed to extract job id from task parameters!");
			}
			
			// return the job id if all checks are ok
			return (Integer)anyTypeValue;
		}
		catch (Exception e) {
			// write message to the repository server log
			getLog().error(e.getMessage(), e);
			return null;
		}
	}
}

/*
 * Keeps jobs in a HashMap under ids counted up from 1; unknown ids give null from getJob and false
 * from isInterrupted and updateJob.
 */
package de.welvenor.rtc.scriptscheduler.service;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobTO;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the scheduler service that the server hands to a task: keeps its jobs in memory.
 */
public class InMemorySchedulerService implements ISchedulerService {
	
	public static class Job implements IJobTO {
		private final IJobDataTO jobData;
		private boolean interrupted;
		public JobStateTO state;
		public String logMessage;
		
		Job(IJobDataTO jobData) {
			this.jobData = jobData;
		}
		
		@Override
		public IJobDataTO getJobData() {
			return jobData;
		}
	}
	
	private final Map<Integer, Job> jobs = new HashMap<>();
	private int lastId;
	
	public int addJob(IJobDataTO jobData) {
		jobs.put(++lastId, new Job(jobData));
		return lastId;
	}
	
	public void interrupt(int jobId) {
		jobs.get(jobId).interrupted = true;
	}
	
	public void remove(int jobId) {
		jobs.remove(jobId);
	}
	
	@Override
	public Job getJob(int jobId) {
		return jobs.get(jobId);
	}
	
	@Override
	public boolean isInterrupted(int jobId) {
		Job job = jobs.get(jobId);
		return job != null && job.interrupted;
	}
	
	@Override
	public boolean updateJob(int jobId, JobStateTO state, String logMessage) {
		Job job = jobs.get(jobId);
		if (job == null) {
			return false;
		}
		job.state = state;
		job.logMessage = logMessage;
		return true;
	}
}

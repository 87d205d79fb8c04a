package de.welvenor.rtc.scriptscheduler.facade.common;

/**
 * The outcome of a run, whose state is stored as the job's final state.
 */
public class StatusCode {
	
	private final JobStateTO state;
	
	public StatusCode(JobStateTO state) {
		this.state = state;
	}
	
	public JobStateTO getState() {
		return state;
	}
}

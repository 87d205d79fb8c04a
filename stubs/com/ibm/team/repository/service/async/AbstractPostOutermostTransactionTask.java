package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.LogFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the repository server's task that runs after the outermost transaction. The server
 * registers the task and calls one of the two callbacks; here its caller does that part.
 */
public abstract class AbstractPostOutermostTransactionTask {
	
	private String componentId;
	private String taskId;
	private List<Object> services = List.of();
	
	public abstract void transactionFailed(EObject[] data);
	
	public abstract void transactionSucceeded(EObject[] data, boolean wasReadOnly);
	
	/**
	 * Does the server's part: names the task and hands it the services it may ask for.
	 */
	public void register(String componentId, String taskId, Object... services) {
		this.componentId = componentId;
		this.taskId = taskId;
		this.services = List.of(services);
	}
	
	public <T> T getService(Class<T> type) {
		return services.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}
	
	public Log getLog() {
		return LogFactory.getLog(getClass().getName());
	}
	
	public String getTaskId() {
		return taskId;
	}
	
	public String getComponentId() {
		return componentId;
	}
}

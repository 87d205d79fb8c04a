package de.welvenor.rtc.scriptscheduler.example;

import de.welvenor.rtc.scriptscheduler.client.AbstractSchedulerTask;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;
import de.welvenor.rtc.scriptscheduler.facade.common.StatusCode;
import de.welvenor.rtc.scriptscheduler.service.InMemorySchedulerService;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;

/**
 * A task that prints its job id and data. Its main method does the server's part: one job per
 * argument, the task registered with the scheduler service, and the task called back.
 */
public class EchoTask extends AbstractSchedulerTask {
	
	record Text(String text) implements IJobDataTO {
	}
	
	@Override
	public StatusCode run(int jobId, IJobDataTO jobData) {
		System.out.printf("Job %d runs with %s%n", jobId, ((Text)jobData).text());
		return new StatusCode(JobStateTO.FINISHED);
	}
	
	public static void main(String[] args) {
		InMemorySchedulerService service = new InMemorySchedulerService();
		EchoTask task = new EchoTask();
		task.register("example", "echo", service);
		for (String arg : args) {
			int jobId = service.addJob(new Text(arg));
			task.transactionSucceeded(new EObject[] { wrap(jobId) }, false);
			System.out.printf("Job %d: %s%n", jobId, service.getJob(jobId).state);
		}
	}
	
	/**
	 * Wraps a job id the way the server hands it to a task.
	 */
	public static SimpleAnyType wrap(Object value) {
		SimpleAnyType wrapper = XMLTypeFactory.eINSTANCE.createSimpleAnyType();
		wrapper.setInstanceType(value instanceof Integer ? EcorePackage.Literals.EINT : EcorePackage.Literals.ESTRING);
		wrapper.setValue(value);
		return wrapper;
	}
}

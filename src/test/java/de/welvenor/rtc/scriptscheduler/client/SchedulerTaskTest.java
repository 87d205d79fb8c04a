/*
 * Drives AbstractSchedulerTask through its transaction callbacks against the in-memory scheduler
 * service, then checks the stored job states, the data each run received and the log. Each test
 * gets a new instance, and so a new service whose only job has id 1. It also gets a task whose run
 * records its data and returns the state from the outcome supplier. The static log list is cleared
 * for each instance.
 */
package de.welvenor.rtc.scriptscheduler.client;

import static de.welvenor.rtc.scriptscheduler.example.EchoTask.wrap;
import static de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO.*;
import static org.junit.Assert.*;

import com.ibm.team.repository.common.RetryableDatabaseException;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;
import de.welvenor.rtc.scriptscheduler.facade.common.StatusCode;
import de.welvenor.rtc.scriptscheduler.service.InMemorySchedulerService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.Test;

public class SchedulerTaskTest {
	
	private final List<IJobDataTO> calls = new ArrayList<>();
	private static final List<String> log = new ArrayList<>();
	/**
	 * Tests replace this to check the state during a run or to throw; by default every run
	 * finishes.
	 */
	private Supplier<JobStateTO> outcome = () -> FINISHED;
	private final AbstractSchedulerTask task = new AbstractSchedulerTask() {
		@Override
		public StatusCode run(int jobId, IJobDataTO jobData) {
			calls.add(jobData);
			return new StatusCode(outcome.get());
		}
	};
	private final InMemorySchedulerService service = new InMemorySchedulerService();
	private final IJobDataTO data = new IJobDataTO() {
	};
	/**
	 * Relies on service and data being initialised above it; on the fresh service this is always
	 * id 1.
	 */
	private final int jobId = service.addJob(data);
	
	static {
		// Registered once per class load, so each instance does not add another handler; it
		// collects the messages of records that reach the root logger.
		Logger.getLogger("").addHandler(new StreamHandler() {
			@Override
			public void publish(LogRecord r) {
				log.add(r.getMessage());
			}
		});
	}
	
	{
		log.clear();
		task.register("component", "task", service);
	}
	
	private void succeed(int id) {
		task.transactionSucceeded(new EObject[] { wrap(id) }, false);
	}
	
	private JobStateTO state() {
		return service.getJob(jobId).state;
	}
	
	/**
	 * The retryable error is only the cause here, so the retry tests expect it to be found as a
	 * cause.
	 */
	private static RuntimeException retryable() {
		return new RuntimeException(new RetryableDatabaseException());
	}
	
	@Test
	public void runsJobAfterTransactionSucceeded() {
		outcome = () -> {
			// The job must already be RUNNING while run executes.
			assertEquals(RUNNING, state());
			return FINISHED;
		};
		succeed(jobId);
		assertEquals(List.of(data), calls);
		assertEquals(FINISHED, state());
		assertTrue(log.contains("Executing job 1..."));
	}
	
	@Test
	public void discardsJobWhoseTransactionFailed() {
		task.transactionFailed(new EObject[] { wrap(jobId) });
		assertEquals(DISCARDED, state());
		assertTrue(calls.isEmpty());
	}
	
	@Test
	public void refusesMalformedData() {
		// Null, empty, an element that is no wrapper, and an id wrapped as a string instead of an
		// int.
		for (EObject[] data : new EObject[][] { null, {}, { EcorePackage.Literals.EINT }, { wrap("1") } }) {
			task.transactionSucceeded(data, false);
			task.transactionFailed(data);
		}
		assertNull(state());
		assertTrue(calls.isEmpty());
		assertEquals(4, log.stream().filter(m -> m.startsWith("Cannot execute task 'task' of component 'component'")).count());
	}
	
	@Test
	public void abortsMissingOrInterruptedJob() {
		succeed(jobId + 1);
		service.interrupt(jobId);
		succeed(jobId);
		assertEquals(ABORTED, state());
		assertTrue(calls.isEmpty());
	}
	
	@Test
	public void skipsJobRemovedAsItStarts() {
		InMemorySchedulerService removing = new InMemorySchedulerService() {
			@Override
			public boolean isInterrupted(int id) {
				// Removes the job while reporting it as not interrupted; the test expects run
				// never to be called then.
				remove(id);
				return false;
			}
		};
		task.register("component", "task", removing);
		succeed(removing.addJob(data));
		assertTrue(calls.isEmpty());
	}
	
	@Test
	public void retriesRetryableDatabaseError() {
		outcome = () -> {
			// Fails on the first attempt only, since calls already holds that attempt's data.
			if (calls.size() == 1) {
				throw retryable();
			}
			return FINISHED;
		};
		succeed(jobId);
		assertEquals(2, calls.size());
		assertEquals(FINISHED, state());
	}
	
	@Test
	public void stopsRetryingAfterFiveAttempts() {
		outcome = () -> {
			throw retryable();
		};
		succeed(jobId);
		assertEquals(5, calls.size());
		assertEquals(FAILED, state());
	}
	
	@Test
	public void recordsFailedJob() {
		outcome = () -> {
			throw new IllegalStateException("broken");
		};
		succeed(jobId);
		assertEquals(FAILED, state());
		// The stored message is the stack trace, starting with the exception's text.
		assertTrue(service.getJob(jobId).logMessage.startsWith("java.lang.IllegalStateException: broken\n\tat "));
		assertTrue(log.contains("Failed to execute job 1!"));
		// Run directly, SchedulerJob passes the failure on to its caller.
		assertThrows(IllegalStateException.class, new SchedulerJob(jobId, service, task)::run);
	}
	
	@Test
	public void runsJobDirectly() {
		SchedulerJob job = new SchedulerJob(jobId, service, task);
		job.run();
		assertEquals(FINISHED, state());
		assertFalse(job.isInterrupted());
		service.interrupt(jobId);
		assertTrue(job.isInterrupted());
		assertTrue(job.setState(DISCARDED, null));
		assertEquals(DISCARDED, state());
	}
	
	@Test
	public void neverAsksJobIdsOfZeroOrBelow() {
		// Throwing here shows that ids 0 and -1 are answered without asking the service.
		InMemorySchedulerService refusing = new InMemorySchedulerService() {
			@Override
			public boolean isInterrupted(int id) {
				throw new AssertionError();
			}
		};
		assertFalse(new SchedulerJob(0, refusing, task).isInterrupted());
		assertFalse(new SchedulerJob(-1, refusing, task).isInterrupted());
	}
}

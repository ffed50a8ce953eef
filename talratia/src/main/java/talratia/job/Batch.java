package talratia.job;

import talratia.exception.ErrorLogger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;

/**
Process-controller for a generic batch job.
*/
public class Batch implements BatchIF {
private final JobIF                 job;
private static final int			ERROR = -1;
private final AtomicBoolean			completed;
@GuardedBy("this")
private final StringBuilder			output;
@GuardedBy("this")
private final StringBuilder			errors;

/**
Creates a Batch instance for the specified job
@param job a well-initialized job instance
@require job != null
*/
public Batch(JobIF job) {
	PreCondition.notNull(job);
	this.job = job;
	this.completed = new AtomicBoolean(false);
	this.output    = new StringBuilder();
	this.errors    = new StringBuilder();
	}

@Override
public Future<Integer> submit() {
	return Background.submit(new BatchProcess());
	}

@Override
public synchronized String output() {
	return output.toString();
	}

@Override
public synchronized String errors() {
	return errors.toString();
	}

@Override
public boolean completed() {
	return completed.get();
	}

/**
 * Runs on a background thread. The Integer result is the process exit code, or ERROR (-1) when no
 * process could be started or the run threw.
 */
private class BatchProcess implements Callable<Integer> {
	@Override
	public Integer call() {
		int retValue = ERROR;
		try {
			Process process = createProcess();
			if (process != null) {
				// Both streams are drained on their own threads before waiting for the process. If
				// one pipe fills and nobody reads it, the child blocks and waitFor never returns.
				Future<String> errorFuture  = 
						Background.submit(new StreamGobbler(process.getErrorStream()));
				Future<String> outputFuture = 
						Background.submit(new StreamGobbler(process.getInputStream()));
				retValue = startProcess(process);
				// Locks the enclosing Batch, the same lock that output() and errors() hold,
				// so this block and those readers exclude each other.
				synchronized (Batch.this) {
					errors.append(errorFuture.get());
					output.append(outputFuture.get());
					}
				}
			}
		catch (Exception ex) {
			completed.set(false);
			retValue = ERROR;
			ErrorLogger.log("Process fails", ex);
			}
		finally {
			// Exit codes other than zero are only logged at INFO. completed is still set to true
			// below, so completed() means "finished running", not "succeeded".
			if (retValue != 0) {
				ErrorLogger.get().log(Level.INFO, "Job may have failed");
				}
			// Runs on every path, including failure and a null process, so completed() is true
			// once call() has ended. The set(false) in the catch is always overwritten here.
			completed.set(true);
			}
		return retValue;
		}
	
/**
Runs the given process
@param process the process to run 
@return return value from process
@require process != null
*/
	private int startProcess(Process process) throws InterruptedException {
		PreCondition.notNull(process);
		int retValue = ERROR;
		try {
			// exitValue() is read only after waitFor() has returned, so it cannot throw for a
			// process that is still running.
			process.waitFor();
			retValue =  process.exitValue();
			}
		catch (InterruptedException ex) {
			ErrorLogger.log("Process was interrupted", ex);
			throw ex;
			}
		return retValue;
		}

/**
Creates a batch process, may return <b>null</b> if unable to create a process
@return a process (if sucessful)
*/
	private Process createProcess() {
		Process process = null;
		try {
			// Each element of job.code() is one argv token. No shell is involved, so quoting and
			// redirection in the job text are not interpreted.
			process = new ProcessBuilder(job.code()).start();
			}
		catch (IOException ex) {
			ErrorLogger.log("Not runnable", ex);
			}
		return process;
		}
	}
}

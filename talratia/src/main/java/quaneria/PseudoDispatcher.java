/*
 * Runs submitted tasks on one daemon worker thread of minimum priority, made by a single-thread
 * executor through the nested Factory. The Factory remembers that thread, so isSubmitterThread and
 * the submit methods can tell whether the caller is the worker. A task submitted from the worker
 * itself runs inline at once instead of being queued. Both the constructing thread and the worker
 * are registered with DeadlockObserver.
 */
package quaneria;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import util.concurrent.DeadlockObserver;
import util.concurrent.GuardedBy;
import util.concurrent.Submitter;
import util.concurrent.WrappedRunnable;
import util.concurrent.WrappedTask;

public class PseudoDispatcher implements Submitter{

	private final ExecutorService service;
	
	private final Factory factory = new Factory();
	
	public PseudoDispatcher(){
		
		service =
			Executors.newSingleThreadExecutor(factory);
		
		DeadlockObserver.add(Thread.currentThread());
	}

	private static class Factory implements ThreadFactory{

		/**
		 * Holds the last thread made. It stays null until the executor starts its worker on the
		 * first submit, so before then no thread counts as the submitter thread.
		 */
		@GuardedBy("this")
		private Thread thread;
		
		@Override
		public synchronized Thread newThread(Runnable r) {

			thread = new Thread(r);
			thread.setName(name());
			thread.setDaemon(true);
			thread.setPriority(priority());
			DeadlockObserver.add(thread);
			return thread;
		}
		
		protected int priority(){
			
			return Thread.MIN_PRIORITY;
		}
		
		protected String name(){ return "submitter thread"; }
		
		/**
		 * @return the thread
		 */
		public synchronized Thread thread() {
			return thread;
		}
		
	}
	/**
	 * @return the thread
	 */
	public Thread thread() {
		return factory.thread();
	}

	@Override
	public ExecutorService service() {

		return service;
	}

	@Override
	public <T> Future<T> submit(Callable<T> runnable) {

		Future<T> f = null;
		
		Callable<T> wrapped = 
			new WrappedTask<T>(runnable);
		
		// On the worker, queuing the task behind the current one and then waiting on its Future
		// would never finish. So the task runs here inside a FutureTask, whose Future is already
		// done when it is returned.
		if (Thread.currentThread().equals(thread())){
			
			FutureTask<T> task = new FutureTask<T>(wrapped);
			task.run();
			f = task;
		}else{
			f = service.submit(wrapped);
		}
		
		return f;
	}

	@Override
	public Future<?> submit(Runnable runnable) {

		Future<?> f = null;
		
		Runnable wrapped = 
			new WrappedRunnable(runnable).asRunnable();
		
		if (Thread.currentThread().equals(thread())){
			
			// Follows the same inline path as the Callable overload; on success the Future yields
			// null.
			FutureTask<?> task = new FutureTask<Object>(wrapped, null);
			task.run();
			f = task;
		}else{
			f = service.submit(wrapped);
		}
		
		return f;
	}

	public boolean isTerminated() {
		return service.isTerminated();
	}

	public boolean isShutdown() {

		return service.isShutdown();
	}

	public List<Runnable> shutdownNow() {

		return service.shutdownNow();
	}

	public void shutdown() {

		service.shutdown();
	}

	public boolean awaitTermination(long time, TimeUnit unit) 
		throws InterruptedException {
		
		return service.awaitTermination(time, unit);
	}

	public void writeExternal(ObjectOutput out) throws IOException {

		
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		
	}

	@Override
	public boolean isSubmitterThread() {

		return Thread.currentThread().equals(thread());
	}

	

}

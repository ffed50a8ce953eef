/*
 * Runs an iterative algorithm on one background thread while a fixed-rate timer refreshes the
 * frontend, and offers Pause and Continue buttons. start stores an Iterations, schedules the
 * update task, sets running and wakes the worker. cancel clears running, so the worker's loop
 * stops after its current step and blocks in waitToContinue until a later start or shutdown
 * signals the shared condition. shutdown sets isShutDown, which ends the worker's outer loop so
 * the final task runs.
 */
package components.tasks;

import components.buttons.ButtonAction;

import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.swing.Action;

import util.command.Command;
import util.command.EmptyUndoableCommand;
import util.command.GuiTask;
import util.concurrent.Background;
import util.concurrent.BackgroundThreadFactory;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeAtOnce;
import util.concurrent.ToSubmit;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;

/**
 * Manages the execution of an iterative step.
 */
public class IterationController implements Gui, Serializable, TaskController {

	public static final String PAUSED = "Paused";
	public static final String RUNNING = "Running";
	public static final String PAUSE = "Pause";
	public static final String CONTINUE = "Continue";

	/**
	 * Holds the most recent Iterations passed to the public start; restart reuses it rather than
	 * making a new one.
	 */
	private final AtomicReference<Iterations> iterations;
	/**
	 * Stays null until gui() builds the buttons, which is why start and cancel check it before
	 * enabling or disabling.
	 */
	private final AtomicReference<ButtonIF> pauseButton;

	/** executes the task in regular Intervals */
	private final transient ScheduledExecutorService timer;

	/** updates the frontend */
	private final transient Runnable updateTask;
	/** handle of the scheduled update task */
	private final transient AtomicReference<ScheduledFuture> updateFuture;
	@GuardedBy("this")
	private GridBag grid;
	private final TimerDelays delays;
	/**
	 * True from start until cancel; the worker's inner loop reads it once per step.
	 */
	private volatile boolean running;
	/**
	 * Set by cancel and never reset, so Continue does nothing before the first pause or
	 * convergence.
	 */
	private volatile boolean hasBeenCancelled;
	private final Command restart;
	/**
	 * The worker waits on this lock's condition while dormant; start and shutdown change state
	 * under it and signal.
	 */
	private final Lock lock;
	private final transient Condition condition;
	/** whether it was shutdown */
	private volatile boolean isShutDown;
	public static final long serialVersionUID = 190308L;
	/** runs the iterations */
	private final ExecutorService executor;

	/**
	 * @param updateTask
	 *            a runnable, updating the frontend and ct. an invocation will
	 *            update the frontend
	 * @param delays
	 *            contains how fast the update-task should be repeated
	 * */
	private IterationController(final Runnable updateTask,
			final TimerDelays delays, Command restartCommand) {
		PreCondition.notNull("arg", updateTask, delays, restartCommand);
		this.updateTask = updateTask;
		this.delays = delays;
		this.pauseButton = new AtomicReference<>(null);
		this.updateFuture = new AtomicReference<>(null);
		this.iterations = new AtomicReference<>();
		this.restart = restartCommand;
		this.hasBeenCancelled = false;
		timer = Executors.newScheduledThreadPool(1);
		this.lock = new ReentrantLock();
		this.condition = lock.newCondition();
		// A single thread, so at most one Iterations loop runs at a time.
		this.executor = Executors
				.newSingleThreadExecutor(new BackgroundThreadFactory());

	}

	/**
	 * @param updateTask
	 *            a runnable, updating the frontend, etc. an invocation will
	 *            update the frontend
	 * @param delays
	 *            contains how fast the update-task should be repeated
	 */
	public IterationController(final Runnable updateTask, final TimerDelays delays) {
		this(updateTask, delays, new EmptyUndoableCommand());
	}

	/**
	 * @param updateTask
	 *            a runnable, updating the frontend, etc. an invocation will
	 *            update the frontend
	 * @param repeatDelay
	 *            how often the update is performed
	 * @param unit
	 *            the timebase
	 * @param restartCommand
	 *            called if the controller should be restarted, without
	 *            executing restart iteration immediately (not influencing
	 *            {@link #restart()})
	 */
	public IterationController(final Runnable updateTask, final long repeatDelay,
			TimeUnit unit,
			Command restartCommand) {
		this(updateTask, new TimerDelays(repeatDelay, repeatDelay, unit),
				restartCommand);
	}

	private class GuiCreation implements GridBuilder {

		@Override
		public void build(GridBag grid) {

			// pause button
			Action pauseAction = new ButtonAction(PAUSE, PAUSE + " the algorithm",
					new Pause());
			// Disabled until start enables it, so the algorithm cannot be paused before it runs.
			pauseAction.setEnabled(false);
			pauseButton.set(grid.create(ButtonIF.class, pauseAction));
			grid.add(pauseButton.get(), 0, 0);

			// continue button
			ButtonAction continueAction = new ButtonAction(CONTINUE,
					CONTINUE + " running the algorithm", new GuiTask(new Continue()));
			continueAction.setEnabled(true);
			ButtonIF continueButton = grid.create(ButtonIF.class, continueAction);
			grid.add(continueButton, 1, 0);

		}

	}

	@Override
	public synchronized GridBag gui() {
		if (grid == null) {
			grid = new GridFactory(new GuiCreation()).create();
		}

		return grid;
	}

	@Override
	public Future<Boolean> start(IterationStopper stopper,
			IterationStep<Boolean> steps, Runnable finalTask) {
		iterations.set(new Iterations(stopper, steps, finalTask));
		return start(iterations.get());
	}

	private Future<Boolean> start(Iterations iterations) {
		// Stops the previous repeating update so that only one schedule is ever active.
		if (updateFuture.get() != null && !updateFuture.get().isCancelled()) {
			updateFuture.get().cancel(true);
		}
		// With StandardSecondDelay the first update runs after 100 ms, then every 1000 ms.
		updateFuture.set(timer.scheduleAtFixedRate(updateTask, delays.initial(),
				delays.delay(), delays.unit()));
		// Setting running under the lock before signalAll means a worker woken in waitToContinue
		// sees the new value and leaves its wait loop.
		lock.lock();
		try {
			running = true;
			condition.signalAll();
		} finally {
			lock.unlock();
		}
		// The button is enabled through Background.invokeLater rather than directly on the calling
		// thread.
		Background.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (pauseButton.get() != null) {
					pauseButton.get().setEnabled(true);
				}
			}
		});
		// Only one Iterations runs at a time on the single-thread executor; an Iterations whose
		// loop is still alive is resumed rather than submitted again.
		Future<Boolean> current = iterations.future;
		// The public start always builds a new Iterations whose future is null, so it is
		// submitted. restart passes the same one, whose call is still blocked in waitToContinue
		// and not done, so the signal above resumes it instead.
		if (current == null || current.isDone()) {
			current = executor.submit(iterations);
			iterations.future = current;
		}
		return current;
	}

	private void restart() {
		start(iterations.get());
	}

	private class Iterations implements Callable<Boolean> {

		private final IterationStopper stopper;
		private final IterationStep<Boolean> step;
		private final Runnable finalTask;
		private volatile Future<Boolean> future;

		public Iterations(IterationStopper stopper, IterationStep<Boolean> step,
				Runnable finalTask) {
			this.stopper = stopper;
			this.step = step;
			this.finalTask = finalTask;
		}

		@Override
		public Boolean call() throws Exception {
			// Result of the last step, or false if no step ran.
			Boolean result = false;
			boolean taskRunning;
			boolean last;
			try {
				while (!isShutdown()) {
					taskRunning = true;
					while (isRunning() && taskRunning) {
						if (taskRunning) {
							result = step.call();
						}
						// Convergence is checked after every step, so at least one step runs per
						// resume.
						last = stopper.converged(step);
						if (last) {
							taskRunning = false;
							// cancel clears running, which ends the inner loop and stops periodic
							// updates; update() then gives one final refresh.
							cancel(true);
							update();
							// After shutdown() sets isShutDown, the outer loop ends and the worker
							// skips waiting.
							if (step.shutdown()) {
								shutdown();
							}
						}
					}
					taskRunning = false;
					if (!isShutdown()) {
						waitToContinue();
					}
				}

			} catch (Exception ex) {
				// Any exception, including an interrupt while waiting, ends the loop. It is logged
				// rather than rethrown, so the future completes with the last result.
				ErrorLogger.get().log(Level.WARNING, "Error in iterations", ex);
			} finally {
				// Runs on every exit path, normal or failing.
				finalTask.run();
			}
			return result;
		}
	}

	@Override
	public void waitToContinue() throws InterruptedException {
		lock.lock();
		try {
			// The loop re-checks after each wakeup; it returns once running or shut down.
			while (isDormant()) {
				condition.await();
			}
		} finally {
			lock.unlock();
		}
	}

	private boolean isDormant() {
		return !isRunning() && !isShutdown();
	}

	@Override
	public boolean isShutdown() {
		return isShutDown;
	}

	@Override
	public void cancel(boolean mayInterrupt) {
		if (updateFuture.get() != null) {
			updateFuture.get().cancel(mayInterrupt);
		}
		// The worker is not interrupted; it stops after its current step finishes.
		running = false;
		hasBeenCancelled = true;
		Background.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (pauseButton.get() != null) {
					pauseButton.get().setEnabled(false);
				}

			}
		});
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void shutdown() {
		// cancel comes first so the update timer stops and the pause button is disabled before the
		// worker is released.
		cancel(true);
		lock.lock();
		try {
			running = false;
			isShutDown = true;
			// Wakes a worker blocked in waitToContinue so it can see isShutDown and finish.
			condition.signalAll();
		} finally {
			lock.unlock();
		}
		// Lets a running update complete but schedules no further ones.
		timer.shutdown();
	}

	/**
	 * Updates the frontend by running the update task once.
	 */
	public void update() {
		updateTask.run();
	}

	private class Pause implements Command {

		@Override
		@ToInvokeAtOnce
		public void execute() {
			// Only acts while running; a pause then takes effect after the current step.
			if (running) {
				cancel(true);
				update();
			}
		}

	}

	private class Continue implements Command {

		@Override
		@ToSubmit
		public void execute() {
			// Runs only after a cancel and before shutdown. The restart command runs before the
			// iteration is resumed.
			if (!running && hasBeenCancelled && !isShutdown()) {
				restart.execute();
				restart();
			}
		}

	}

	@Override
	public void clear() {
		// timer shutdown
		timer.shutdownNow();
		if (updateFuture.get() != null) {
			updateFuture.get().cancel(true);
		}

		// gui
		synchronized (this) {
			if (grid != null) {
				grid.clear();
			}
		}

	}

}

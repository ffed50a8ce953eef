package components.tasks;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Immutable initial delay, repeat delay and timebase.
 * 
 */
public class TimerDelays implements Serializable {
	private final long initial;
	private final long delay;
	private final TimeUnit unit;
	public static final long serialVersionUID = 190308L;

	/**
	 * @param initial
	 *            the delay for the first launch
	 * @param repeatDelay
	 *            the delay for each launch afterwards
	 * @param unit
	 *            the timebase
	 */
	public TimerDelays(long initial,
			final long repeatDelay,
			TimeUnit unit) {
		// No check is made on the values; a non-positive repeat delay is rejected only when
		// scheduled at a fixed rate.
		super();
		this.initial = initial;
		this.delay = repeatDelay;
		this.unit = unit;
	}

	public long initial() {
		return initial;
	}

	public long delay() {
		return delay;
	}

	public TimeUnit unit() {
		return unit;
	}

}

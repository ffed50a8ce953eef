package components.tasks;

import java.util.concurrent.TimeUnit;

/**
 * Repeat delay of 1 second after an initial delay of 100 milliseconds.
 * 
 */
public class StandardSecondDelay extends TimerDelays {

	public StandardSecondDelay() {
		// First update after 100 ms, then every 1000 ms.
		super(100, 1000, TimeUnit.MILLISECONDS);
	}

}

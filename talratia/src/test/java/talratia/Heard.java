package talratia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.data.role.CurrentData;
import talratia.data.role.SampleIF;
import talratia.roles.RoleListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.listeners.ListenerContainer;

/**
 * Roles tell their listeners of each new actor in the background, each listener in turn, so a
 * listener added last hears last: made before a change of the role, this tells when the role's
 * listeners have heard of it.
 */
public class Heard {

	private final CountDownLatch heard = new CountDownLatch(1);

	public <T> Heard(ListenerContainer<RoleListener<T>> listeners) {
		// A latch of one counts only the first notification; later ones change nothing.
		listeners.add(role -> heard.countDown());
	}

	/**
	 * Made before a new sample and population are set: the sample and population, and the response
	 * and weight, whose roles empty themselves when they hear of the new sample.
	 */
	public static List<Heard> newData() {
		SampleIF sample = CurrentData.sample();
		// Each Heard must exist before the change, or its listener misses the notification.
		return Arrays.asList(new Heard(sample.listeners()), new Heard(CurrentData.population().listeners()),
				new Heard(sample.weight().listeners()), new Heard(sample.response().listeners()));
	}

	/**
	 * Waits, at most a minute for each, until the listeners of the roles have heard of their next
	 * change.
	 */
	public static void await(List<Heard> roles, String what) throws InterruptedException {
		// Waits on each role in turn, so four roles can take up to four minutes.
		for (Heard role : roles)
			assertTrue(role.heard.await(60, TimeUnit.SECONDS), what + " not heard");
	}
}

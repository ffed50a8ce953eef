package util.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import util.concurrent.Gate;
import util.contract.PreCondition;

/**
 * Expectations provide functional verification of performed actions.  Actions
 * follow complex logic and overall desired effect is verifying.
 * <PRE>
 * invariant state != null
 * invariant gate != null
 * </PRE>
 */
public abstract class Expectation<T> implements StateCommandIF {

    /**
     * Seconds that waitToComplete waits for the gate.
     */
    private static final long WAIT = 3L;

    /** Called flag. */
    private final AtomicBoolean called = new AtomicBoolean(false);

    /** Used to manage expectations. */
    private static List<Expectation> expectations = new ArrayList<Expectation>();

    /**
     * Gate used to wait for completion.
     */
    private final Gate gate;

    private final AtomicBoolean satisfied = new AtomicBoolean(false);

    /** Target state when expectation is deemed finished. */
    private final TargetState state;

    private final AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * Creates expectation with given final target state.
     * <PRE>
     * pre state != null
     * post gate closed
     * post state == state
     * </PRE>
     * @param state Required target state for completion.
     */
    public Expectation(TargetState state) {
	PreCondition.notNull("arg", state);
	this.state = state;
	// Enabled from the start; clear() disables pending instances so stray late calls do nothing.
	enabled.set(true);
	gate = Gate.createClosed();
	expectations.add(this);
    }

    public static void clear() {
	for (Expectation expectation : expectations)
	    expectation.disable();
	expectations.clear();
    }

    /**
     * Returns target state when expectation is deemed finished.
     * <PRE>
     * post result State is returned.
     * </PRE>
     * @return State.
     */
    @Override
    public TargetState targetState() {
	return this.state;
    }

    /**
     * Verifies called and satisfied status of failed expectation.
     */
    public void verify() {
	if (!called.get())
	    throw new AssertionError("Expectation " + toString() + " not called when " + state);
	if (!satisfied.get())
	    throw new AssertionError("Expectation " + toString() + " not satisfied when " + state);
    }

    public static void verifyAll() {
	for (Expectation expect : expectations) {
	    // Waits before checking, so a call still running on another thread can finish first.
	    expect.waitToComplete();
	    expect.verify();
	}
    }

    /**
     * Captures call on given item.
     * <PRE>
     * post called == true
     * post result == called
     * </PRE>
     * @param target Captured item.
     * @return Whether expect is captured.
     */
    public boolean execute(T target) {
	try {
	    if (enabled.get()) {
		// Closed while expect runs, so waitToComplete blocks until the outcome is recorded;
		// finally reopens it even on failure.
		gate.close();
		satisfied.set(expect(target));
		called.set(true);
	    }
	} catch (Exception ex) {
	    throw new RuntimeException(ex);
	} finally {
	    gate.open();
	}
	// Returns false when disabled and never called.
	return called.get();
    }

    public void waitToComplete() {
	gate.waitToOpen(WAIT, TimeUnit.SECONDS);
    }

    public abstract boolean expect(T target) throws Exception;

    public void disable() {
	enabled.set(false);
    }
}

package util.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import util.command.DeadlockByCommandException;
import util.concurrent.DeadlockException;
import util.concurrent.Gate;

/**
 * Commands to objects are captured to execute commands on matching objects.
 */
public abstract class TargetedCommand<T> implements TargetedCommandIF<T> {

    /** Used to manage commands. */
    private static List<TargetedCommand> commands = new ArrayList<TargetedCommand>();

    /** Whether command was called. */
    private final AtomicBoolean called = new AtomicBoolean(false);

    /** Type for command.  If target has same or subtype, then command executed. */
    private final Class<T> type;

    /** State for which command executes. */
    private final TargetState state;

    /** Gate used to wait for completion. */
    private final Gate gate;

    /**
     * Seconds that waitToComplete waits for the gate.
     */
    private static final long WAIT = 1L;

    private final AtomicBoolean enabled = new AtomicBoolean(false);

    /**
     * Creates command with given target state and target type.
     * <PRE>
     * pre state != null
     * </PRE>
     * @param state State at which this command will execute.
     * @param type Type of target.
     */
    public TargetedCommand(TargetState state, Class<T> type) {
	commands.add(this);
	gate = Gate.createClosed();
	this.type = type;
	this.state = state;
	enabled.set(true);
    }

    /**
     * Creates command with given target state.
     * <PRE>
     * pre state != null
     * </PRE>
     * @param state State at which this command will execute.
     */
    public TargetedCommand(TargetState state) {
	// A null state matches every state in TargetedCommands.
	this(state, null);
    }

    /**
     * Creates command with given target type.
     * <PRE>
     * pre type != null
     * </PRE>
     * @param type Type of target.
     */
    public TargetedCommand(Class<T> type) {
	// With a null state, isTarget still needs a type; a null type throws NullPointerException in
	// isTarget.
	this(null, type);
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
	return state;
    }

    /**
     * Returns target type of command.
     * <pre>
     * post result Target type is returned.
     * </pre>
     * @return Target type.
     */
    @Override
    public Class<T> targetType() {
	return type;
    }

    /**
     * Returns whether input is an instance of target type of command.
     * @param obj Object to check.
     * @return Whether object is an instance of target type.
     */
    @Override
    public boolean isTarget(Object obj) {
	return type.isInstance(obj);
    }

    /**
     * Executes and captures command on given target.
     * <pre>
     * pre target != null
     * post called == true
     * post command executed on target
     * </pre>
     * @param target Command target.
     */
    @Override
    public boolean execute(T target) {
	try {
	    if (enabled.get()) {
		// Marked called before command runs, so a command that throws still counts as called.
		called.set(true);
		// Closed while command runs; finally reopens it even when command throws.
		gate.close();
		command(target);
	    }
	} catch (Exception ex) {
	    throw new RuntimeException(ex);
	} finally {
	    gate.open();
	}
	return called.get();
    }

    public abstract void command(T component) throws Exception;

    /**
     * Verifies that command was called.
     */
    public void verify() {
	if (!called.get())
	    throw new AssertionError("Command not called " + toString() + " on " + (type == null ? "" : type.getName()));
    }

    public static void verifyAll() {
	for (TargetedCommand command : commands) {
	    command.waitToComplete();
	    command.verify();
	}
    }

    public static void clear() {
	for (TargetedCommand command : commands)
	    command.disable();
	commands.clear();
    }

    public void waitToComplete() {
	try {
	    gate.waitToOpen(WAIT, TimeUnit.SECONDS);
	} catch (DeadlockException ex) {
	    // A gate that does not open in time is reported with this command's description.
	    throw new DeadlockByCommandException(toString());
	}
    }

    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("Command at state " + state);
	builder.append(" target:" + type);
	return builder.toString();
    }

    public boolean tryExecute(Object target) {
	boolean executed = false;
	// Casting after the instance check keeps type.cast from failing; a null target is never an
	// instance.
	if (isTarget(target))
	    executed = execute(type.cast(target));
	return executed;
    }

    public void disable() {
	enabled.set(false);
    }
}

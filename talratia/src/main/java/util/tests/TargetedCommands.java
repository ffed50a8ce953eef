/*
 * Keeps a list of targeted commands and, for a state and some components, runs each command whose
 * state is null or equal and whose type the component is an instance of. A command that reports
 * having run is removed from the list afterwards.
 */
package util.tests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.concurrent.GuardedBy;
import util.lists.Acceptable;
import util.lists.SubList;

public class TargetedCommands implements Serializable {

    @GuardedBy("this")
    private final List<TargetedCommand> list = new ArrayList<TargetedCommand>();

    public synchronized void add(TargetedCommand command) {
	list.add(command);
    }

    private synchronized List<TargetedCommand> commandsForStateAndTarget(final TargetState state, final Object target) {
	List<TargetedCommand> forState = new ArrayList<TargetedCommand>();
	if (target != null)
	    forState = new SubList<TargetedCommand>(list).use(new Acceptable<TargetedCommand>() {
		@Override
		public boolean accept(TargetedCommand command) {
		    boolean accept = true;
		    if (command == null) {
			accept = false;
		    } else {
			// A null target state is a wildcard matching any state. A null target type excludes
			// the command, which also keeps isTarget from being called with a null type.
			accept &= command.targetState() == null || command.targetState().equals(state);
			accept &= command.targetType() != null;
			if (accept)
			    accept &= command.isTarget(target);
		    }
		    return accept;
		}
	    });
	return forState;
    }

    public synchronized void execute(final TargetState state, Object... targetComponents) {
	if (list.size() > 0) {
	    List<TargetedCommand> remove = new ArrayList<TargetedCommand>();
	    for (Object target : targetComponents) {
		for (TargetedCommand command : commandsForStateAndTarget(state, target)) {
		    // The remove list also stops one command from running twice when several components
		    // match it in the same call.
		    if (!remove.contains(command) && command.tryExecute(target))
			remove.add(command);
		}
	    }
	    list.removeAll(remove);
	}
    }

    public synchronized int size() {
	return list.size();
    }

    @Override
    public synchronized String toString() {
	return list.toString();
    }

    public synchronized TargetedCommand get(int index) {
	return list.get(index);
    }

    public synchronized void clear() {
	list.clear();
    }

    public List<TargetedCommand> get(TargetState state) {
	List<TargetedCommand> forState = new ArrayList<TargetedCommand>();
	// Unlike the filter used for execution, this one keeps commands with a null target type. A
	// null state counts as matching.
	for (TargetedCommand command : list)
	    if (command.targetState() != null && !command.targetState().equals(state))
		continue;
	    else
		forState.add(command);
	return forState;
    }
}

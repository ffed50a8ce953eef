package util.tests;

/**
 * State can be added to objects for statement completion.
 * <pre>
 * invariant name != null
 * </pre>
 */
public class TargetState {

    /** Name of state. */
    private final String name;

    /**
     * Creates state with given name.
     * <pre>
     * pre name != null
     * post name is set to name
     * </pre>
     * @param name Name of state.
     */
    public TargetState(String name) {
	this.name = name;
    }

    @Override
    public String toString() {
	return name;
    }
}

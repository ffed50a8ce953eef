package util.tests;

/**
 * Common view of anything tied to a TargetState.
 */
public interface StateCommandIF {

    /**
     * Returns target state of command.
     * <PRE>
     * post result State is returned.
     * </PRE>
     * @return Target state.
     */
    TargetState targetState();
}

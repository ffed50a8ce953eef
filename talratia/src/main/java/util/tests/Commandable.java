package util.tests;

/**
 * Commands are captured to wait for their completion.  Typically, objects 
 * implement this interface to add commands that require waiting to complete.
 * <PRE>
 * invariant command != null
 * </PRE>
 */
public interface Commandable {

    /**
     * Adds this command for completion.
     * <PRE>
     * pre command != null
     * post size() == size()@pre + 1
     * </PRE>
     * @param command Command to add.
     */
    void add(TargetedCommand command);

    /**
     * Registers an expectation so that it is checked at its target state.
     */
    void add(Expectation command);
}

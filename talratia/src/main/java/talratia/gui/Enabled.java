package talratia.gui;

/**
 * Indicates an object whose state (enabled, disabled) can be changed. 
 */
public interface Enabled
{
	/**
	 * Implementations change the state of a single object; EnabledSet applies the same call to a
	 * whole group.
	 */
	void setEnabled(boolean enabled);
}

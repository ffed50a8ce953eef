/*
 * Adapts an ActionListener to the Command interface: each execute call forwards straight to the
 * listener's actionPerformed, passing no event object.
 */
package util.command;

import java.awt.event.ActionListener;

/**
 * Command which wraps an {@link java.awt.event.ActionListener action listener}.
 *
 */
public class ListenerCommand implements Command
{

    private transient final ActionListener listener;
    private static final long serialVersionUID = 2007010607L;

    public ListenerCommand(final ActionListener listener)
    {
        this.listener = listener;
    }

    /* {@inheritDoc}
     */
    @Override
    public void execute()
    {
        // The listener gets a null event, so any listener wrapped here must not read its event
        // argument.
        listener.actionPerformed(null);
    }

}

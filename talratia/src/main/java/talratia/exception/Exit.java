/*
 * Provides one shared Exit action with a yes/no confirmation dialog. On Yes it records that exit
 * was chosen, stops the deadlock observer and background tasks, and disposes every frame. The
 * invoked flag is atomic, so it can be read and reset from any thread.
 */
package talratia.exception;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import util.concurrent.Background;
import util.concurrent.DeadlockObserver;
import util.gui.ComponentFactoryProxy;
import util.gui.gridbag.GridBag;
import util.tests.TargetedCommand;

/**
 * Exit Talratia.
 */
public final class Exit extends AbstractAction implements Action
{
	private final String message, title;
	private final static Exit exit=new Exit();
	/**
	 * Set only after a Yes answer; cancel() clears it again.
	 */
	private final AtomicBoolean invoked=new AtomicBoolean(false);

	private Exit()
	{
		StringBuilder builder=new StringBuilder();
		builder.append("<HTML><h1>Exit Talratia?</h1>");
		builder.append("Save results before clicking 'Yes'.</HTML>");
		message=builder.toString();
		title="Exit - Talratia";
		setEnabled(true);
		putValue(NAME, "Exit");
		putValue(SHORT_DESCRIPTION, "Exits Talratia");
	}

	public static Exit get()
	{
		return exit;
	}

	public static void invoke(TargetedCommand<GridBag> command)
	{
		// The command may be null, as actionPerformed passes it.
		int response=ComponentFactoryProxy.getFactory().showConfirmDialog
		(
			null, exit.message, exit.title,
			JOptionPane.YES_NO_OPTION,command
		);
		// Any answer other than Yes leaves the flag, the tasks and the frames untouched.
		if(response==JOptionPane.YES_OPTION)
		{
			get().invoked.set(true);
			DeadlockObserver.stop();
			Background.stop();
			for(Frame frame: Frame.getFrames())
				frame.dispose();
		}
	}

	public static boolean invoked()
	{
		return exit.invoked.get();
	}

	public static void cancel()
	{
		exit.invoked.set(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		invoke(null);
	}
}

package components.buttons;

import talratia.exception.ErrorLogger;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;

import util.command.BackgroundTask;
import util.command.Command;
import util.command.GuiTask;
import util.command.Task;
import util.command.UndoableCommand;
import util.concurrent.Originator;
import util.concurrent.ToInvokeAtOnce;
import util.concurrent.ToInvokeLater;
import util.concurrent.ToSubmit;
import util.exceptions.InternalException;

/**
 * 
 * Command that is usually connected to a GUI element, typically a button.
 * 
 * If you want to enable or disable a button then you should
 * use the UndoableCommand returned by {@link #enabler()}.
 * 
 */
public class ButtonAction extends AbstractAction implements Action,Serializable
{
	/**
	 * Commands run in list order, one after another, on every execute.
	 */
	private final List<Command> commands;

	public final static String ENABLED = "enabled";

	public final static long serialVersionUID = 190308L;

	/**
	 * Create button command
	 * 
	 * @param text  
	 * @param tooltip
	 * @param commands	
	 */
	public ButtonAction(String text, String tooltip, List<Command> commands)
	{
		// Copied into a copy-on-write list so add() is allowed even when the list came from
		// Arrays.asList, and so a command added during execute is not seen by the loop already
		// running.
		this.commands = new CopyOnWriteArrayList<Command>(commands);
		this.putValue(Action.NAME, text);
		this.putValue(Action.SHORT_DESCRIPTION, tooltip);
		this.setEnabled(true);
	}
	
	/**
	 * Empty button command. 
	 * 
	 * @param text
	 * @param tooltip
	 */
	public ButtonAction(String text, String tooltip)
	{
		this(text, tooltip, new ArrayList<Command>());
	}
	
	/**
	 * 	
	 * @param text  
	 * @param tooltip
	 * @param commands	
	 */
	public ButtonAction(String text, String tooltip, Command ... commands)
	{
		this(text, tooltip, Arrays.asList(commands));
	}
	
	/**
	 * Command without description.
	 * 
	 * @param commands Commands to execute
	 */
	public ButtonAction(Command ...commands)
	{
		this("", "", commands);
	}
	
	/**
	 * Executes all commands, each according to the annotation on its execute method.
	 * 
	 */
	@ToSubmit
	final public void execute(ActionEvent e)
	{
		// Only a source that is an Originator is told busy or idle; other sources are left alone.
		setBusy(e);
		try
		{
			// If a command throws, the ones after it do not run, and the source is still set idle
			// in the finally block.
			for(Command c: commands)
			{
				annotated(c).execute();
			}
		}
		finally
		{
			setIdle(e);
		}
	}
	
	/**
	 * Enables the action on execute and disables it on undo.
	 * 
	 */
	private class Enabler implements UndoableCommand
	{

		/**
		 * Undo disables the action and execute enables it, so the enabled state can follow an undo
		 * history.
		 */
		@Override
		public void undo()
		{
			ButtonAction.this.setEnabled(false);
		}

		@Override
		public void execute()
		{
			ButtonAction.this.setEnabled(true);
		}
	}

	/**
	 * Task instances pass through as they are. Any other command is wrapped according to the first
	 * matching annotation on its execute method, checked in this order: ToInvokeAtOnce, then
	 * ToInvokeLater, then ToSubmit. Without an annotation it runs directly.
	 */
	private Command annotated(Command original)
	{
		Command annotated;
		if (Task.class.isInstance(original))
		{
			annotated = original;
		}
		else
		{
			Method executing;
			try
			{
				// getMethod finds only public methods and returns the runtime class's override.
				// Method annotations are not inherited, so an override that lacks the annotation
				// runs directly.
				executing = original.getClass().getMethod("execute");
			}
			catch (SecurityException ex)
			{
				throw new InternalException("Method not readable", ex);
			}
			catch (NoSuchMethodException ex)
			{
				throw new InternalException("Method not found", ex);
			}
			if (executing.isAnnotationPresent(ToInvokeAtOnce.class))
			{
				annotated = original;
			}
			else if (executing.isAnnotationPresent(ToInvokeLater.class))
			{
				annotated = new GuiTask<Object>(original);
			}
			else if (executing.isAnnotationPresent(ToSubmit.class))
			{
				annotated = new BackgroundTask<Object>(original);
			}
			else
			{
				annotated = original;
			}
		}
		return annotated;
	}

	/**
	 * Add new command
	 * 
	 * @param command
	 */
	public void add(Command command)
	{
		// A null command would otherwise fail later with NullPointerException in annotated().
		if (command == null)
			throw new IllegalArgumentException("null command");
		commands.add(command);
	}

	/**
	 * Return UndoableCommand that enables or disables 
	 * the button represented by ButtonAction. 
	 * 
	 * @return UndoableCommand to enable ButtonAction
	 */
	public UndoableCommand enabler()
	{
		return new Enabler();
	}

	private String message()
	{
		return "Error in a task after pressing a button ";
	}

	private void setBusy(ActionEvent e)
	{
		if(e.getSource() instanceof Originator)
		{
			Originator.class.cast(e.getSource()).busy(this);
		}
	}
	
	private void setIdle(ActionEvent e)
	{
		if(e.getSource() instanceof Originator)
		{
			Originator.class.cast(e.getSource()).idle(this);
		}
	}
	
	/**
	 * Errors and runtime exceptions are logged as SEVERE and rethrown. Any other exception is only
	 * logged as a warning.
	 */
	@Override
	final public void actionPerformed(ActionEvent e)
	{
		setBusy(e);
		try
		{
			this.execute(e);
		}
		catch (Error error)
		{
			ErrorLogger.get().log(Level.SEVERE, message(), error);
			throw error;
		}
		catch (RuntimeException runtimeException)
		{
			ErrorLogger.get().log(Level.SEVERE, message(), runtimeException);
			throw runtimeException;
		}
		catch (Exception exception)
		{
			ErrorLogger.get().log(Level.WARNING, message(), exception);
		}
		finally
		{
			setIdle(e);
		}
	}
}

package components.buttons;

import talratia.exception.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.logging.Level;

import util.command.ParameterizedCommand;
import util.command.Task;
import util.concurrent.Originator;
import util.concurrent.ToInvokeAtOnce;
import util.exceptions.InternalException;

/**
 * 
 * Listener that is usually connected to a GUI element, typically a button.<br /><br />
 * 
 * Subclass the class to implement ButtonListener.execute. It is possible to use anonymous class.<br /><br />
 * 
 * The essential difference between ButtonAction and ButtonListener is that ButtonAction may aggregate several commands to be pressed on a single button.<br />
 * 
 * They may be used interchangeably. ButtonListener is usually more concise.
 * 
 */
public abstract class ButtonListener implements ParameterizedCommand<ActionEvent>, ActionListener, Serializable
{
	/**
	 * Either this listener itself, or this listener wrapped by Task.create when execute lacks
	 * ToInvokeAtOnce.
	 */
	private final ParameterizedCommand<ActionEvent> command;

	/**
	 * Construct action listener
	 */
	public ButtonListener()
	{
		Method executing;
		try
		{
			// getClass() is the concrete subclass, so the annotation has to be on that subclass's
			// public execute(ActionEvent). This includes anonymous subclasses.
			executing = getClass().getMethod("execute",ActionEvent.class);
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
			command = this;
		}
		else
		{
			command = Task.create(this, ActionEvent.class);
		}
	}

	private String message()
	{
		return "Error in a task after pressing a button ";
	}

	final public void actionPerformed(ActionEvent e)
	{
		// The event source must be an Originator. Any other source throws ClassCastException here,
		// before busy is called and before anything is logged.
		Originator origins = Originator.class.cast(e.getSource());
		try
		{
			// busy is called inside the try so that idle in finally pairs with it even when
			// execute throws.
			origins.busy(command);
			command.execute(e);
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
			origins.idle(command);
		}
	}
}

/*
 * Routes application errors through one shared logger that prints stack traces and also feeds
 * DialogHandler and ErrorFileHandler instances. The static log methods pick a title from the
 * exception's exact class, then a level from its kind. Errors and runtime exceptions become SEVERE
 * with a fixed text, while checked exceptions become WARNING with the title. The dialog and file
 * handlers are also attached to the global logger, so records logged there reach them too.
 */
package talratia.exception;

import java.awt.print.PrinterException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.print.PrintException;

/**
 * Logs errors of Talratia tasks.
 */
public final class ErrorLogger extends Logger
{
	/**
	 * Created during class initialization, so a handler that fails to build makes the constructor
	 * throw, and that fails initialization of the whole class.
	 */
	private final static ErrorLogger logger = new ErrorLogger();
	/**
	 * Keyed by exact class, because lookup uses getClass(). A subclass that is not listed, such as
	 * an unlisted IOException subtype, gets the default title rather than its parent's.
	 */
	private final static Map<Class,String> titleMessage=new LinkedHashMap<>();
	static
	{
		titleMessage.put(IOException.class, "Error in file input/output");
		titleMessage.put(FileNotFoundException.class, "File not found");
		titleMessage.put(DomException.class, "Task cannot be completed");
		titleMessage.put(ClassNotFoundException.class, "Error in Talratia (class not found)");
		titleMessage.put(CloneNotSupportedException.class, "Error in Talratia (clone)");
		titleMessage.put(ExecutionException.class, "Error in Talratia (subtask)");
		titleMessage.put(IllegalAccessException.class, "Error in Talratia (access)");
		titleMessage.put(InterruptedException.class, "Task interrupted");
		titleMessage.put(NoSuchFieldException.class, "Error in Talratia (field)");
		titleMessage.put(NoSuchMethodException.class, "Error in Talratia (no method)");
		titleMessage.put(ParseException.class, "Cannot parse (text or file)");
		titleMessage.put(PrinterException.class, "Problem in printing");
		titleMessage.put(PrintException.class, "Problem in printing");
		titleMessage.put(TimeoutException.class, "Error in Talratia (timeout)");
		titleMessage.put(TooManyListenersException.class, "Error in Talratia (many listeners)");
	}

	private ErrorLogger()
	{
		super("talratia.errors",null);
		setLevel(Level.INFO);
		// Prints the stack trace of each record that carries a throwable; records without one are
		// ignored by this handler.
		addHandler
		(
			new Handler()
			{
				public void publish(LogRecord record)
				{
					Throwable exception=record.getThrown();
					if(exception!=null)
						exception.printStackTrace();
				}

				public void flush(){}

				public void close() throws SecurityException{}
			}
		);
		Handler handler1=new DialogHandler();
		Logger.getLogger("global").addHandler(handler1);
		addHandler(handler1);
		// Checked exceptions are wrapped as unchecked because this constructor runs from a static
		// field initializer, which cannot throw checked exceptions. Unchecked ones pass through
		// unchanged.
		try
		{
			// One ErrorFileHandler instance goes to the global logger, and a second, separate one
			// is created for this logger.
			Handler handler2=new ErrorFileHandler();
			Logger.getLogger("global").addHandler(handler2);
			addHandler(new ErrorFileHandler());
		}
		catch(RuntimeException exr)
		{
			throw exr;
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public static ErrorLogger get()
	{
		return logger;
	}

	/**
	 * A null argument throws NullPointerException. Example: a FileNotFoundException gets "File not
	 * found", while an exception class not in the table gets "Task cannot proceed".
	 */
	public static void log(Throwable ex)
	{
		String title=titleMessage.get(ex.getClass());
		if(title==null)
			title="Task cannot proceed";
		log(title,ex);
	}

	/**
	 * The given title is used only for checked exceptions. For OutOfMemoryError and for other
	 * errors or runtime exceptions, a fixed message replaces it.
	 */
	public static void log(String title, Throwable ex)
	{
		if(ex instanceof OutOfMemoryError)
			logger.log(Level.SEVERE,
				"Talratia - Out of Memory. Edit Talratia.bat by increasing the number in -Xmx500M in your installation folder. ", ex);
		else if(ex instanceof RuntimeException || ex instanceof Error)
			logger.log(Level.SEVERE, "Talratia - Severe Error (a bug?)",ex);
		else
		{
			// The wrapped cause is logged first under the same title, possibly as SEVERE, and then
			// the wrapper itself as a WARNING, so two records result.
			if(ex instanceof InvocationTargetException)
				log(title,ex.getCause());
			logger.log(Level.WARNING, title, ex);
		}
	}

	/**
	 * A plain Exception is not in the title table, so the record's title becomes "Task cannot
	 * proceed" and the given text appears only as the exception's message.
	 */
	public static void log(String title)
	{
		log(new Exception(title));
	}
}

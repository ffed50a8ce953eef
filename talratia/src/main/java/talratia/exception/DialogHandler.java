package talratia.exception;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JOptionPane;

import util.concurrent.Background;
import util.concurrent.BackgroundThreadFactory;
import util.concurrent.GuardedBy;
import util.exceptions.Informative;
import util.gui.ComponentFactoryProxy;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.tests.TargetedCommand;

/**
 * A log handler that shows published records as message dialogs to the user.
 */
public class DialogHandler extends Handler implements Serializable {

  /**
   * Map each level to a title for the dialog.
   */
  private final Map<Level, String> title;

  /**
   * Map each level to the type of the dialog
   */
  private final Map<Level, Integer> type;

  /**
   * Dialogs can be shown only if isOn is true.
   */
  @GuardedBy("this")
  private boolean isOn = true;

  /**
   * All handlers created, used when turning off the dialogs.
   */
  private static final List<DialogHandler> handlers =
      new ArrayList<DialogHandler>();

  /**
   * The command passed to the message dialog.
   */
  private final transient TargetedCommand<GridBag> command;

  /**
   * The length of a line when linebreaks have been added in the message.
   */
  private static final int LINE_LENGTH = 75;

  /**
   * The message of the latest published logRecord.
   */
  @GuardedBy("this")
  private HtmlCode message;

  /**
   * To show that message only once in a very short time interval.
   */
  private final LinkedList<String> messages;

  /**
   * Erases the list of messages shortly after a dialog is made.
   */
  private final transient ScheduledExecutorService timer;

  /**
   * The number of seconds for emptying the message list of messages not to be
   * shown again.
   */
  private static final long DELAY_S = 1;

  public static final long serialVersionUID = 190308L;

  /**
   * Turn off the dialogs of all handlers.
   */
  public static void turnOff() {
    for (DialogHandler handler : handlers) {
      // Each handler is flipped under its own lock, the same lock publish() reads isOn under.
      synchronized (handler) {
        handler.isOn = false;
      }
    }
  }

  /**
   * The default handler
   */
  @SuppressWarnings("boxing")
  public DialogHandler() {
    title = new HashMap<Level, String>();
    title.put(Level.INFO, "Talratia - Information");
    title.put(Level.WARNING, "Talratia - Warning");
    title.put(Level.SEVERE, "Talratia - Severe Error");

    type = new HashMap<Level, Integer>();
    type.put(Level.INFO, JOptionPane.INFORMATION_MESSAGE);
    type.put(Level.WARNING, JOptionPane.WARNING_MESSAGE);
    type.put(Level.SEVERE, JOptionPane.ERROR_MESSAGE);

    // TRICK: ensure the code uses INFO < WARNING < SEVERE
    boolean error = true;
    // Both levelUsed() and the filters compare intValue(), which only works while INFO < WARNING <
    // SEVERE.
    if (Level.SEVERE.intValue() > Level.WARNING.intValue()
        && Level.WARNING.intValue() > Level.INFO.intValue()) {
      error = false;
    }
    if (error) {
      throw new RuntimeException("Levels not ordered correctly");
    }
    setLevel(Level.INFO);
    // Registered in the static list with no lock and never removed, so handlers stay reachable for
    // turnOff().
    handlers.add(this);
    messages = new LinkedList<String>();
    timer =
        Executors.newSingleThreadScheduledExecutor(new BackgroundThreadFactory());
    // No command is attached, so dialogs get a null command.
    command = null;
  }

  /**
   * @return an empty list of messages
   */
  public static List<String> cancelAll() {
    return new ArrayList<String>();
  }

  @Override
  public void flush() {
    // Do nothing
  }

  @Override
  public void close() throws SecurityException {
    // Do nothing
  }

  @Override
  public void publish(LogRecord record) {
    Throwable exception = record.getThrown();
    if (exception == null) {
      publishPlainMessage(record);
    } else {
      publish(record, exception);
    }
  }

  @SuppressWarnings("boxing")
  private Level levelUsed(Throwable exception, LogRecord record) {
    Level exceptionLevel = Level.WARNING;
    // Unchecked exceptions and Errors are raised to at least SEVERE, others to at least WARNING; a
    // record level higher than that is kept.
    if (exception instanceof RuntimeException
        || (exception instanceof Error)) {
      exceptionLevel = Level.SEVERE;
    }
    Level level;
    level = record.getLevel();
    if (exceptionLevel.intValue() > level.intValue()) {
      level = exceptionLevel;
    }
    return level;
  }

  @SuppressWarnings("boxing")
  private void publish(LogRecord record, Throwable exception) {
    // Anything with a DontContinueException anywhere in its cause chain shows no dialog.
    if (!publishable(exception)) {
      return;
    }
    Level level = levelUsed(exception, record);

    StringBuilder titleB = new StringBuilder();
    titleB.append(title.get(level));
    synchronized (this) {
      // The title is shown by the window.
      message = new HtmlCode();

      String titleMessage = record.getMessage();
      if (titleMessage != null && titleMessage.length() > 0) {
        message.bold(titleMessage).br().font("Arial", 12, false);
      }
      boolean showDialog = true;
      // Add info from exception as a linked HTML string
      if (exception instanceof Informative) {
        showDialog = ((Informative) exception).report();
        message.text(((Informative) exception).toHTML()).br();
      } else {
        message.text(exception.getMessage()).br();
        if (exception.getCause() != null) {
          message.text(exception.getCause().getMessage());
        }
      }
      // Add linebreaks
      message.linebreak(LINE_LENGTH, null);
      // A message already in the list is dropped; the list is emptied about one second after each
      // shown dialog, so repeats in that window are not shown again.
      if (showDialog && isOn && !messages.contains(message.textOnly())) {
        messages.add(message.textOnly());
        Background.invokeLater(new ShowDialog(level, message.toString()));
        timer.schedule(new MessageEmptying(), DELAY_S, TimeUnit.SECONDS);
      }
    }
  }

  private boolean publishable(Throwable exception) {
    boolean publishable = true;
    // Walks the whole cause chain, not only the top exception.
    for (Throwable ex = exception; ex != null; ex = ex.getCause()) {
      if (ex instanceof DontContinueException) {
        publishable = false;
      }
    }
    return publishable;
  }

  /**
   * Runs in the background and shows the message dialog
   */
  private class ShowDialog implements Runnable {
    private final Level level;
    private final String message;

    public ShowDialog(Level level, String message) {
      this.level = level;
      this.message = message;
    }

    @Override
    public void run() {
      ComponentFactoryProxy.getFactory().showMessageDialog(null, message,
          title.get(level), type.get(level), command);
    }
  }

  /**
   * Simply clear the list of messages to show only.
   */
  private class MessageEmptying implements Callable<Object> {
    @Override
    public Object call() {
      // Called from the timer thread without the handler lock.
      messages.clear();
      return null;
    }
  }

  /**
   * Simple dialog when the record is without an exception.
   */
  private void publishPlainMessage(LogRecord record) {
    // Plain messages skip the repeat check and show while isOn, when the handler's level lets
    // them through.
    if (isOn && isLoggable(record)) {
      Background.invokeLater(new ShowPlainDialog(record));
    }
  }

  /**
   * Runs in the background and show simple messages
   */
  private class ShowPlainDialog implements Runnable {
    private final Level level;
    private final String message;

    public ShowPlainDialog(LogRecord record) {
      level = record.getLevel();
      message = record.getMessage();
    }

    @Override
    public void run() {
      // A level other than INFO, WARNING or SEVERE has no title or type entry, so both lookups
      // return null.
      ComponentFactoryProxy.getFactory().showMessageDialog(null, message,
          title.get(level), type.get(level), command);
    }
  }

  /**
   * @return the message
   */
  public synchronized HtmlCode message() {
    return message;
  }
}

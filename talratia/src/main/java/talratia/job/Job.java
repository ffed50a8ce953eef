package talratia.job;

import talratia.exception.DialogHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JOptionPane;

import util.concurrent.Background;
import util.concurrent.FixedFuture;
import util.concurrent.Immutable;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.gui.ComponentFactoryProxy;
import util.gui.DialogModel;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
A generic job.
Contains the main methods for running a "job".
<P>
<b>Invariant:</b> <UL>
	<LI>code != null
	<LI>no element of code == null
	</UL>
*/
public class Job implements JobIF, Serializable {
@Immutable
private final List<String>			code;
private final AtomicBoolean			completed;
private static final String         title = "Talratia Job";
private static final int            COLUMNS = 60;
public final static long serialVersionUID = 190308;

/**
Creates a job instance with specified code
*/
public Job(String codeArg) {
	PreCondition.notNull(codeArg);
	// Non-empty text made only of whitespace still passes this check and yields an empty code
	// list.
	PreCondition.checkR(codeArg.length() > 0, "no code");
	// Splits on whitespace, so a quoted argument containing spaces becomes several tokens. For
	// example, "run \"a b\"" gives [run, "a, b"].
	Scanner scanner = new Scanner(codeArg);
	List<String> scanned = new ArrayList<>();
	while (scanner.hasNext()) scanned.add(scanner.next());
	this.code = Collections.unmodifiableList(scanned);
	this.completed = new AtomicBoolean(false);
	}

@Override
public List<String> code() {
	return Collections.unmodifiableList(code);
	}

@Override
public Future<LogIF> log() {
	// This only handles the case for no log file (actually, has an "null" object log)
	LogIF nullLog = new LogIF() {
		@Override
		public String contents() {
			return "";
			}
		};
	return new FixedFuture<>(nullLog);
	}

@Override
public Future<Boolean> submit() {
	// The Boolean result is true once the process has run and completed(LogIF) finds its log
	// without failure.
	return Background.submitAndMonitor(new Submit());
	}

private class Submit implements Callable<Boolean> {
	@Override
	public Boolean call() throws InterruptedException, ExecutionException {
		BatchIF batch = new Batch(Job.this);
		// A checked exception from the batch future is swallowed so that the completion status and
		// the error dialog can still be produced. Unchecked exceptions propagate.
		try { batch.submit().get(); }
		catch (RuntimeException exr) { throw exr; }
		catch (Exception ex) { /* run as far as we can */ }
		boolean completion = batch.completed() && completed(log().get());
		completed.set(completion);
		// Reached when the batch never set completed or the log tells of a failure.
		if (!completion) { createErrorDialog(batch); }
		return completion;
		}
	}

/**
 * Builds one HTML report in a fixed order: code, pending dialog errors, stderr, stdout, log. It
 * then wraps the report at COLUMNS characters.
 */
private void createErrorDialog(BatchIF batch) throws InterruptedException, ExecutionException {
	HtmlCode message = new HtmlCode();
	message.bold("Job was not completed").br();
	message.bold("Code").br();
	for (String codePart : code()) {
		message.text(codePart).sp();
		}
	appendErrorMessages(message);
	appendErrors(batch,message);
	appendOutput(batch,message);
	appendLog(message);
	message.linebreak(COLUMNS,null);
	String dialogTitle = "Talratia - " + (title == null ? "Job Error" : title);
	new SmallGuiTask() {
		public void run() {
			var pane = ComponentFactoryProxy.getFactory().create(message);
			Gui messageGui = GridBag.createGui(pane, "message",new Rendering(0, 0));
			messageGui.gui().pack();
			var model = new DialogModel(null,dialogTitle,messageGui.gui());
			var dialog = ComponentFactoryProxy.getFactory().create(model);
			dialog.setVisible(true);
			}
		};
	String question = new HtmlCode().bold("Job failed.").br().text("Try the job again?").toString();
	var factory = ComponentFactoryProxy.getFactory();
	int response = factory.showConfirmDialog(null,question,title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null);
	// Choosing Yes starts a fresh asynchronous run and does not wait for it. Its result is
	// not returned to the current caller.
	if (response == JOptionPane.YES_OPTION) { submit(); }		
	}

private void appendErrorMessages(HtmlCode message) {
	// Add pending errors
	List<String> errorMessages = DialogHandler.cancelAll();
	if (!errorMessages.isEmpty()) {
		message.br().bold("Error Messages");
		for (String msg : errorMessages) message.text(msg).br();
		}
	}

private void appendErrors(BatchIF batch, HtmlCode message) {
	if (batch.errors().length() > 0) {
		message.br().bold("Error Output");
		message.text(batch.errors());
		}
	}

private void appendLog(HtmlCode message) throws InterruptedException, ExecutionException {
	// log() creates a new FixedFuture on every call, so it is called three times here.
	if (log() != null && log().get().contents().length() > 0) {
		message.br().bold("Log");
		message.text(log().get().contents());
		}
	}

private void appendOutput(BatchIF batch, HtmlCode message) {
	if (batch.output().length() > 0) {
		message.br().bold("Process Output");
		message.text(batch.output());
		}
	}

protected boolean completed(LogIF log) {
	return true;
	}

@Override
public boolean completed() { return completed.get(); }
}

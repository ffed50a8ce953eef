package talratia.sas;

import talratia.directory.Tmp;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.job.Job;
import talratia.job.LogIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import util.strings.Strings;

/** 
 * SasJob purpose: running a SAS batch job
 */
public class SasJob extends Job {
	private static final String TMP_SAS = "tmpSas";
	private static final String TMP_LOG = "tmpSasLog";
	private static final String TMP_OUT = "tmpSasOut";
	private static final AtomicInteger curr = new AtomicInteger(0);
	private static final String ERROR_INDICATOR = "ERROR:";
	private final File logFile;
	private final File outFile;
	private final File jobFile;
	/**
	 * Constructor
	 */
	public SasJob(String code) throws IOException, InterruptedException, ExecutionException {
		super(code);
		Tmp tmp = new Tmp();
		// Each job gets a new number from a counter shared across instances, so jobs in one run
		// get distinct temporary files, e.g. tmpSas.3.sas.
		int curr_index = curr.incrementAndGet();
		jobFile = tmp.file(path(TMP_SAS, curr_index, Suffix.job()));
		// A file left from an earlier run with the same number is removed before being rewritten.
		if(jobFile.exists()) {
			jobFile.delete();
		}
		FileWriter writer = null;
		writer = new FileWriter(jobFile);
		try {
			writer.write(code);
		} finally {
			writer.close();
		}
		logFile = tmp.file(path(TMP_LOG, curr_index, Suffix.log()));
		// Old log and output files are removed so reading them later cannot pick up an earlier
		// run's result.
		if(logFile.exists()) {
			logFile.delete();
		}
		outFile = tmp.file(path(TMP_OUT, curr_index, Suffix.output()));
		if(outFile.exists()) {
			outFile.delete();
		}
	}
	public List<String> code() {
		try {
			// Exceptions from locating the executable are logged and turned into
			// DontContinueException; runtime exceptions pass through unchanged.
			return Collections.unmodifiableList(Arrays.asList(wrap()));
		} catch (RuntimeException exr) {
			throw exr;
		} catch (Exception ex) {
			ErrorLogger.log("Error in job initialization", ex);
			throw new DontContinueException();
		} 
	}	
	/**
	 * Purpose:  the SAS program and the options to run SAS in batch, one argument each
	 */
	private String[] wrap() throws IOException, InterruptedException, ExecutionException {
		// Each path is an argument of its own, so blanks in it need no quotes, e.g.
		// [C:\Program Files\SAS\SAS 9.1\sas.exe, -log, …, -print, …, -icon, -sysin, …].
		return new String[] {new SasExe().file().get().getAbsolutePath(),
				"-log", logFile.getAbsolutePath(), "-print", outFile.getAbsolutePath(),
				"-icon", "-sysin", jobFile.getAbsolutePath()};
	}
	/**
	 * @return path string
	 */
	private String path(String prefix, int index, SuffixIF suffix)           {
		StringBuilder str = new StringBuilder();
		str.append(prefix);
		str.append(".");
		str.append(index);
		// Uses only the first of the configured suffix values, e.g. prefix tmpSasLog, index 2 and
		// ".log" give tmpSasLog.2.log.
		str.append(suffix.values().get(0));
		return str.toString();
	}
	public static void appendRow(StringBuilder builder, String row) {
		builder.append(row);
		builder.append(";");
		builder.append(Strings.nl());
	}
	// Override Job listeners
	public Future<LogIF> log() {
		// The log is read one second after the call, on a new single-thread scheduler each time,
		// whose thread ends after that read.
		ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
		Future<LogIF> log = timer.schedule(new LogFinder(), 1L, TimeUnit.SECONDS);
		timer.shutdown();
		return log;
	}
	protected boolean completed(LogIF log) {
		boolean foundError = false;
		try {
			// Any failure while reading counts as no error, so the job is treated as completed.
			foundError = log.contents().contains(ERROR_INDICATOR);
		} catch(Exception ex) {
			foundError = false;
		}
		return !foundError;
	}
	/**
	 * LogFinder purpose:  find the SAS log file
	 */
	private class LogFinder implements Callable<LogIF> {
		public LogIF call() {
			final StringBuilder str = new StringBuilder();
			LogIF log = new LogIF() {
				// Returns the text as collected so far; the loop below fills it.
				public String contents() {                return str.toString(); }
			};
			BufferedReader reader =null;
			try {
				reader = new BufferedReader(new FileReader(logFile));
				String line;
				while((line = reader.readLine()) != null) {
					str.append(line);
					// Lines are joined with HTML line breaks for display.
					str.append("<br>");
				}
			} catch (RuntimeException er) {
				throw er;
			} catch (Exception ex) {
				// If the log cannot be read, the error is logged and an empty log is returned.
				ErrorLogger.log(ex);
			} finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (IOException ex2) {}
				}
			}
			return log;
		}
	}
}

/*
 * Reads one input stream line by line until it ends, then closes it and returns the collected
 * text; Batch submits one for a process's stderr and one for its stdout.
 */
package talratia.job;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.Callable;

import util.contract.PreCondition;

class StreamGobbler implements Callable<String> {
private final InputStream is;
private final ByteArrayOutputStream os;

public StreamGobbler(InputStream is) {
	PreCondition.notNull(is, "arg");
	this.is = is;
	this.os = new ByteArrayOutputStream();
	}

@Override
public synchronized String call() {
	try {
		PrintWriter pw = new PrintWriter(os);
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		// println ends every line with the platform line separator, so input whose last line lacks
		// a newline still gets one; on an IOException the text gathered so far is returned.
		String line = br.readLine();
		while(line != null) {
			pw.println(line);
			line = br.readLine();
			}
		pw.flush();
		}
	catch (IOException ioe) {
		// return whatever was read so far
		}
	finally {
		try {
			is.close();
			os.flush();
			os.close();
			}
		catch (IOException ex) { /* ignore */ }
		}
	return os.toString();
	}
}

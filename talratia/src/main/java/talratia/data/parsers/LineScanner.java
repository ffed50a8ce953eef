/*
 * Reads a file of equal-length records, each ending in a line feed, one record per next call. The
 * record length is measured from the first line, line feed included, and the file length must be a
 * whole multiple of it. A buffer holding up to 1000 records is refilled from the channel when
 * drained. The stream is closed after the last record.
 */
package talratia.data.parsers;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.concurrent.GuardedBy;
import util.exceptions.InternalException;

/**
 * To be used for large data volumes.
 * Reads fixed-length records, each one ending
 * with a line feed, as strings.
 */
public class LineScanner implements Iterator<String> {

	private final File file;
	/**
	 * A count of records, not bytes; the buffer holds this many records.
	 */
	private static final int BUFFER = 1_000;
	@GuardedBy("this")
	private FileInputStream stream;
	@GuardedBy("this")
	private ReadableByteChannel channel;
	@GuardedBy("this")
	private final ByteBuffer buffer;
	@GuardedBy("this")
	private int currentRecord;
	@GuardedBy("this")
	private final byte[] record;
	private final int no_of_records;
	
	public LineScanner(final File file) throws FileNotFoundException {
		this.file = file;
		stream	= new FileInputStream(file);
		channel = stream.getChannel();
		// Opens the file a second time just to measure the first line.
		final int recordLength = recordLength(file);
		final byte[] bufferData = new byte[ BUFFER * recordLength ];
		// For example, with a record length of 11, a 55-byte file gives 5 records and a 56-byte
		// file throws.
		if(file.length() % recordLength != 0) 
			throw new InternalException("File records of " + file.getName() + " not equally long: "
												+ "length=" + file.length() + " record length = " + recordLength);
		no_of_records = (int) (file.length() / recordLength);
		buffer = ByteBuffer.wrap(bufferData);
		// Start empty so the first next() reads from the file.
		buffer.limit(0);
		
		record = new byte[recordLength];
	}

	/**
	 * Counts bytes up to and including the first 0x0A. "abc\n…" gives 4; an empty file gives 1 and
	 * so 0 records.
	 */
	public synchronized final int recordLength(final File file) {
		int len = 0;
		FileInputStream reader = null;
		try {
			reader = new FileInputStream(file);
			int c;
			while((c = reader.read()) != 0x0A && c != -1) len++;
			len++;
		} catch (IOException ex) {
			Logger.getLogger(LineScanner.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				if(reader != null) reader.close();
			} catch (IOException ex) {
				Logger.getLogger(LineScanner.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return len;
	}
	
	@Override
	public synchronized boolean hasNext() {
		return currentRecord < no_of_records;
	}

	@Override
	public synchronized String next() {
		if( !hasNext() ) throw new NoSuchElementException();
		
		// The constructor set limit 0, so the first call reads from the file.
		if(buffer.remaining() == 0) readBuffer();
		
		// Copies exactly one record's length of bytes into the shared array.
		buffer.get(record);
		
		currentRecord++;
		
		if(!hasNext()) {
			try {
				stream.close();
			} catch (IOException ex) {
				ErrorLogger.log("Error closing file", ex);
			}
		}
		
		// Decodes with the platform default charset and keeps the trailing line feed.
		return new String(record);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Sole entry-point for reading file.
	 * Refills the buffer from the file and
	 * makes it start from 0.
	 */
	private synchronized void readBuffer() {
		// Clear before the read and flip after it, so the buffer holds exactly the bytes just
		// read, starting at 0.
		buffer.clear();
		try {
			if(!channel.isOpen()) {
				stream	= new FileInputStream(file);
				channel = stream.getChannel();				
			}
			channel.read(buffer);
			buffer.flip();
		} catch (IOException ex) {
			try {
				stream.close();
			} catch (IOException ex2) {
				ErrorLogger.log("Error closing file", ex2);
				throw new DontContinueException(); 
			}
			ErrorLogger.log("Error reading file " + file.getName(), ex);
			throw new DontContinueException();
		}
	}
}

/*
 * Splits a file into whitespace-separated tokens, reading bytes through a channel into a reusable
 * buffer and casting each byte to a char. hasNext scans the next token into builder only after the
 * previous one was taken by next, so repeated hasNext calls do not skip tokens. next returns the
 * builder's text and clears it. The stream is closed once hasNext finds no token.
 */
package talratia.data.parsers;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.concurrent.GuardedBy;

/**
 * To be used for large data volumes.
 * Fast parsing of values.
 * If nextValue is true, value is either in the buffer or the builder.
 * After value consumed, drain the buffer to buidler, in order, 
 * and clear builder.
 */
public class FileScanner implements Iterator<String> {

	private final File file;
	/**
	 * Requested buffer sizes below this are raised to it.
	 */
	private static final int MINIMUM_BUFFER = 1_000;
	@GuardedBy("this")
	private FileInputStream stream;
	@GuardedBy("this")
	private ReadableByteChannel channel;
	@GuardedBy("this")
	private final ByteBuffer buffer;
	@GuardedBy("this")
	private final StringBuilder builder;
	/**
	 * True means builder is empty and a new token must be scanned; false means the pending token
	 * is still in builder.
	 */
	private final AtomicBoolean previousValueConsumed;
	/**
	 * ByteBuffer.wrap leaves the buffer at position 0 with every zero byte remaining, so the first
	 * scan must fill it from the file before reading.
	 */
	private final AtomicBoolean init;
	@GuardedBy("this")
	private char nextChar;
	
	public FileScanner(final File file, final int bufferSize) throws FileNotFoundException {
		this.file = file;
		final byte[] bufferData = new byte[ Math.max(bufferSize, MINIMUM_BUFFER) ];
		buffer = ByteBuffer.wrap(bufferData);
		stream	= new FileInputStream(file);
		channel = stream.getChannel();
		builder = new StringBuilder();
		previousValueConsumed = new AtomicBoolean(true);
		init = new AtomicBoolean(false);
	}

	@Override
	public boolean hasNext() {

		// Calling hasNext may read from the file and fill builder.
		final boolean has = nextValue();

		if( !has ) {
			try {
				synchronized(this) { stream.close(); }
			} catch (IOException ex) {
				ErrorLogger.log("I/O problem closing stream");
			}
		}
		return has;
	}

	@Override
	public synchronized String next() {
		if( !hasNext() ) 
			throw new NoSuchElementException();
		final String next = builder.toString();
		builder.setLength(0);
		previousValueConsumed.set(true);
		return next;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	public void close() {
		try {
			stream.close();
		} catch (IOException ex) {
			Logger.getLogger(FileScanner.class.getName()).log(Level.SEVERE, "I/O: Cannot close stream", ex);
		}
	}
	
	private synchronized boolean nextValue() {

		if( !init.get() ) {
			readBuffer();
			init.set(true);
		}
		
		if( previousValueConsumed.get() ) {
			
			if(buffer.remaining() == 0) readBuffer();
			
			boolean initialWhiteSpace = true;
			// Leading whitespace is skipped, then chars are appended until the first whitespace
			// after the token. That whitespace byte is consumed. Example: "  ab c" yields "ab",
			// and the next scan starts at 'c'.
			while(buffer.remaining() > 0) {

				nextChar = (char) buffer.get();
				final boolean whiteChar = Character.isWhitespace(nextChar);
				
				// Stays true only while every char so far was whitespace; once false it cannot
				// become true again for this token.
				initialWhiteSpace = initialWhiteSpace & whiteChar;
				
				if( !initialWhiteSpace ) {
					if(whiteChar) break;
					else builder.append(nextChar);
				} 
				// Refilling inside the loop lets a token span two buffer loads. At end of file,
				// read adds nothing, so remaining is 0 and the loop ends.
				if(buffer.remaining() == 0) readBuffer();
			}
			previousValueConsumed.set(false);
		}
		// An empty builder means only whitespace or end of file was left.
		return builder.length() > 0;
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
			// A new FileInputStream starts at the beginning of the file.
			if(!channel.isOpen()) {
				stream	= new FileInputStream(file);
				channel = stream.getChannel();				
			}
			channel.read(buffer);
			buffer.flip();
		} catch (IOException ex) {
			// If closing also fails, only the close error is logged before the throw.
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

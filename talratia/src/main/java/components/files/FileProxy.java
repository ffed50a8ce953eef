package components.files;

import java.io.File;

import util.patterns.HolderProxy;

/**
 * A proxy for {@link java.io.File} to be exported to the test harness such 
 * that a test may set the file as per input.
 */
public class FileProxy 
	extends HolderProxy<File>
{
	/**
	 * Post:  {@code this.get() == init 
	 * 				&& this.set() != null	 }
	 * 
	 * @param init the initial value (storable object)
	 */
	public FileProxy(File init)
	{
		// The File class token is passed along with the initial value so the holder knows its
		// value type.
		super(init, File.class) ;
	}

} // class FileProxy

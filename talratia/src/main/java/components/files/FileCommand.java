package components.files;

import java.io.File;

/**
 * A command dealing with a selected file.
 */
public interface FileCommand
{
	/**
	 * PostCondition: {@code command executed}
	 *
	 * Execute command with the given {@code chosen} file.
	 * @param chosen the file chosen; this can be an ordinary file or a
	 * directory.
	 */
	void execute(File chosen) ;
	
} // interface FileCommand

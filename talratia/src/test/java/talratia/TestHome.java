package talratia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * A new Talratia folder for one test class, laid out as the installer lays it out, and named
 * in the user preferences (redirected by the build) as the installed program's home.
 */
public class TestHome {

	/**
	 * @return the new home folder
	 */
	public static File create() throws IOException {
		File home = Files.createTempDirectory("talratia").toFile();
		// The folders are new in a new temporary directory, so mkdir's result is not checked.
		for (String folder : new String[]{"data", "errors", "help", "output", "tmp"})
			new File(home, folder).mkdir();
		// Each call points the program's home to a new folder for every later start.
		Preferences.userRoot().put("My Talratia Folder", home.toString());
		return home;
	}
}

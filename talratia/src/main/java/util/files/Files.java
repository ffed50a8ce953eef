package util.files;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * File and path utilities.
 */
public class Files
{
  private static final String CLASS_SUFFIX = ".class";
  private static final String separator;

  static
  {
    // Read once at class load.
    separator = System.getProperty("file.separator");
  }

  private Files() { }

/**
 * Returns the paths of all files found in a directory tree.
 * @param directory Directory to be searched
 */
  static public List<String> getFilesRecursively(String directory) 
    throws IOException
  { return getFilesRecursively(directory, new AcceptAllFiles()); }
  
/**
 * Returns the names of files found in a directory tree.
 * @param directory Directory to be searched
 * @param nameFilter Name filter to be applied to method
 * {@link FilenameFilter#accept(File,String)}
 * @return List<String>
 * @throws IOException
 */
  static public List<String> getFilesRecursively(String directory, FilenameFilter nameFilter) 
    throws IOException
  {
    // Checked only when assertions are on.
    assert nameFilter != null;

    List<String> accepted = new ArrayList<>();
    List<File>   allFiles = new ArrayList<>();

    File dir = create(directory);
    if (dir.isDirectory())
    {
      File[] listed = dir.listFiles();
      // listFiles returns null when the directory cannot be read; it is then treated as empty.
      if (listed != null) allFiles.addAll(Arrays.asList(listed));
    }
    else
    {
      // A path that is not a directory, even a non-existent one, is passed to the filter as a
      // single file.
      allFiles.add(dir);
    }

    for (File file: allFiles)
    {
      String path = file.getAbsolutePath();
      String name = file.getName();
      if (file.isDirectory())
      {
        // Recursion depth follows the directory depth.
        accepted.addAll(getFilesRecursively(path, nameFilter));
      }
      else
      {
        // The filter receives the starting directory, not the file's own parent.
        if (nameFilter.accept(dir, name)) 
        {
          accepted.add(path);
        }
      }
    }
    return accepted;
  }

  public static class AcceptAllFiles implements FilenameFilter
  { public boolean accept(File dir, String name) { return true; } }

/**
 * Takes the path separator of the operating system.<p>
 * 
 * For instance, that way a path could be split into its folders
 * using the correct <code>regex</code> parameter.
 */
  public static final String separator() { return separator; }

/**
 * Determines the absolute path for a given package.
 */
  public static String absolutePathForPackage(String packageName)
  {
    StringBuilder path = new StringBuilder(classPath());
    path.append(File.separatorChar);
    path.append(packageName.replace('.', File.separatorChar));
    return path.toString();
  }

/**
 * Returns the last entry of the class path, whose entries are
 * taken as separated by the system path separator.
 */
  public static String classPath()
  {
    // Splits on the system path separator, ';' or ':' depending on the platform.
    String[] classPath = System.getProperty("java.class.path", ".").split("[" + File.pathSeparator + "]");
    // Falls back to "." when the property is unset.
    return classPath[classPath.length - 1];
  }

/**
 * The opposite of {@link #absolutePathForPackage(String)}.
 * Converts a full qualified path name for a class into a package
 * name.
 */
  public static String className(String pathName) throws IllegalArgumentException
  {
    String classPath = classPath();
    if (!pathName.startsWith(classPath))
    {
      throw new IllegalArgumentException("path name does not start with class path");
    }
    // Skips the single separator character after the class path prefix.
    String name = pathName.substring(classPath.length() + 1); // +1 because of "\"
    if (name.endsWith(Files.CLASS_SUFFIX))
    {
      // Cuts at the first ".class", for example "a/B.class" gives "a/B" and then "a.B".
      name = name.substring(0, name.indexOf(Files.CLASS_SUFFIX));
    }
    name = name.replace(File.separatorChar,'.');
    return name;
  }

  public static String className(File dir, String name)
  {
    String path = new File(dir, name).getAbsolutePath();
    return className(path);
  }
  
/**
 * Returns the user's home directory.
 */
  static public File homeDirectory()
  {
    StringBuilder dirName = new StringBuilder(System.getProperty("user.home"));
    return Files.create(dirName.toString());
  }

/**
 * The same as the constructor of the {@link File} class.
 */
  static public File create(String path) { return new File(path); }

/**
 * The same as the other constructor of the {@link File} class.
 */
  static public File create(String parent,String name) 
  { return new File(parent, name); }

  static public File create(File parent, String name) 
  { return new File(parent, name); }
  
/**
 * Creates a directory together with the file creation if possible.
 * @param file The file to create
 * @return false, if file exists already
 * @throws IOException 
 */
  static public boolean createNewFileWithDir(File file) throws IOException
  {
    String path = file.getCanonicalPath();
    File parent = new File(path).getParentFile();
    // The mkdirs result is ignored; createNewFile reports failure instead.
    if (parent != null) parent.mkdirs(); // Returns false, if it exists already
    // Returns false when the file already exists.
    return file.createNewFile();
  }

  static public Preferences registry(Class cls)
  { return Preferences.userNodeForPackage(cls); }

  static public boolean isValidFile(File file)
  {
    boolean valid = true;
    try
    {
      // Only the exception matters; the path itself is discarded.
      @SuppressWarnings("unused")
      String path = file.getCanonicalPath();
    }
    catch (IOException ex)
    {
      valid = false;
    }
    return valid;
  }
}

package util.files;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.exceptions.InternalException;
import util.strings.Strings;

/**
 * Moves all files of the {@link #source} directory to 
 * a target folder.<br>
 * The {@link #source} can be a directory, only. Files that cannot be
 * moved are reported to the logger.
 */
public class Copier implements CopierIF
{
  private final File source; 
  private final Level warningLevel;
  private final Logger errorLogger;
 
/**
 * Constructor initializes {@link #source} with the {@link File}
 * from which all files
 * shall be moved to a target folder. 
 */
  public Copier(File source, Level warningLevel, Logger errorLogger)
  { 
    // A null source fails here with a NullPointerException before the null checks below.
    if (!source.isDirectory())
    {
      throw new RuntimeException("Not directory:" + source);
    }
    if (warningLevel == null) throw new InternalException("null Level");
    if (errorLogger == null) throw new InternalException("null Logger");
    this.source = source; 
    this.warningLevel = warningLevel; 
    this.errorLogger = errorLogger; 
  }

  public Copier(File source, Logger errorLogger)
  { this(source, Level.WARNING, errorLogger); }
  
/**
 * Does the work.
 */
  @Override public void moveToFolder(File target)
  { 
    if (!target.isDirectory()) 
    {
      throw new RuntimeException("target not existing directory");
    }
    // list returns null on an I/O error, in which case nothing is moved and nothing is logged.
    String[] oldFiles = source.list();
    if (oldFiles != null)
    { 
      // Sorted so the logged list comes out in name order.
      SortedSet<String> notCopied = new TreeSet<String>();
      for (String name: oldFiles)
      {
        File old = Files.create(source, name);
        // renameTo can fail, for example across file systems; failed names are collected instead
        // of stopping the loop.
        if (!old.renameTo(Files.create(target, name)))
        {
          notCopied.add(name);
        }
      }
      if (notCopied.size() > 0)
      {
        StringBuilder list = new StringBuilder();
        list.append("<b>Failed to copy files from </b><br> ");
        list.append(source.getAbsolutePath());
        list.append("<p><b>to</b><p> ");
        list.append(target.getAbsolutePath());
        list.append("<ul>");
        for (String name: notCopied) 
        {
          list.append("<li>");
          list.append(name);
          list.append("</li>");
          list.append(Strings.nl());
        }
        list.append("</ul>");
        list.append(Strings.nl());
        // One HTML message lists all failed files at the configured level.
        errorLogger.log(warningLevel, list.toString());
      }
    }
  }
}

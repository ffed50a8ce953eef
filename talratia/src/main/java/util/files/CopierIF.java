/*
 * Declares the single operation of moving files into a given target folder.
 */
package util.files;

import java.io.File;

public interface CopierIF
{
  void moveToFolder(File target);
}

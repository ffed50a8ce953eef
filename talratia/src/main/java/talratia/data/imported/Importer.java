package talratia.data.imported;

import talratia.data.FileDatasetIF;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.Future;

import javax.swing.filechooser.FileFilter;

import util.gui.DialogIF;

/**
 * Imports data into Talratia
 */
public interface Importer extends Serializable {

  /**
   * Provides a filter to use in this import
   *
   * @return filter
   */
  public FileFilter filter();

  /**
   * Import a file
   *
   * @param file file to import
   */
  public Future<FileDatasetIF> importFile(File file);

  /**
   * Show dialog to edit contents of this import filter
   *
   * @return dialog to edit this filter
   */
  public DialogIF showDialog();
}

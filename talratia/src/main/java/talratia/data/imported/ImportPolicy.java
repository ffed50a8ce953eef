package talratia.data.imported;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.filechooser.FileFilter;

import util.gui.DialogIF;

/**
 * Policy to import files to Talratia
 */
public abstract class ImportPolicy implements Serializable {

  /**
   * Contents policy
   *
   * @param original original file
   * @return contents of <code>original</code>
   */
  public abstract ContentsIF createContents(File original);

  /**
   * Variable files list creation policy
   *
   * @param orig original file
   * @param contents contents for the importd dataset
   * @return list of variable files
   */
  public abstract VariableFileList createVariables(File orig, ContentsIF contents) throws IOException;

  /**
   * Provides a filter to choose files with this policy
   *
   * @return filter
   */
  public abstract FileFilter filter();

  /**
   * Show dialog to edit contents of this import filter
   *
   * @return dialog to edit this filter
   */
  public abstract DialogIF showFilterEditDialog();
}

/*
 * Holds an imported data file together with the contents and the variable file list that the
 * import policy builds from it. The contents object is made by the policy at construction. The
 * variable files are made lazily, on the first data() or folder() call. This happens only after
 * the contents have finished loading in the background.
 */
package talratia.data.imported;

import talratia.exception.DomException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutionException;

import util.concurrent.GuardedBy;
import util.lists.Finder;

/**
 * Original data file in use
 */
public class OriginalDataset implements OriginalDatasetIF, Serializable {

  private final File original;
  private final ContentsIF contents;
  @GuardedBy("this")
  private VariableFileList list;
  private final ImportPolicy strategy;
  protected static final long serialVersionUID = 140507L;

  /**
   * @param orig original data file
   * @param strategy import policy
   * @throws IOException
   */
  public OriginalDataset(File orig, ImportPolicy strategy) throws IOException {
    this(orig, strategy.createContents(orig), strategy);
  }

  private OriginalDataset(File orig, ContentsIF contents, ImportPolicy strategy) throws IOException {
    this.original = orig;
    this.contents = contents;
    this.strategy = strategy;
  }

  /**
   * @return list of these variable files
   */
  @Override
  public synchronized List<VariableFileIF> data() throws DomException, IOException {
    // An empty list is rebuilt as well as a missing one, while folder() rebuilds only when the
    // list is null.
    if( list == null || list.size() == 0 ) {
      createList();
    }
    return list;
  }

  private void createList() throws DomException, IOException {
    try {
      // Waits for the contents to finish building; a failed or interrupted build becomes a
      // DomException.
      contents.create().get();
    } catch (ExecutionException ex) {
      ErrorLogger.log("Contents not created");
      throw new DomException("Contents not created");
    } catch (InterruptedException ex) {
      ErrorLogger.log("Contents not created");
      throw new DomException("Contents not created");
    }
    synchronized (this) {
      try {
        list = strategy.createVariables(original, contents);
      } catch (IOException ex) {
        ErrorLogger.log("Variable files not created");
        throw new DomException("Contents not created");
      }
      // The list is both created and populated while holding the lock. A failure, such as
      // columns of unequal length, is shown and its half-made folder removed.
      try {
        list.create();
      } catch (DomException ex) {
        ErrorLogger.log("Data could not be imported", ex);
        // Only the files directly inside the folder are deleted before the folder itself, and then
        // the original error is rethrown.
        for (File file : list.folder().listFiles()) {
          file.delete();
        }
        list.folder().delete();
        throw ex;
      }
    }
  }

  @Override
  public VariableFileIF data(String variable) throws IOException, DomException {
    Finder<VariableFileIF> finder = new Finder<>(data());
    // Builds the variable file list first if needed, then looks up the file by variable name.
    return finder.findNamed(variable);
  }

  @Override
  public File file() {
    return original;
  }

  @Override
  public synchronized File folder() throws DomException, IOException {
    if( list == null ) {
      createList();
    }
    return list.folder();
  }
}

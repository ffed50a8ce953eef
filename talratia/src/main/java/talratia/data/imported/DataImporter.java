/*
 * Runs each file import as a background job. Holding the importer's lock, the job builds an
 * original dataset from the file and the policy, opens the ready gate and wraps the dataset in a
 * file dataset. Outside the lock, it adds the result to the data page when the main book has one.
 * IO or DOM failures make the job's future yield null instead of an exception.
 */
package talratia.data.imported;

import talratia.Main;
import talratia.data.DataPage;
import talratia.data.FileDataset;
import talratia.data.FileDatasetIF;
import talratia.exception.DomException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.filechooser.FileFilter;

import util.concurrent.Background;
import util.concurrent.Gate;
import util.concurrent.GuardedBy;
import util.gui.DialogIF;

/**
 * Imports given data to Talratia, as a dataset
 */
public class DataImporter implements Importer, Serializable {

  @GuardedBy("this")
  private OriginalDatasetIF originalData;
  @GuardedBy("this")
  private final Gate origDataReady;
  private final ImportPolicy policy;
  private final transient FileFilter filter;
  public static final long serialVersionUID = 190308L;

  public DataImporter(ImportPolicy policy) {
    this.policy = policy;
    this.origDataReady = Gate.createClosed();
    // The filter is read from the policy once, here, and filter() returns that same object
    // afterwards.
    this.filter = policy.filter();
  }

  @Override
  public FileFilter filter() {
    return filter;
  }

  @Override
  public Future<FileDatasetIF> importFile(File file) {
    return Background.submit(new ImportJob(file));
  }

  private class ImportJob implements Callable<FileDatasetIF> {

    private final File originalFile;

    public ImportJob(File file) {
      this.originalFile = file;
    }

    @Override
    public FileDatasetIF call() throws InterruptedException, ExecutionException {
      FileDataset data;
      try {
        // The lock keeps originalData and the gate in step; each import replaces the original
        // dataset left by the previous one.
        synchronized (DataImporter.this) {
          originalData = new OriginalDataset(originalFile, policy);
          origDataReady.open();
          data = new FileDataset(originalData);
        }
        // The dataset goes onto the page only when the book and its data page both exist;
        // otherwise it is just returned.
        if( data != null && Main.book() != null && Main.book().page(DataPage.class) != null ) {
          Main.book().page(DataPage.class).add(data);
        }
      } catch (IOException exio) {
        data = null;
      } catch (DomException ex) {
        data = null;
      }
      return data;
    }
  }

  /**
   * @return dialog to edit import filter
   */
  @Override
  public DialogIF showDialog() {
    return policy.showFilterEditDialog();
  }
}

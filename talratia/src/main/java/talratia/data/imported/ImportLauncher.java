/*
 * Provides an Import button that opens a file chooser, which offers one filter per importer. A
 * chosen file goes to the importer whose filter description matches the chooser's current filter.
 * The grid, the chooser and the button are built lazily by the first gui() call, so methods that
 * touch the chooser need that call first. An approved choice and a cancel both re-enable the
 * button and fire the file-imported state on the expectations.
 */
package talratia.data.imported;

import components.buttons.ButtonAction;
import components.buttons.ButtonListener;
import components.files.FileCommand;
import components.files.FileReadDialog;

import talratia.data.DataPage;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.command.GuiTask;
import util.command.Task;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeLater;
import util.contract.PreCondition;
import util.files.Files;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.lists.Acceptable;
import util.lists.Finder;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;

/**
 * Launches the import of data file(s)
 */
public class ImportLauncher implements Gui, Commandable, Serializable {

  private final DataPage page;
  /**
   * Presents the file chooser for files to import
   */
  @ThreadConfined("EDT")
  private ButtonIF open;
  /**
   * Chooser to choose files to import
   */
  @GuardedBy("this")
  private FileReadDialog chooser;
  /**
   * List of possible importers given initially
   */
  @Immutable
  private final List<Importer> importers;
  /**
   * Gui grid for this launcher
   */
  @GuardedBy("this")
  private GridBag grid;
  /**
   * GUI commponent texts
   */
  public static final String EDIT_MENU_TEXT = "Edit Filter";
  /**
   * Expectations on this launcher
   */
  private final Expectations expectations;
  private final transient GuiBuilder builder;
  public static final long serialVersionUID = 190308L;

  /**
   * Postcond: Importers read-only
   *
   * @param page data page to add resulting dataset onto
   * @param importer importer(s)
   */
  public ImportLauncher(DataPage page, Importer... importer) {
    // Page and importers must not be null; the list is copied from the array, while the builder
    // receives the array itself.
    PreCondition.notNull("arg", page, importer);
    this.page = page;
    this.importers = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(importer)));
    this.builder = new GuiBuilder(importer);
    this.expectations = new Expectations();
  }

  @Override
  public synchronized GridBag gui() {
    // The grid is built once; later calls return the same grid and do not create a second chooser
    // or button.
    if( grid == null ) {
      grid = new GridFactory(builder).create();
    }
    return grid;
  }

  private class GuiBuilder implements GridBuilder {

    private final Importer[] importerArg;

    public GuiBuilder(Importer... importerArg) {
      this.importerArg = importerArg;
    }

    @Override
    public void build(GridBag grid) {
      // The first importer's filter becomes the default, so at least one importer is required;
      // every importer's filter, including the first, is then added as a choice.
      chooser = new FileReadDialog(Files.homeDirectory(),
                                   importers.get(0).filter(),
                                   new FileChosen(),
                                   Task.create(new Cancellation()));
      chooser.setToolTipText("Import data file to Talratia");
      chooser.setApproveButtonToolTipText("Import the selected file");
      chooser.setApproveButtonText("Import");
      for( Importer importer : importerArg ) {
        chooser.addChoosableFileFilter(importer.filter());
      }
      // The button runs ChooserOpener through a GuiTask, which shows the chooser under this
      // launcher's lock.
      open = grid.createButton(new ButtonAction("Import",
                                                "Import data to the list below",
                                                new GuiTask(new ChooserOpener())));
      grid.add(open);
    }
  }

  /**
   * Commands of this launcher
   */
  public static final class Status {

    /**
     * File has been read to talratia
     */
    public static final TargetState fileImported = new TargetState("File imported");
  }

  /**
   * @return file chooser
   */
  public synchronized FileReadDialog chooser() {
    return chooser;
  }

  /**
   * @param importer
   */
  public synchronized void setImporter(Importer importer) {
    // Requires gui() to have built the chooser; the given importer's filter becomes the current
    // choice.
    chooser.setFileFilter(importer.filter());
  }

  public List<Importer> importers() {
    return Collections.unmodifiableList(importers);
  }

  private class ChooserOpener implements Command {

    @ToInvokeLater
    @Override
    public void execute() {
      synchronized (ImportLauncher.this) {
        chooser.show(null, "Talratia - Import Data");
      }
    }
  }

  /**
   * Launches the data importer by the file filter basis
   */
  private class FileChosen implements FileCommand {

    @Override
    public void execute(File file) {
      FileFilter currentFilter;
      synchronized (ImportLauncher.this) {
        // Only the read of the current filter takes the lock; the import starts outside it, and
        // its future is dropped, so this method does not wait for the import to finish.
        currentFilter = chooser.getFileFilter();
      }
      // With no page, nothing is imported, but the button is still re-enabled and the state is
      // still fired.
      if( page != null ) {
        selectedImporter(currentFilter).importFile(file);
      }
      open.setEnabled(true);
      expectations.execute(Status.fileImported, ImportLauncher.this);
    }
  }

  private class Cancellation implements Command {

    @ToInvokeLater
    @Override
    public void execute() {
      // A cancel fires the same file-imported state as a completed choice.
      open.setEnabled(true);
      expectations.execute(Status.fileImported, ImportLauncher.this);
    }
  }

  private Importer selectedImporter(FileFilter filter) {
    Finder<Importer> finder = new Finder<>(importers);
    Importer importer = finder.find(new Acceptable<Importer>() {
      @Override
      public boolean accept(Importer importer) {
        // Matching compares filter description text only, not filter identity.
        return filter.getDescription().equals(importer.filter().getDescription());
      }
    });
    return importer;
  }

  /**
   * Adds a command to this controller
   * Will be run when appropriate gui-commands have been executed
   *
   * @param com a cominand
   */
  @Override
  public synchronized void add(TargetedCommand com) {
    // Commands are passed on to the chooser, which exists only after gui() has run.
    chooser.add(com);
  }

  /**
   * Sets this expectation to be fulfilled by operations of this controller
   *
   * @param exp an expectation
   */
  @Override
  public void add(Expectation exp) {
    expectations.add(exp);
  }

  private class ImporterListener extends ButtonListener {

    private final Importer importer;

    public ImporterListener(Importer importer) {
      this.importer = importer;
    }

    @ToInvokeLater
    @Override
    public void execute(ActionEvent e) {
      importer.showDialog();
    }
  }
}

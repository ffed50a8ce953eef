package talratia.data.imported;

import talratia.data.parsers.SasType;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import util.concurrent.Background;
import util.lists.DerivedList;
import util.lists.DerivedMap;
import util.lists.Finder;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * Variable entries of a data file
 */
public abstract class Contents implements ContentsIF, Commandable, Serializable {

  /**
   * Copy-on-write lets readers iterate the entries while the background Creator replaces them.
   */
  private final CopyOnWriteArrayList<ContentEntry> entries = new CopyOnWriteArrayList<>();
  /**
   * Executes commands on test controller state changes
   */
  protected final TargetedCommands commands = new TargetedCommands();
  /**
   * Maintains expectations on gui state
   */ 
  protected final Expectations expectations = new Expectations();

  /**
   * Selected status
   */
  public static class Status {

    public static final TargetState dialogOpen = new TargetState("Dialog open");
    public static final TargetState dialogClosed = new TargetState("Dialog closed");
  }

  protected abstract Future<List<ContentEntry>> init();

  protected abstract String title();

  /**
   * Launch the creation of this data contents
   * The content file is assumed to exist
   */
  @Override
  public Future<ContentsIF> create() {
    // Contents are built on a background thread; callers wait on the returned Future.
    return Background.submit(new Creator());
  }

  private class Creator implements Callable<ContentsIF> {

    @Override
    public ContentsIF call() throws InterruptedException, ExecutionException {
      // Earlier entries are dropped, so calling create again rebuilds the contents instead of
      // appending to them.
      entries.clear();
      List<ContentEntry> list = init().get();
      // A null or empty list from init stops the import with DontContinueException instead of
      // producing an empty dataset.
      if (list == null || list.isEmpty()) {
        ErrorLogger.log("Data file has no contents?");
        throw new DontContinueException();
      } else {
        entries.addAll(list);
      }
      return Contents.this;
    }
  }

  /**
   * @param variableName
   * @return true if <code>variableName<code/> is a variable of this dataset
   */
  @Override
  public boolean contains(String variableName) {
    return new Finder<>(included()).containsNamed(variableName);
  }

  private List<ContentEntry> included() {
    // At present this returns every entry, so included and all variables are the same list.
    return entries;
  }

  /**
   * @return all variables of this data set
   */
  @Override
  public List<String> variables() {
    return new DerivedList<>(entries, String.class).by(ContentEntry.getName());
  }

  /**
   * @return currently included variables of this data set
   */
  @Override
  public List<String> includedVariables() {
    return new DerivedList<>(included(), String.class).by(ContentEntry.getName());
  }

  @Override
  public Map<String, SasType> types() {
    return new DerivedMap<>(entries).use(ContentEntry.nameToType());
  }

  /**
   * Adds a command to this controller
   * Will be run when appropriate gui-commands have been executed
   *
   * @param com a cominand
   */
  @Override
  public void add(TargetedCommand com) {
    commands.add(com);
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
}

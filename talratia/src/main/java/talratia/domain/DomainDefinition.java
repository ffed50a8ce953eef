/*
 * Turns the selected classifier into domain lists for the sample and the population, caching the
 * class variable and each list in weak maps keyed by data set. cv() builds the class variable, and
 * sampleDomains and populationDomains remap it to their data sets. A listener on this role clears
 * all three caches whenever a new classifier is selected. The role also listens to the stratum
 * variable and carries a planned-domains flag. Failures are logged and end the current operation
 * with DontContinueException.
 */
package talratia.domain;

import components.buttons.EditableBoolean;

import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.design.StratumVariable;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.Map;
import java.util.WeakHashMap;

import matrix.BaseVec;

import util.command.UndoableCommand;
import util.concurrent.GuardedBy;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.lists.AliasedList;

public class DomainDefinition extends DomainClassifier implements RoleListener<BaseVec> {

  private final RoleIF<DatasetIF> sample;
  private final RoleIF<DatasetIF> population;
  @GuardedBy("this") private EditableBoolean planned;
  @GuardedBy("this") private GridBag grid;
  private static final String NULL_NAME = "Whole Population";
  private final Map<DatasetIF, ClassVariable> cvMap;
  private final Map<DatasetIF, DomainList> popDomainMap;
  private final Map<DatasetIF, DomainList> sampleDomainMap;

  public DomainDefinition(AliasedList<Classifier> list) {
    this(CurrentData.sample(), CurrentData.population(), list);
    // Replaces the flag made by the delegated constructor with one that carries a CheckDesign
    // command.
    planned = new EditableBoolean("Planned Domains", false, "Check if domains are strata in sampling design", new CheckDesign());
  }

  public DomainDefinition(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, AliasedList<Classifier> list) {
    super(sample, population, list);
    // Renames the inherited null option to the whole-population label.
    nullActor().setName(NULL_NAME);
    // The listener clears the per-data caches on each new classifier.
    listeners().add(new DomainListener());
    this.sample = sample;
    this.population = population;
    planned = new EditableBoolean("Planned Domains", false, "Check if domains are strata in sampling design");
    popDomainMap = new WeakHashMap<>();
    sampleDomainMap = new WeakHashMap<>();
    cvMap = new WeakHashMap<DatasetIF, ClassVariable>();
    StratumVariable.get().listeners().add(this);
  }

  public DomainDefinition(Classifier clf) {
    this(new AliasedList<Classifier>(clf));
    setActor(clf);
  }

  public DomainDefinition(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, Classifier clf) {
    this(sample, population, new AliasedList<Classifier>(clf));
    setActor(clf);
  }

  /**
   * True when the classifier, its variables or the stratum variable's actor is missing. Otherwise
   * the classifier must use exactly one variable, named like the stratum variable. Example:
   * stratum region with a classifier on [region] gives true, and on [region, age] gives false.
   */
  private boolean consistent() {
    if (actor() != null && actor().variables() != null && StratumVariable.get().actor() != null) {
      return actor().variables().size() == 1 && StratumVariable.get().actor().nameString().equals(
              actor().variableNames().get(0));
    }
    return true;
  }

  private class CheckDesign implements UndoableCommand {

    @Override
    public void undo() {
      if (DomainDefinition.this.consistent() && !DomainDefinition.this.isEmpty()) {
      }
    }

    @Override
    public void execute() {
      if (DomainDefinition.this.consistent() || !StratumVariable.get().isEmpty() || !DomainDefinition.this.isEmpty()) {
      }
    }
  }

  @Override
  public synchronized GridBag gui() {
    // Built once and then reused; the builder packs the inherited grid before it is cached.
    if (grid == null) {
      new GuiBuilder().build(super.gui());
      grid = super.gui();
    }
    return grid;
  }

  private class GuiBuilder implements GridBuilder {

    @Override
    public void build(GridBag grid) {
      synchronized (DomainDefinition.this) {
      }
      grid.pack();
    }
  }

  public boolean isPlanned() {
    return planned.value();
  }

  public synchronized DomainList sampleDomains() {
    DatasetIF sampleData = sample.actor();
    DomainList sampleDomains;
    // Keyed by the sample data set but derived from cv(), which is itself cached by population
    // data set.
    if (sampleDomainMap.containsKey(sampleData)) {
      sampleDomains = sampleDomainMap.get(sampleData);
    } else {
      try {
        sampleDomains = new DomainList(cv()).forData(sample.actor());
        sampleDomainMap.put(sample.actor(), sampleDomains);
      } catch (DomException ex) {
        ErrorLogger.log("Domains " + actor().nameString() + " could not be defined in sample");
        // A failed remapping is logged and ends the operation instead of returning a partial list.
        throw new DontContinueException();
      }
    }
    // A null entry already in the cache also ends the operation.
    if (sampleDomains == null) {
      ErrorLogger.log("Domains not selected?");
      throw new DontContinueException();
    }
    return sampleDomains;
  }

  public synchronized DomainList populationDomains() {
    DatasetIF populationData = population.actor();
    DomainList popDomains;
    // Keyed by the population data set, yet built for primaryData(), which is the sample when the
    // population holds no real data.
    if (popDomainMap.containsKey(populationData)) {
      popDomains = popDomainMap.get(populationData);
    } else {
      try {
        popDomains = new DomainList(cv()).forData(primaryData());
        popDomainMap.put(populationData, popDomains);
      } catch (DomException ex) {
        ErrorLogger.log("Domains " + actor().nameString() + " could not be defined in population");
        throw new DontContinueException();
      }
    }
    if (popDomains == null) {
      ErrorLogger.log("Domains not selected?");
      throw new DontContinueException();
    }
    return popDomains;
  }

  public DatasetIF primaryData() {
    return population.actor().hasRealData() ? population.actor() : sample.actor();
  }

  private ClassVariable cv() {
    DatasetIF populationData = population.actor();
    ClassVariable cv;
    // Cached per population data set. When the population has real data, the classifier is
    // remapped to it. If the remapped classifier is invalid there, the role is emptied and the
    // current actor is used instead. Classes are then compressed by the primary data, and the
    // class variable is built over it.
    if (cvMap.containsKey(populationData)) {
      cv = cvMap.get(populationData);
    } else {
      Classifier domains = actor();
      if (domains == null) {
        ErrorLogger.log("Domains not defined?");
        throw new DontContinueException();
      }
      if (populationData.hasRealData()) {
        domains = domains.forData(populationData);
        if (!domains.isValidForData(populationData)) {
          ErrorLogger.log("Domains " + domains.nameString() + " cannot be defined in the population.  <br>Estimates are calculated for the whole population instead.");
          setEmpty();
          domains = actor();
        }
      }
      if (domains.classes().size() > 0) {
        domains.compressBy(primaryData());
      }
      cv = new ClassVariable(domains, primaryData());
      cvMap.put(population.actor(), cv);
    }
    return cv;
  }

  @Override
  public boolean accept(Classifier v) {
    // Narrows the inherited rule to the sample alone, so the population need not support the
    // classifier. A null sample role rejects everything.
    if (sample == null) {
      return false;
    }
    return v.isValidForData(sample.actor());
  }

  @Override
  public String requirements() {
    return "Valid classification in sample";
  }

  private class DomainListener implements RoleListener<Classifier> {

    @Override
    public void newActor(RoleIF<Classifier> role) {
      // Clearing all three caches makes the next call to cv(), sampleDomains or populationDomains
      // rebuild for the new classifier.
      cvMap.clear();
      popDomainMap.clear();
      sampleDomainMap.clear();
      if (!planned.value() && consistent()) {
      }
    }
  }

  @Override
  public void newActor(RoleIF<BaseVec> role) {
    if (!planned.value() && consistent() && !role.isEmpty()) {
    }
    new CheckDesign().execute();
  }
}

package talratia.mixed;

import components.buttons.ButtonAction;

import talratia.algorithms.EstimationAlgorithm;
import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.data.Variables;
import talratia.data.VariablesInData;
import talratia.data.role.CurrentData;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeEffects;
import talratia.mixed.roles.Area;
import talratia.mixed.roles.EffectDomainClassifier;
import talratia.mixed.roles.RandomIntercept;
import talratia.mixed.roles.TimeEffectVariable;
import talratia.mixed.roles.TimeVarying;
import talratia.models.EstimationMethodIF;
import talratia.output.DomDecimalFormat;
import talratia.parameters.Parameter;
import talratia.parameters.ParameterTable;
import talratia.parameters.Sigma2;
import talratia.regression.AuxiliaryVariable;
import talratia.roles.Role;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.Action;

import matrix.BaseVec;
import matrix.BlockColumnIndicatorMatrix;
import matrix.Indicator;
import matrix.Vec;

import util.collections.IdKey;
import util.collections.Keyed;
import util.command.Command;
import util.command.GuiTask;
import util.concurrent.Background;
import util.concurrent.Gate;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeAtOnce;
import util.gui.ComboBoxIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;
import util.lists.AliasedList;
import util.lists.DerivedList;
import util.lists.Finder;
import util.strings.ListSentence;

/**
 * models of random effects of the MixedModel <p>
 */
public class RandomPart implements Gui, Serializable, Keyed<IdKey> {
  private final MixedModel model;

  private final RandomIntercept intercept;
  private final Area area;
  private final TimeEffectVariable time;
  private final TimeVarying timeVarying;

  /**
   * action that opens the dialog to define models
   */
  private final AtomicReference<Action> modelAction;

  /**
   * random effects
   */
  private CopyOnWriteArrayList<RandomEffectVec> effects;

  /**
   * variance of random effects is phi*sigma2
   */
  @GuardedBy("this") private Sigma2 sigma2;

  /**
   * big T matrix
   */
  @GuardedBy("this") private Tmatrix t;

  @GuardedBy("this") private Tmatrix tphi;

  /**
   * big Z matrix to connect rep and unit vector
   */
  @GuardedBy("this") private BlockColumnIndicatorMatrix fullZ;

  /**
   * big Z matrix to connect rep and unit vector
   */
  @GuardedBy("this") private BlockColumnIndicatorMatrix z;

  private transient GridBag grid;

  private final transient Gate creatingEffects;

  /**
   * dialog to input the parameters of the models of random effects
   */
  private final transient AtomicReference<EffectModelDialog> effectDialog;

  private static final int ROWS = 8;

  /**
   * is this model using all effects (or just effects occurring in sample)
   */
  private final AtomicBoolean usingFullEffects = new AtomicBoolean(false);

  /**
   * identifier, renewed whenever the effects are created
   */
  @GuardedBy("this") private IdKey key;

  public static final long serialVersionUID = 190308L;

  public RandomPart(final MixedModel model, final AliasedList<Classifier> classifiers) {
    this.model = model;

    // possible effects
    effects = new CopyOnWriteArrayList<>();
    // The gate starts open; EffectCreator opens it while it creates effects and closes it when
    // done or when creation fails, and timeEffect waits on it, so callers block until effects
    // have been created.
    creatingEffects = Gate.createOpen();

    // A fresh key is created again on every createEffects, so the key identifies one set of
    // effects; holders of an old key can tell the effects were rebuilt.
    key = IdKey.create();

    Variables variables = new VariablesInData(ROWS, model.population());

    // The time role listens for a new actor and rebuilds the effects through EffectCreator, like
    // the classification roles below.
    time = new TimeEffectVariable(model.sample(), model.population(), variables.list());
    final TimeListener timeListener = new TimeListener();
    time.listeners().add(timeListener);

    intercept = new RandomIntercept(model.sample(), model.population(), classifiers);
    area = new Area(model.sample(), model.population(), classifiers);
    timeVarying = new TimeVarying(model.sample(), model.population(), classifiers);

    final ClassifierListener clListener = new ClassifierListener();

    // One listener serves all three classification roles; any new classifier in area, intercept or
    // time varying rebuilds every effect.
    for (Role<Classifier> role : classificationRoles()) {
      role.listeners().add(clListener);
    }

    modelAction = new AtomicReference<>();
    effectDialog = new AtomicReference<>();
  }

  /**
   * un-register listeners on GUI input so that we can make a copy of model
   */
  public void clearListeners() {
    // Clearing the listeners stops role changes from rebuilding the effects of this instance once
    // a copy is taken.
    time.listeners().clear();
    for (Role<Classifier> role : classificationRoles()) {
      role.listeners().clear();
    }
  }


  /**
   * help the garbage collection to clean this up
   */
  public void delete() {
    for (RandomEffectVec effect : effects) {
      effect.clear();
    }

    effects.clear();
    // After delete the effects list is null, so any later call that iterates effects fails; delete
    // must be the last use of this object.
    effects = null;

    synchronized (this) {
      tphi = null;
      fullZ = null;
      z = null;
      grid = null;
      key = null;
    }

  }

  @Override
  public synchronized GridBag gui() {
    if (grid == null) {
      grid = new GridFactory(new GuiBuilder()).create();
    }
    return grid;
  }

  /**
   * throw exception if there is a fixed and random effect generated by the same vector of indicators.
   *
   * @param sample sample data
   * @throws talratia.exception.DontContinueException
   */
  private void checkFixedAndRandomNotSimultaneously(DatasetIF sample) throws DontContinueException {
    // the variables of the fixed part as vectors
    final List<Vec> vars = new ArrayList<>();

    for (AuxiliaryVariable x : model.x().variables()) {
      BaseVec var = sample.variable(x.nameString());
      Vec v = var.toVec();
      v.setName(var.nameString());
      vars.add(v);
    }

    // add indicators generated by possible classifiers, which are represented as Vectors
    for (EffectDomainClassifier classifier : classificationRoles()) {

      // A classifier with one class or none defines no random effect, so it is skipped here just
      // as in createEffects.
      if (classifier.actor() != null && classifier.actor().classes().size() > 1) {
        Set<Vec> vecs = new HashSet<>();
        for (ClassDef cls : classifier.actor().classes()) {
          // Each class becomes a 0/1 vector over the sample rows, comparable with a fixed variable
          // by contents.
          vecs.add(new Indicator(cls.observationsInData(sample), sample.dim()).toVec());
        }

        for (Vec var : vars) {
          for (Vec vec : vecs) {
            // Only an exact match with one class indicator is rejected; a fixed variable covering
            // several classes never equals a single indicator.
            if (var.equalContents(vec)) {
                    /*
                     * only complain if indicators exactly the same, otherwise it is customized selection of indicators
                     * e.g. only some counties from state, or only one state, or a couple of states
                     */
              ErrorLogger.log(
                      "Do not include fixed indicators such as " + var.nameString() +
                              " when a random effect is defined by classification " + classifier.actor().nameString());
              // The gate is closed before throwing so threads waiting in timeEffect are released
              // even when creation fails.
              creatingEffects.close();
              throw new DontContinueException();
            }
          }
        }
      }
    }

  }

  /**
   * definining area effects and random intercepts at the same time is a mistake: area effects already generated the intercept value
   * as one of the effects
   *
   * @throws DontContinueException
   */
  private void checkInterceptNotTwice() throws DontContinueException {
    // Both roles non-empty is rejected, since the area effects already contain the intercept as
    // one of their effects.
    if (!area.isEmpty() && !intercept.isEmpty()) {
      ErrorLogger.get().log(Level.WARNING, "Do not specify area effects and random intercepts simultaneously");
      creatingEffects.close();
      throw new DontContinueException();
    }
  }

  private void checkSameClassifierNotTwice() throws DontContinueException {
    Set<Classifier> set = new HashSet<>();

    for (EffectDomainClassifier classifier : classificationRoles()) {
      if (classifier.actor() != null && classifier.actor().classes().size() > 1) {
        // The same classifier in two roles would give two identical blocks of Z, so the second
        // occurrence aborts creation.
        if (set.contains(classifier.actor())) {
          ErrorLogger.get().log(Level.WARNING, "Same classifier in two effects");
          creatingEffects.close();
          throw new DontContinueException();
        }

        set.add(classifier.actor());
      }
    }


  }

  private void checkTimeNotTwice() throws DontContinueException {
    // Time effects and time varying effects may not both be selected; createEffects adds time
    // effects only when time varying is empty.
    if (!time.isEmpty() && !timeVarying.isEmpty()) {
      ErrorLogger.log("Do not specify time effects and time varying effects simultaneously");
      creatingEffects.close();
      throw new DontContinueException();
    }
  }

  /**
   * builds on the grid to implement the Random part gui, primarily selecting variables to generate RandomEffectVecs and open dialog
   * for parameters of random effects
   */
  private class GuiBuilder implements GridBuilder {
    public void build(final GridBag grid) {
      int col = 0;

      grid.addNextRow(time.gui(), col);
      grid.addNextRow(intercept.gui(), col);
      grid.addNextRow(area.gui(), col);
      grid.addNextRow(timeVarying.gui(), col);

      modelAction.set(new ButtonAction("Models of Effects...", "Define models of random effects",

              new GuiTask(new OpenEffectDialog())));
      // The button stays disabled until EffectCreator finds at least one effect.
      modelAction.get().setEnabled(false);
      // The button goes in column 1 while the role widgets use column 0.
      grid.addNextRow(modelAction.get(), 1);
    }


  }

  public void disableGui() {
    modelAction.get().setEnabled(false);
    gui().setEnabled(false);
  }

  public void enableGui() {
    gui().setEnabled(true);
    // The grid gives the button its rendered state, disabled when it was added, so the action
    // enables the button after the grid has done so.
    Background.invokeLater(new Runnable() {
      public void run() {
        modelAction.get().setEnabled(true);
      }
    });
  }

  public void addToTable(final ParameterTable table) {
    final List<Parameter> components = new ArrayList<>();

    // An empty effects list aborts here, before sigma2 is added to the table.
    if (effects.isEmpty()) {
      ErrorLogger.log("No random effects?");
      throw new DontContinueException();

    } else {
      for (RandomEffectVec eff : effects) {
        components.addAll(eff.parameters());
      }
    }

    synchronized (this) {
      components.add(sigma2);
    }

    for (Parameter parameter : components) {
      // Null parameters, such as sigma2 before algorithm() creates it, and parameters with a zero
      // range are left out of the table.
      if (parameter != null && !parameter.hasZeroRange()) table.addParameter(parameter);
    }

  }

  public String name() {
    return "Random Part";
  }

  public Gate creatingEffects() {
    return creatingEffects;
  }

  /**
   * redefine effects when insert time of measurement
   */
  private class TimeListener implements RoleListener<BaseVec>, Serializable {
    public static final long serialVersionUID = 190308L;

    public void newActor(final RoleIF<BaseVec> role) {
      new EffectCreator().change();
    }
  }


  private class ClassifierListener implements RoleListener<Classifier>, Serializable {
    public static final long serialVersionUID = 190308L;

    public void newActor(final RoleIF<Classifier> role) {
      new EffectCreator().change();
    }

  }

  /**
   * creates the effects of random part
   */
  private class EffectCreator implements Serializable {
    public static final long serialVersionUID = 190308L;

    public void change() {
      // Effects are created on the calling thread; only the button update goes to the background
      // task, which then waits for the GUI thread. The gate is open while the effects are created
      // and closed also when creation fails.
      creatingEffects.open();
      try {
        createEffects();
      } finally {
        creatingEffects.close();
      }
      Background.submit("RandomPart. effectcreator", new Creator());
    }

    private class Creator implements Callable<Boolean>, Serializable {
      public static final long serialVersionUID = 190308L;

      public Boolean call() {

        Background.invokeAndWait(new Runnable() {
          public void run() {
            // The button is enabled only when at least one effect was created, e.g. disabled after
            // an aborted creation left the list empty.
            modelAction.get().setEnabled(effects.size() > 0);

          }
        });
        return true;
      }

    }
  }

  public final void selectArea(final String name) {
    // The role listener rebuilds the effects, as for the other select methods.
    area.gui().get(ComboBoxIF.class).selectByName(name);
  }

  public final void selectTime(final String name) {
    time.gui().get(ComboBoxIF.class).selectByName(name);
  }

  public final void selectTimeVarying(final String name) {
    timeVarying.gui().get(ComboBoxIF.class).selectByName(name);
  }

  public final void selectRandomIntercept(final String name) {
    intercept.gui().get(ComboBoxIF.class).selectByName(name);
  }

  /**
   * selects the classifier of the random intercept
   *
   * @param clf
   */
  public final void selectRandomIntercept(Classifier clf) {
    intercept.setActor(clf);

  }

  /**
   * the roles defining the classifications whose classes may determine random effects
   */
  public final List<EffectDomainClassifier> classificationRoles() {
    // The order area, intercept, time varying fixes the order in which classifier effects are
    // added after a time effect.
    return Arrays.asList(area, intercept, timeVarying);
  }

  /**
   * waits until the effects are created, then finds the time effect component
   *
   * @return
   */
  public RandomEffectVec timeEffect() {
    // This blocks until effect creation has closed the gate, whether it succeeded or failed.
    creatingEffects.waitToClose();
    return new Finder<>(effects).findInstance(TimeEffects.class);
  }

  public void initAlgorithm(final EstimationMethodIF method, final Vec weights) {
    // sigma2 is null until algorithm() has been called once.
    if (sigma2() != null) {
      sigma2().initializeForAlgorithm();
    }

    for (RandomEffectVec effect : effects) {
      effect.initializeForAlgorithm();
    }


    // The size check comes after initialization, so with no effects the loop above does nothing
    // and this throws.
    if (effects.size() == 0) {
      ErrorLogger.get().log(Level.WARNING, "No effects selected");
      throw new DontContinueException();
    }

    for (RandomEffectVec effect : effects) {
      if (effect.valid()) {
        // use the effects occurring in sample
        effect.useSampleEffects();

      } else {
        ErrorLogger.log("Invalid effects: " + effect.nameString());
        throw new DontContinueException();
      }
    }

    // A new fit works on the sample effects again, also after calculateFinalEstimates of an
    // earlier fit.
    usingFullEffects.set(false);
    synchronized (this) {
      // Z is built from the sample effects chosen above; fullZ holds all population classes and
      // replaces z in calculateFinalEstimates.
      z = new Zmatrix(effects);
      fullZ = new ZmatrixFull(effects);
    }

    // createT must run before createTphi, because for REML and REMLW Tphi is built from the
    // current t.
    createT(method, weights);
    // The first beta is solved with the T of the starting phi, as the effects are, so that the
    // first sigma2 (y'e) cannot turn negative.
    t().update();
    createTphi(method, weights);
  }

  /**
   * is the state of things valid?
   *
   * @return
   */
  public boolean valid() {
    boolean valid = true;
    for (RandomEffectVec effect : effects) {
      valid &= effect.valid();
    }
    return valid;
  }

  private synchronized void createT(final EstimationMethodIF method, final Vec weights) {
    t = new Tmatrix(this, randomEffects(), method, weights);
  }

  private synchronized void createTphi(final EstimationMethodIF method, final Vec weights) {
    if (method instanceof REML || method instanceof REMLW) {
      tphi = new Tphi(t, this, randomEffects(), model.x().matrix(), method, weights);
    } else {
      // For other methods tphi is the same object as t, which algorithm() tests by identity.
      tphi = t;
    }
  }

  /**
   * @return the algorithm estimating sigma2 and the random effects and updating the T matrices
   */
  public EstimationAlgorithm algorithm() {

    final EstimationAlgorithm algorithm = new EstimationAlgorithm(name(), 0, 1.0);

    synchronized (this) {
      // Every call makes a new sigma2, so earlier algorithms keep their own sigma2 while sigma2()
      // returns the newest.
      sigma2 = new Sigma2(model, model.residual());
      algorithm.add(sigma2);
    }

    synchronized (this) {
      // When tphi is t it is updated only once, by the addForUpdates(t) below.
      if (tphi != t) {
        algorithm.addForUpdates(tphi);
      }
    }

    for (RandomEffectVec effect : effects) {
      algorithm.add(effect.algorithm());
    }

    synchronized (this) {
      // t is added after the effect algorithms so it is recomputed with the updated phi values.
      algorithm.addForUpdates(t);
    }

    return algorithm;
  }

  public synchronized Tmatrix t() {
    return t;
  }

  public synchronized Tmatrix tphi() {
    return tphi;
  }

  public synchronized Sigma2 sigma2() {
    return sigma2;
  }

  public boolean isUsingFullEffects() {
    return usingFullEffects.get();
  }

  /**
   * stores the sample estimates and, when the population has more effects than the sample, replaces the sample Z with the
   * full Z and recalculates the T matrices, the residual and the effects
   */
  public void calculateFinalEstimates() {

    // The flag is set before the T matrices are rebuilt, so new Tmatrix objects read the full Z
    // through isUsingFullEffects.
    usingFullEffects.set(true);

    for (RandomEffectVec effect : effects) {
      // Sample estimates are stored before switching to full effects, which would otherwise
      // replace them.
      effect.storeSampleEstimates();
    }

    // When every population class appears in the sample, Z already has all columns and nothing is
    // recalculated.
    if (z().cols() < zfull().cols()) {
      synchronized (this) {
        z = fullZ;
        for (RandomEffectVec effect : effects) {
          effect.useFullEffects();
        }
        createT(model.method(), model.weightVec());
        createTphi(model.method(), model.weightVec());
      }

      // The residual is recalculated after the new T, then the effects are updated from that
      // residual.
      model.fixedPart().residual().calculate();

      for (RandomEffectVec effect : effects) {
        effect.update();
      }
      tphi().update();
    }
  }

  /**
   * @return the Z matrix linking observations to effects; after the final estimates it is the full Z
   */
  public synchronized BlockColumnIndicatorMatrix z() {
    return z;
  }

  /**
   * all effects generated by a classification (state, region, gender, schoolclass) in the population, including those (classes)
   * that do not have any record of observations in the data
   *
   * @return
   */
  public synchronized BlockColumnIndicatorMatrix zfull() {
    return fullZ;
  }

  /**
   * @return the Zu vector, product of Z and the vector of random effects
   */
  public Vec zu() {
    // values of all effects, one per column of Z
    final List<Double> effects = new DerivedList<>(allEffects(), Double.class).by("value");
    // Z has one column per effect component, in the order of allEffects, so the product has one
    // row per observation and column 0 is Zu.
    return z().prod(new Vec(effects)).col(0);
  }

  /**
   * @return the list of random effects
   */
  public List<RandomEffectVec> randomEffects() {
    return Collections.unmodifiableList(effects);
  }

  public List<RandomEffect> allEffects() {
    final List<RandomEffect> all = new ArrayList<>();
    // Components are concatenated effect by effect, matching the column blocks of Z.
    for (RandomEffectVec effects : randomEffects()) {
      all.addAll(effects.components());
    }

    return all;
  }

  public EstimationAlgorithm effectAlgorithm() {
    EstimationAlgorithm algorithm = new EstimationAlgorithm(name() + " Effects", 0, 1.0);

    for (RandomEffectVec effect : effects) {
      algorithm.addForUpdates(effect);
    }

    return algorithm;
  }

  /**
   * create RandomEffect objects from fields of indicator classifiers and time. Each classifier generates an effect whose domain class is determined by its choice of classifier.
   */
  private void createEffects() {

    final DatasetIF sample = CurrentData.sample().actor();

    checkFixedAndRandomNotSimultaneously(sample);
    checkTimeNotTwice();
    checkInterceptNotTwice();

    // The effects are cleared only after the first three checks pass; a failing check leaves the
    // previous effects in place.
    effects.clear();

    synchronized (this) {
      key = IdKey.create();
    }

    // This check runs after clearing, so a duplicate classifier leaves the effects list empty.
    checkSameClassifierNotTwice();

    if (!time.isEmpty() && timeVarying.isEmpty()) {
      effects.add(time.effects(model));
    }
    for (EffectDomainClassifier classifier : classificationRoles()) {
      // A classifier needs at least two classes to define an effect; a null classes list counts as
      // none.
      if (classifier.actor() != null && classifier.actor().classes() != null && classifier.actor().classes().size() > 1) {
        effects.add(classifier.effects(model));
      }
    }

    // The dialog is rebuilt for every new set of effects and is shared by OpenEffectDialog.
    effectDialog.set(new EffectModelDialog(model, effects));
    creatingEffects.close();
  }

  public int indexOfEffect(final RandomEffectVec randomEffectVec) {
    return effects.indexOf(randomEffectVec);
  }

  public EffectModelDialog effectModelDialog() {
    return effectDialog.get();
  }


  /**
   * @return HTML equation of the random effects of this model and the variances of the effects and the residual
   */
  public HtmlCode equation() {
    final DomDecimalFormat formatter = DomDecimalFormat.format(3);

    // Names cover at most three effects, one time effect and three classifier effects being
    // possible; a fourth index would throw.
    List<String> names = Arrays.asList("u", "v", "w");
    List<String> indexNames = Arrays.asList("i", "j", "h");

    ListSentence<RandomEffectVec> sum = null;

    ListSentence<RandomEffectVec> distributions = null;

    sum = new ListSentence<RandomEffectVec>(effects) {
      @Override
      protected String format(RandomEffectVec effect) {


        int ind = effects.indexOf(effect);
        StringBuilder elem = new StringBuilder();
        elem.append(names.get(ind));
        elem.append("(").append(effect.classifierName()).append(")");

        return elem.toString();
      }
    };

    distributions = new ListSentence<RandomEffectVec>(effects) {
      @Override
      protected String format(RandomEffectVec effect) {

        int ind = effects.indexOf(effect);
        StringBuilder elem = new StringBuilder();
        elem.append("Var(");
        elem.append(names.get(ind));
        elem.append("(");
        elem.append(indexNames.get(ind));
        elem.append("))=");

        // Each effect variance is phi times sigma2, e.g. phi 0.5 and sigma2 2.0 give 1.0; sigma2
        // must already exist.
        elem.append(new NormalDistribution(0, effect.phi().value().doubleValue() * sigma2().value().doubleValue()).var(formatter));
        return elem.toString();
      }
    };

    HtmlCode code = new HtmlCode();

    code.text(sum.comma(" + ").toString()).text("+ ").epsilon();
    code.br().text(distributions.comma("; ").toString()).text("; ");
    code.text("Var(").epsilon().text(")=");
    code.text(new NormalDistribution(0, sigma2().value().doubleValue()).var(formatter));

    return code;
  }

  public synchronized IdKey key() {
    return key;
  }

  public Runnable finalTask() {
    return new FinalTask();
  }

  /**
   * run updates that should only be run after estimation process is complete
   */
  private class FinalTask implements Runnable, Serializable {
    public static final long serialVersionUID = 190308L;

    public void run() {
      calculateFinalEstimates();
    }
  }

  /**
   * @return Html list of the descriptions of random effects
   */
  public HtmlCode modelDescription() {
    final HtmlCode code = new HtmlCode();
    for (RandomEffectVec effect : effects) {
      code.append(effect.description()).br();
    }
    return code;
  }

  public void became_obsolete() {
  }

  private class OpenEffectDialog implements Command {

    @ToInvokeAtOnce
    public void execute() {
      // The dialog exists only after effects were created; the button is disabled until then.
      effectDialog.get().show();
    }
  }
}

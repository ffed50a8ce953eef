/*
 * Models the response's mean as a linear combination of auxiliary variables, estimated by an
 * EstimationAlgorithm that updates beta, the residual and sigma2 in that order. A WeightUse
 * chooses whether the sample weight enters the fit, and method() returns its choice. Most
 * constructors register listeners on the sample weight and on the population cell sizes, so that a
 * change to either refits the model when it matters; copies and models rebuilt from a snapshot go
 * without these listeners. SST, R² and standard errors are derived on demand from the current fit,
 * and Results freezes a fitted model's values for later domain estimation.
 */
package talratia.regression;

import talratia.Main;
import talratia.algorithms.EstimationAlgorithm;
import talratia.classes.ClassDef;
import talratia.classes.ValidClass;
import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.domain.DomainVecSums;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.models.EstimationMethodIF;
import talratia.models.ModelContext;
import talratia.models.ModelIF;
import talratia.models.ModelListener;
import talratia.output.DomDecimalFormat;
import talratia.output.Formatter;
import talratia.parameters.Beta;
import talratia.parameters.BetaParameter;
import talratia.parameters.ParameterIF;
import talratia.parameters.Sigma2;
import talratia.regression.modelgroups.ExtendedLinearRegression;
import talratia.regression.modelgroups.ModelGroup;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.BaseVec;
import matrix.DiagonalMatrix;
import matrix.IdMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.Immutable;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.html.HtmlCode;
import util.listeners.ListenerSet;
import util.name.MutableName;
import util.name.NameList;
import util.patterns.HolderProxy;

/**
 * A linear fixed effects regression model for the mean of the response variable.
 */
public class LinearRegression extends Regression  implements Serializable, LinearRegressionIF {

    /**
     * Residual variance parameter, built from this model's own residual; the estimation algorithm
     * updates it after beta and the residual.
     */
    @N0 final private Sigma2 sigma2;
    /**
     * Decides whether the weight is used; method(), copies and listener conditions all go through
     * it.
     */
    @N0 final private WeightUse methodChoice;
    /**
     * Sample weight role that the weight listener is registered on; copies take it from the base
     * model's sample.
     */
    @N0 private final WeightIF weight;
    
    private final Invariance invariance;
    /**
     * Null for models made with createListeners false and for copies, which therefore never refit
     * on weight changes by themselves.
     */
    private final WeightListener wListener;
    /**
     * Same as the weight listener but registered on the population cell sizes; null in the same
     * cases.
     */
    private final FrequencyListener frListener;
    
    static public final long serialVersionUID = 190308; 

    /** Create the regression model for the current sample; the weight use decides
     * whether the weight {@code w} is used for estimation.
     * @param w the weight */
    protected LinearRegression(WeightIF w) {
        super(CurrentData.sample().response());
        // The WeightUse is built before sigma2 is assigned; weightUseChanged skips the refit while
        // sigma2 is still null.
        methodChoice = new WeightUse(this,w,crossProducts());
        weight = w;
        wListener = new WeightListener();
        weight.listeners().add(wListener);
        frListener = new FrequencyListener();
        this.population().cellSize().listeners().add(frListener);
        // Created after the listeners, so a listener callback before this point finds sigma2 null.
        this.sigma2 = new Sigma2(this,this.residual());
        // Created last, once every field has its value.
        invariance = new Invariance(LinearRegression.class,this);
    }
    
    /**
     * Factory for the interactive subclass, built with the given weight.
     */
    public static InteractiveLinearRegression createWithGui(WeightIF w) {
        return new InteractiveLinearRegression(w);
    }
 
    
    /** Create the regression model with given independent variables.
     * @param x the independent variables
     * @param methodType the estimation method
     */
    public LinearRegression(List<AuxiliaryVariable> x, Class<? extends EstimationMethodIF> methodType ) {
        super(x);
        // Takes the weight of the current sample, not of a sample passed in, and does not set the
        // potential variables.
        weight = CurrentData.sample().weight();
        wListener = new WeightListener();
        weight.listeners().add(wListener);
        frListener = new FrequencyListener();
        this.population().cellSize().listeners().add(frListener);
        methodChoice = new WeightUse(this,weight,methodType,crossProducts());
        sigma2 = new Sigma2(this,this.residual());
        invariance = new Invariance(LinearRegression.class,this);
    }
    
    
    public LinearRegression(ResponseIF response, SampleIF sample, PopulationIF population,  List<AuxiliaryVariable> x, Class<? extends EstimationMethodIF> methodType ) {
        // Delegates with listeners enabled.
        this(response,sample,population,x,methodType,true);
    }
    
    public LinearRegression(ResponseIF response, SampleIF sample, PopulationIF population,  List<AuxiliaryVariable> x, Class<? extends EstimationMethodIF> methodType, boolean createListeners ) {
        super(response, population,x);
        weight = sample.weight();
        // Without listeners, the WeightUse is made fixed instead, so neither weight nor cell size
        // changes trigger a refit.
        if (createListeners) {
            wListener = new WeightListener();
            weight.listeners().add(wListener);
            frListener = new FrequencyListener();
            this.population().cellSize().listeners().add(frListener);
            methodChoice = new WeightUse(this,weight,methodType,crossProducts());
        } else {
            wListener = null;
            frListener = null;
            methodChoice = WeightUse.createFixed(this,weight,methodType,crossProducts());
        }
        sigma2 = new Sigma2(this,this.residual());
        // Only this constructor, and those delegating to it, seed the potential variables with the
        // initial x list.
        setPotential(x);
        invariance = new Invariance(LinearRegression.class,this);
    }
    
    public LinearRegression(SampleIF sample, PopulationIF population, List<AuxiliaryVariable> x, Class<? extends EstimationMethodIF> methodType) {
        this(sample.response(),sample,population,x,methodType);
    }
    
    public LinearRegression(SampleIF sample, PopulationIF population, List<AuxiliaryVariable> x, Class<? extends EstimationMethodIF> methodType, boolean useListeners) {
        this(sample.response(),sample,population,x,methodType,useListeners);
    }
    
    // copy constructor
    public LinearRegression(LinearRegression base, List<AuxiliaryVariable> x) {
        super(base,x);
        // Shares the base model's sample weight; the copied WeightUse is checked to agree with the
        // base on weight use.
        weight = base.sample().weight();
        this.sigma2 = new Sigma2(this,this.residual());
        methodChoice = base.weightUse().copy(this);
        PostCondition.check(base.methodChoice.usesWeights() == this.methodChoice.usesWeights(), "weight use copy");
        wListener = null;
        frListener = null;
        invariance = new Invariance(LinearRegression.class,this);
    }
    
        public LinearRegression(RegressionResultsIF results) {
            // Chooses WLS when the snapshot's method used weights and OLS otherwise, then detaches
            // the listeners the delegated constructor registered.
            this(results.y(),results.context().sample(),results.context().population(),results.xVariables(), results.methodUsesWeights()? WLS.class: OLS.class);
        clearListeners();
    }        
    
    
    /** Create an OLS regression model with given independent variables.
     *
     * @param x the independent variables
     */
    public LinearRegression(List<AuxiliaryVariable> x ){
        // An OLS fit on the current sample and population.
        this(CurrentData.sample(),CurrentData.population(),x,OLS.class);
    }
    
    public static LinearRegression createWithoutListeners(SampleIF sample, PopulationIF population, List<AuxiliaryVariable> x, Class<? extends EstimationMethodIF> methodType) {
        // Unlike createListeners false, the WeightUse here is an ordinary one that clearListeners
        // then makes obsolete.
        LinearRegression reg = new LinearRegression(sample,population,x,methodType);
        reg.clearListeners();
        return reg;
    }
    
    /**
     * Removes this model's own listeners, and those of its weight use, from the weight and the
     * population cell sizes; listeners of other models sharing these roles stay.
     */
    public final void clearListeners() {
        this.weight.listeners().remove(wListener);
        this.population().cellSize().listeners().remove(frListener);
        // Also detaches the weight use, so it no longer reacts to changes either.
        this.methodChoice.became_obsolete();
    }
    
    
    @Override
    public void delete() {
        // Releases the weight use and the weight listener before the superclass deletes the rest.
        this.methodChoice.delete();
        this.weight.listeners().remove(wListener);
        super.delete();
    }
    
    public WeightUse weightUse() {
        return this.methodChoice;
    }
    
    
    public Vec weightVec() {
       return this.weight.asVec();
    }
    
    @Override
    public LinearRegression copy() {
        // Beta and residual values are copied, so the copy shows the same fit without being
        // estimated again.
        LinearRegression copy = copy(xVariables());
        copy.beta().set(beta().value());
        copy.residual().set(residual().value());
        return copy;
    }
    
    @Override
    public LinearRegression copy(List<AuxiliaryVariable> x) {
        return new LinearRegression(this,x);
    }
    
    @Override
    protected EstimationAlgorithm createAlgorithm(){
        // Beta comes first, then the residual built from it, then sigma2 built from the residual.
        EstimationAlgorithm algorithm = new EstimationAlgorithm("Regression",0,1.0);
        algorithm.add(this.beta());
        algorithm.add(this.residual());
        // Only the residual is marked so that its change is ignored.
        this.residual().change().ignore();
        algorithm.add(this.sigma2);
        return algorithm;
    }
    
    @Override
    public EstimationMethodIF method(){
            return methodChoice.method();
    }

    
    
    /** Is {@code this} model a subset of {@code another}.
     * @param another the model to compare with
     * @return true if both are linear regressions of the same response and
     * {@code another} contains all x variables of {@code this}
     */
    @Override
    public boolean isSubset(ModelIF another) {
        // Any LinearRegression instance qualifies, including subclasses, provided it has the same
        // response.
        boolean isSub = LinearRegression.class.isInstance(another);
        isSub &= this.y().equals(another.y());
        // With no x variables, only the type and the response are compared. Example: x {a} against
        // {a, b} is a subset, while {a, c} against {a, b} is not.
        if (this.xVariables().size() > 0) {
            List<String> anotherNames = new NameList<>(another.x().xVariables());
            isSub &= anotherNames.containsAll(this.x().names());
        }
        return isSub;
    }
    
    @Override
    public boolean equals(Object arg) {
        boolean equals = (this == arg);
        if (!equals) {
            // Exact class match, so a subclass never equals a plain LinearRegression; the x lists
            // are compared in order.
            if ((arg!= null)  && (arg.getClass() == this.getClass())) {
                LinearRegression argv = (LinearRegression) arg;
                equals = true;
                equals &= this.y().equals(argv.y());
                equals &= this.xVariables().equals(argv.xVariables());
            } else {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, since equal models always return the same
        // value.
        return 0;
    }

    /**
     *
     * @param var the variable to drop
     * @return a copy without the variable
     */
    @Override
    public LinearRegression dropped(AuxiliaryVariable var) {
        List<AuxiliaryVariable> newVars = new ArrayList<>(xVariables());
        // The variable is removed only when its name is among the current x names; removal itself
        // uses the list's equality.
        if (x().names().contains(var.nameString())) {
            newVars.remove(var);
        }
        LinearRegression dropped = copy(newVars);
        // Dropping a constant variable also removes the constant from the copy's x.
        if (var.isConstant()) dropped.x().removeConstant();
        return dropped;
    }


    @Override
    public LinearRegression added(AuxiliaryVariable var) {
        List<AuxiliaryVariable> newVars = new ArrayList<>(xVariables());
        // Adding is skipped when a variable of that name is already present, so no name appears
        // twice.
        if (!x().names().contains(var.nameString())) {
            newVars.add(var);
        }
        return copy(newVars);
    }

    @Override
    public Sigma2 sigma2() {return sigma2;}

    @Override
    public Vec fit(Beta beta) {
        PreCondition.checkR(beta != null, "null arg");
        // The fitted vector has the sample's dimension, and every x variable must have that
        // dimension, otherwise an InternalException is thrown.
        int dim = sample().actor().dim();
        double[] sum = new double[dim];
        for(AuxiliaryVariable xvar : this.xVariables()) {
            if (xvar.dim() != dim) {
                throw new InternalException("dim: " + xvar.dim());
            }
        }
        for (AuxiliaryVariable xvar : this.xVariables()) {
            // Every x variable needs a beta element; its coefficient is accumulated into sum
            // through the variable's incrementArrayByProduct.
            PreCondition.checkR(beta.elem(xvar) != null, "null beta for " +xvar.nameString());
            double betaElem = beta.elem(xvar).value();
            xvar.incrementArrayByProduct(sum,betaElem);
        }
        return Vec.create(sum);
    }
 
    /**
     * The 'expectation' of y for specific values of x.
     * @param beta The coefficients to be used
     * @param x the values of x
     * @return the expectation of y
     */
    @Override
    public double fitAt(Vec beta, Vec x) {
        // Sums the coefficients weighted by the given x values.
        return beta.weightedBy(x).sum();
    }
    
    /** The error covariance: sigma2 times the identity matrix.
     * @return the default covariance
     */
    public Matrix cov() {
        // Dimension falls back to 1 when the response has no actor.
        return new IdMatrix(this.y().actor() == null ? 1 : this.y().actor().dim()).prod(this.sigma2.value().doubleValue());
    }

    
    /** Return the residual sum of squares.
     * @return the SSE
     */
    @Override
    public SSE sse() {
        return new SSE(this);
    }
    
    /** Return the total sum of squares.*/
    public double sst() {
        // A copy with an empty x list is fitted, and its SSE is taken as the total sum of squares.
        LinearRegression interceptModel = new LinearRegression(this,new ArrayList<AuxiliaryVariable>());
        try {
            interceptModel.calculateFitWithoutReports();
        } catch (Exception ex) {
            // A failed fit is logged and turned into DontContinueException, which also propagates
            // out of r2Calculated.
            ErrorLogger.log("SST not calculated", ex);
            throw new DontContinueException();
        }
        double sst = interceptModel.sse().value();
        // The temporary model is made obsolete after use, which removes its listeners everywhere.
        interceptModel.became_obsolete();
        return sst;
    }
    

    @Override
    public double r2Calculated() {
        // An invalid model reports 0. Example: SSE 20 and SST 80 give 1 - 20/80 = 0.75.
        double r2 = 0.0;
        if (this.isValid()) {
            r2 = 1.0 - this.sse().value()/this.sst();
        }
        return r2;
    }
    
    
    public void updateX(List<AuxiliaryVariable> xlist) {
        // Replaces the x variables and refits at once.
        this.x().set(xlist);
        this.calculateFit();
    }
    
    @Override
    public HtmlCode equation() {
        return equationString("", this.beta());
    }
    
    
    public HtmlCode equationWithIndex(Beta beta) {
        return equationString("k", beta);
    }
    
    public Double std_err(BetaParameter elem) {
        double std = Double.NaN;
        try {
            List<String> varNames = new NameList<>(this.x().variables());
            // Position of the parameter's x name among the x variables; -1 when absent, which
            // leaves the result NaN.
            int index = varNames.indexOf(elem.x());
            Matrix xs = this.x().matrix();
            Matrix cov_beta = null;
            // Weighted methods use (X'WX)^-1 * sigma2 with W the diagonal weight matrix, and
            // unweighted ones use (X'X)^-1 * sigma2; the standard error is the root of the
            // diagonal entry. Example: entry 0.04 gives 0.2.
            if (this.method().usesWeights()) {
                cov_beta = xs.t().prod(new DiagonalMatrix(this.weightVec())).prod(xs).inv().prod(this.sigma2().value().doubleValue());
            } else {
                cov_beta = xs.t().prod(xs).inv().prod(this.sigma2().value().doubleValue());
            }
            if (index >= 0) {
                std = Math.sqrt(cov_beta.elem(index, index));
            }
        } catch (SingularException ex) {
            Logger.getLogger(LinearRegression.class.getName()).log(Level.SEVERE, null, ex);
        }
        return std;
    }
    
    private HtmlCode equationString(String index, Beta betaVec) {
      DomDecimalFormat format = DomDecimalFormat.format(3);
      // Falls back to the label "y" when the response has no actor.
      HtmlCode code = this.y().actor() == null ? new HtmlCode().text("y") : this.y().actor().name().toCode();
      if (index.length() > 0) {
          code.sub(index);
      }
      code.text(" = ");
      List<ParameterIF> betas =new ArrayList<>();
      // Each auxiliary variable is expanded into its components, one coefficient per component.
      for (AuxiliaryVariable aux: this.xVariables()) {
          for (AuxiliaryVariable x: aux.components()) {
              betas.add(betaVec.elem(x));
          }
      }
      String plus = " + ";
      String minus = " - ";
      boolean first = true;
      for (ParameterIF beta: betas) {
          // Components without a coefficient are skipped; the separator before each later term is
          // chosen by the sign of its value, and the first term gets none.
          if (beta == null) continue;
          if (first) first = false;
          else code.text(beta.value().doubleValue() >= 0 ? plus : minus);
          code.append(beta.componentFormatted(format,index));
      }
      return code;
    }
    
    @Override
    public void checkSingularity() {
    }
    
    @Override
    public void startUpdate() {
    }
    
    @Override
    public void endUpdate() {
    }
    
    /**
     * For use as an entry or exit dummy in a missing value model.
     * The residual variance is set to zero, and thus the standard errors are also zero.
     */
    @Override
    protected void treatAsIndicatorModel() {
        super.treatAsIndicatorModel();
        // Set after the superclass call, so the residual variance ends at zero.
        this.sigma2.set(0.0);
    }
    
    public HtmlCode description()  {
        HtmlCode code = new HtmlCode();
        code.bold("Linear fixed effects regression model ");
        code.bold(this.name().toCode()).br();
        code.append(this.equation());
        code.text(" + ");
        code.append(errorEquation());
        code.br().text("Fitted by ").text(this.method().toString()).text(". ");
        code.linebreak(65,Main.frame());
        return code;
    }
    
    
    
    public HtmlCode tableDescription()  {
        HtmlCode code = new HtmlCode();
        code.append(this.description());
        Formatter formatter = new Formatter(DomDecimalFormat.format(3),false);
        // R² is shown whether or not the model is valid; the F test is added only for a valid
        // model that has one.
        code.br().text("R").sup("2").text("=").text(formatter.format(Double.valueOf(this.r2())));
        if (this.isValid()) {
            if (this.fAll() != null) {
                code.br().append(this.fAll().code());
            }
        }
        return code;
    }
    
    private HtmlCode errorEquation() {
      HtmlCode code = new HtmlCode();
      DomDecimalFormat format = DomDecimalFormat.format(3);
      String sigma2 = format.formatToString(this.sigma2().value());
      code.epsilon().text("; ").sigma().sup("2").text("=").text(sigma2);
      return code;
    }
    
    
    public HtmlCode equation(Beta beta) {
        return equationString("",beta);
    }
    
    public void weightUseChanged() {
        // sigma2 is null only while a constructor has not yet assigned it, so no refit is
        // attempted then.
        if (this.sigma2 != null) {
            this.calculateFit();
        }
        ((ModelListener) this.listeners()).weightsChanged(this);
    }

    /** All models are tested.
     * @return always true */
    @Override
    public boolean updateT() {
        return true;
    }
    
    private class WeightListener implements RoleListener<BaseVec> {
        @Override
        public void newActor(RoleIF<BaseVec> role) {
            // Refits when the weight role was emptied, or when the method uses weights and the new
            // weight has the response's dimension. Example: a weight of dimension 100 against a
            // response of dimension 80 triggers no refit.
            if (role.isEmpty() || LinearRegression.this.methodChoice.usesWeights()) {
                // Nothing happens while the response has no actor.
                if (LinearRegression.this.y().actor() != null) {
                    if (role.isEmpty() || role.actor().dim() == LinearRegression.this.y().actor().dim()) LinearRegression.this.calculateFit();
                }
            }
        }
    }
    
    private class FrequencyListener implements RoleListener<BaseVec> {
        @Override
        public void newActor(RoleIF<BaseVec> role) {
            // Same condition as the weight listener, but with no check on the response or on
            // dimensions.
            if (role.isEmpty() || LinearRegression.this.methodChoice.usesWeights()) LinearRegression.this.calculateFit();
        }
    }
    
    /**
     * Nothing is stored here; results() builds a fresh snapshot on each call.
     */
    @Override
    protected void storeResults() {
        
    }

    @Override
    public RegressionResultsIF results() {
        return new Results(this);
    }
    
    /** A snapshot of the results of a linear regression model.
     */
    protected static class Results implements RegressionResultsIF, Serializable {
        
        /**
         * Values captured from the model when the snapshot is made; later changes to that model
         * are not reflected.
         */
        private final ResponseIF y;
        private final boolean usesWeights;
        private final Matrix x;
        private final Vec beta;
        private final Vec fit;
        @Immutable
        private final List<AuxiliaryVariable> xVariables;
        @Immutable
        private final List<AuxiliaryVariable> potential;
        private final ModelContext context;
        private final double sigma2;
        private final Matrix cov;
        private final HtmlCode description;
        private final MutableName name;
        private final Vec residual;
        /**
         * Obsolete copy of the model, used to build model groups for domain estimation.
         */
        private final LinearRegression model;
        private final boolean singular;
        private final Vec weights;
        static public final long serialVersionUID = 190308; 
        private final AtomicInteger version;

        public Results(LinearRegression model) {
            this.y = model.y();
            // An invalid model is refitted before anything is read, so the snapshot holds a
            // completed fit.
            if (!model.isValid()) model.calculateFit();
            this.model = model.copy();
            // The copy is detached from weight use and listeners so it stays frozen.
            this.model.became_obsolete();
            this.usesWeights = model.method().usesWeights();
            this.x = model.x().matrix();
            this.beta = model.beta().value();
            this.fit = model.fit();
            // Copied into new unmodifiable lists, so the model's own lists can change without
            // affecting the snapshot.
            this.xVariables = Collections.unmodifiableList(new ArrayList<>(model.xVariables()));
            this.potential = Collections.unmodifiableList(new ArrayList<>(model.potential()));
            this.weights = model.weightVec();
            this.context = new ModelContext(model.population(),model.sample());
            this.sigma2 = model.sigma2().value().doubleValue();
            this.cov = model.cov();
            this.description = new HtmlCode().append(model.description());
            this.name = new MutableName();
            this.residual = model.residual().value();
            this.singular = model.method().singular();
            // Starts at 0; setVersion and version read and write it atomically.
            this.version = new AtomicInteger(0);
        }

        

        /**
         * A snapshot has nothing to detach.
         */
        @Override
        public void became_obsolete() {
        }


        @Override
        public Vec beta() {
            return this.beta;
        }

        @Override
        public Matrix xMatrix() {
            return this.x;
        }

        @Override
        public double fixedPartFitAt(Vec x) {
            // Loops over beta's dimension, so x must have at least that many elements. Example:
            // beta (2, 0.5) and x (1, 4) give 2 + 2 = 4.
            double sum = 0;
            for (int k=0; k<beta.dim(); k++) {
                sum += this.beta.elem(k) * x.elem(k);
            }
            return sum;
        }

        @Override
        public List<AuxiliaryVariable> xVariables() {
            return this.xVariables;
        }

        @Override
        public ModelContext context() {
            return this.context;
        }

        @Override
        public double sigma2() {
            return this.sigma2;
        }

        @Override
        public Matrix errorCov() {
            return this.cov;
        }

        @Override
        public HtmlCode description() {
            return this.description;
        }

        @Override
        public MutableName name() {
            return this.name;
        }

        @Override
        public void setName(String name) {
            this.name.set(name);
        }

        @Override
        public Collection<ModelGroup> groupsCovering(DomainIF domain, DomainDefinition domains, HolderProxy<Boolean> extended) {
            PreCondition.notNull("arg", domain,domains);
            PreCondition.notNull("domains",domains.sampleDomains());
            ModelGroup group = null;
            // When the population domains are not valid, an extended regression over the domain is
            // built and fitted, and the caller is told through the extended flag; otherwise the
            // frozen copy is used as is.
            if(!domains.populationDomains().valid()) {
                ExtendedLinearRegression dmodel = new ExtendedLinearRegression(domain,model);
                dmodel.calculateFit();
                group = new ModelGroup(dmodel);
                extended.set(true);
            } else {
                group = new ModelGroup(model);
            }
            // Always a single group.
            return Collections.singleton(group);
        }
        
        @Override
        public Collection<ModelGroup> extendedGroupsCovering(DomainIF domain, DomainDefinition domains) {
            // Built over the whole sample and returned without a fit call here.
            ExtendedLinearRegression dmodel = ExtendedLinearRegression.forWholeSample(domain,model);
            ModelGroup group = new ModelGroup(dmodel);
            return Collections.singleton(group);
        }

        @Override
        public ResponseIF y() {
            return y;
        }

        @Override
        public String nameString() {
            return this.name.toShortString();
        }

        @Override
        public DomainVecSums sampleXsums(DomainDefinition domains) {
            return new DomainVecSums(new HtmlCode().text("sample X sums"), new DomainList(domains.classVariable(this.context().sample().actor())), new NameList<>(this.xVariables()));
        }

        @Override
        public DomainVecSums populationXsums(DomainDefinition domains) {
            List<BaseVec> list = new ArrayList<>();
            for (AuxiliaryVariable aux: this.xVariables) {
                BaseVec vec;
                // The variable named "1" takes its population sums from the cell sizes; every
                // other variable is read from the population.
                if (aux.nameString().equals("1")) {
                    vec = context.population().cellSize().asVec().toVec();
                } else {
                    vec = aux.toVec(this.context.population());
                }
                // Variables without a population vector are skipped, so the list can be shorter
                // than the x variables.
                if (vec != null) list.add(vec);
            }
            return new DomainVecSums(new HtmlCode().text("population X sums"), new DomainList((domains.classVariable(this.context().population().actor()))), (Collection) list);
        }

        @Override
        public boolean methodUsesWeights() {
            return this.usesWeights;
        }

        @Override
        public Vec residual() {
            return this.residual;
        }

        @Override
        public Vec fit() {
            return this.fit;
        }

        @Override
        public List<AuxiliaryVariable> potentialX() {
            return this.potential;
            
        }

        @Override
        public boolean supportsExtendedResponse() {
            return true;
        }

        @Override
        public boolean singular() {
            return this.singular;
        }

        @Override
        public Vec weights() {
            return this.weights;
        }

        @Override
        public void setVersion(int version) {
            this.version.set(version);
        }

        @Override
        public int version() {
            return this.version.get();
        }
    
  }
    
    @Override
    public Classifier validityClassification() {
        return new NullClassifier();
    }

    @Override
    public ClassDef validityClass() {
        return new ValidClass();
    }
    
    @Override public void became_obsolete() {
        super.became_obsolete();
        // Beyond the superclass cleanup, detaches the weight use and removes both listeners and
        // this model from every listener set.
        methodChoice.became_obsolete();
        ListenerSet.remove_everywhere(wListener);
        ListenerSet.remove_everywhere(frListener);
        ListenerSet.remove_everywhere(this);
    }

}

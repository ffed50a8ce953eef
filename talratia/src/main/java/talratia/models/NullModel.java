/*
 * Null-object ModelIF standing for no model: fitting, structure and result accessors mostly return
 * null, empty lists, NaN, 0.0 or false, and operations that would build a new model return this
 * instance unchanged. A few members read the shared CurrentData instead (population,
 * populationData, yVec, context), so their answers follow whichever dataset currently holds those
 * roles. results() wraps it in an inner Results view whose accessors mostly throw
 * UnsupportedOperationException. Requests to register listeners, expectations, commands or names
 * are accepted and dropped.
 */
package talratia.models;

import talratia.classes.ClassDef;
import talratia.classes.ValidClass;
import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.data.DatasetIF;
import talratia.data.NullData;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.Response;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVecSums;
import talratia.parameters.Beta;
import talratia.parameters.Residual;
import talratia.parameters.Sigma2;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.SSE;
import talratia.regression.X;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import matrix.Matrix;
import matrix.Vec;

import util.collections.IdKey;
import util.html.HtmlCode;
import util.listeners.EmptyListenerContainer;
import util.listeners.ListenerContainer;
import util.name.MutableName;
import util.name.NameListener;
import util.patterns.HolderProxy;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

public class NullModel implements ModelIF {
    /**
     * A fresh identity per instance, so two NullModels have different keys although they behave
     * alike.
     */
    private final IdKey key = IdKey.create();

    @Override
    public Vec fit() {
        return null;
    }

    @Override
    public Vec fit(Beta beta) {
        return null;
    }

    /**
     * NaN marks that no fitted value exists at any point x.
     */
    public double fitAt(final Vec x) {
        return Double.NaN;
    }

    /**
     * A new empty list on each call, so a caller adding to it changes nothing here;
     * xVariablesExcluding1 behaves the same.
     */
    public List<AuxiliaryVariable> xVariables() {
        return new ArrayList<>();
    }

    public List<AuxiliaryVariable> xVariablesExcluding1() {
        return new ArrayList<>();
    }

    public void updateX(List<AuxiliaryVariable> xVars) {
    }

    @Override
    public X x() {
        return null;
    }

    @Override
    public Response y() {
        return null;
    }

    @Override
    public Beta beta() {
        return null;
    }

    public Residual residual() {
        return null;
    }

    public AuxiliaryVariable constant() {
        return null;
    }

    @Override
    public SSE sse() {
        return null;
    }

    @Override
    public EstimationMethodIF method() {
        return null;
    }

    /**
     * Returns null rather than a Future, so nothing is computed and there is nothing to wait on;
     * calculateFitWithoutGui does the same.
     */
    public Future<Boolean> calculateFit(boolean reportSingular)
           throws Exception {
        return null;
    }

    public Future<Boolean> future() {
        return null;
    }

    /**
     * drop, added and copy all return this same instance, so changing variables on a null model
     * never yields a real model.
     */
    public ModelIF drop(AuxiliaryVariable aux) {
        return this;
    }

    @Override
    public boolean add(AuxiliaryVariable aux) {
        return false;
    }

    public ModelIF added(AuxiliaryVariable aux) {
        return this;
    }

    public ModelIF copy(List<AuxiliaryVariable> xVars) {
        return this;
    }

    /**
     * True only when another is exactly of class NullModel; getClass equality excludes subclasses,
     * and a null argument throws NullPointerException.
     */
    @Override
    public boolean isSubset(ModelIF another) {
        return another.getClass() == this.getClass();
    }

    public Vec weightVec() {
        return null;
    }

    /**
     * Reports the model as not valid.
     */
    @Override
    public boolean isValid() {
        return false;
    }

    public String nameString() {
        return "Not used";
    }

    public IdKey key() {
        return key;
    }

    @Override
    public TargetedCommands commands() {
        return null;
    }

    @Override
    public Expectations expectations() {
        return null;
    }

    @Override
    public void add(Expectation expectation) {
    }

    public boolean requiresUpdate() {
        return false;
    }

    public Future<Boolean> calculateFitWithoutGui(boolean reportSingular) {
        return null;
    }

    public void setX(List<AuxiliaryVariable> xVars) {
    }

    /**
     * sampleData gives a NullData, while yVec and context still read the current sample from
     * CurrentData.
     */
    public DatasetIF sampleData() {
        return new NullData();
    }

    /**
     * Goes through population(), that is the dataset currently acting as population.
     */
    public DatasetIF populationData() {
        return population().actor();
    }

    public Vec yVec() {
        return CurrentData.sample().response().asVec();
    }

    public ModelContext context() {
        return new ModelContext(CurrentData.population(), CurrentData.sample());
    }

    public ModelResultsIF fixedPart() {
        return null;
    }

    /**
     * A new default Sigma2 on each call.
     */
    public Sigma2 sigma2() {
        return new Sigma2();
    }

    public void addNameListener(NameListener listener) {
    }

    public void removeNameListener(NameListener listener) {

    }

    @Override
    public void add(TargetedCommand command) {
    }

    public HtmlCode description() {
        return new HtmlCode().text("Null");
    }

    public void setName(String name) {
    }

    /**
     * A new empty container on each call, so listeners registered through it are not kept.
     */
    @Override
    public ListenerContainer<ModelListener> listeners() {
        return new EmptyListenerContainer<>();
    }

    public Matrix errorCov() {
        return null;
    }

    @Override
    public boolean remove(AuxiliaryVariable aux) {
        return false;
    }

    @Override
    public boolean contains(AuxiliaryVariable aux) {
        return false;
    }

    public double residualCorr(AuxiliaryVariable x) {
        return 0.0;
    }

    @Override
    public SampleIF sample() {
        return null;
    }

    public Collection<ModelGroup> groupsCovering(DomainIF domain, DomainDefinition domains, HolderProxy<Boolean> extended) {
        return Collections.emptySet();
    }

    public Collection<ModelGroup> extendedGroupsCovering(DomainIF domain, DomainDefinition domains) {
        return Collections.emptySet();
    }

    @Override
    public PopulationIF population() {
        return CurrentData.population();
    }

    /**
     * Both x-sum methods throw UnsupportedOperationException.
     */
    public DomainVecSums populationXsums(DomainDefinition domains) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DomainVecSums sampleXsums(DomainDefinition domains) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Matrix xMatrix() {
        return null;
    }

    /**
     * 0.0 here, whereas fitAt gives NaN.
     */
    public double fixedPartFitAt(Vec x) {
        return 0.0;
    }

    /**
     * A new Results view on each call; NullModelProxy.model hands these out.
     */
    @Override
    public ModelResultsIF results() {
        return new Results();
    }

    /**
     * New NullClassifier and ValidClass instances on each call.
     */
    @Override
    public Classifier validityClassification() {
        return new NullClassifier();
    }

    @Override
    public ClassDef validityClass() {
        return new ValidClass();
    }

    /**
     * Results view of a null model: context, description, name, singular, supportsExtendedResponse
     * and version answer with fixed values; became_obsolete and setVersion do nothing; every other
     * member throws UnsupportedOperationException, including nameString even though name works.
     */
    private class Results implements ModelResultsIF {

        @Override
        public void became_obsolete() {
        }

        @Override
        public Vec beta() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Vec residual() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean methodUsesWeights() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Matrix xMatrix() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public double fixedPartFitAt(Vec x) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public List<AuxiliaryVariable> xVariables() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public List<AuxiliaryVariable> potentialX() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public ModelContext context() {
            return new ModelContext(CurrentData.population(), CurrentData.sample());
        }

        @Override
        public double sigma2() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Matrix errorCov() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public HtmlCode description() {
            return new HtmlCode().text("No model");
        }

        @Override
        public void setName(String name) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Collection<ModelGroup> groupsCovering(DomainIF domain, DomainDefinition domains, HolderProxy<Boolean> extended) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Collection<ModelGroup> extendedGroupsCovering(DomainIF domain, DomainDefinition domains) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean supportsExtendedResponse() {
            return false;
        }

        @Override
        public ResponseIF y() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public DomainVecSums populationXsums(DomainDefinition domains) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public DomainVecSums sampleXsums(DomainDefinition domains) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public MutableName name() {
            return new MutableName("No model");
        }

        @Override
        public String nameString() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Vec fit() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Reports singular so callers see no usable estimate.
         */
        @Override
        public boolean singular() {
            return true;
        }

        @Override
        public Vec weights() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Ignored, so version stays 0.
         */
        @Override
        public void setVersion(int version) {
        }

        @Override
        public int version() {
            return 0;
        }
    }

}

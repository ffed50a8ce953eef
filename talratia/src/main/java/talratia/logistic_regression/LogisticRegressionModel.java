/*
 * Fits a multinomial logistic regression by maximum likelihood over the classes found in the
 * response. The constructor takes the response's classes and builds a 0/1 indicator per class. It
 * packs each row of x for fast dot products and marks every coefficient of the first class as
 * fixed, which makes that class the reference. estimate() minimises LogRegTargetFunction from
 * initBeta() and writes the minimum into currBeta, betaMap and beta(). Class probabilities are
 * softmax values over current_beta, which setCurrentBeta must supply before fit or prob is called.
 * The fields min, currBeta and betaMap are guarded by the instance lock.
 */
package talratia.logistic_regression;

import talratia.algorithms.AlgorithmComponentIF;
import talratia.algorithms.Changeable;
import talratia.algorithms.EstimationAlgorithm;
import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.DatasetIF;
import talratia.data.PackedXVector;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.models.EstimationMethodIF;
import talratia.models.ModelIF;
import talratia.numerical.MinimizeException;
import talratia.numerical.Minimizer;
import talratia.numerical.MinimumPoint;
import talratia.parameters.Beta;
import talratia.parameters.Residual;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.Regression;
import talratia.regression.SSE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.BVec;
import matrix.ConstantVec;
import matrix.Indicator;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.exceptions.InternalException;
import util.math.Range;

public class LogisticRegressionModel extends Regression implements Serializable{

    @GuardedBy("this")
    private MinimumPoint min = null;
    @GuardedBy("this")
    private final List<BVec> fixedParameter;
    private static final double MIN_INIT_BETA = -6.0;
    private static final double MAX_INIT_BETA = 6.0;
    private final AtomicInteger noOfParameters;
    @GuardedBy("this")
    private final Beta currBeta;
    private final List<BVec> classIndicators;
    @GuardedBy("this")
    private Map<ClassDef, Vec> betaMap;
    @Immutable
    private final List<ClassDef> class_list;
    private final Vec w;
    private final Vec yvec;
    private final int[] class_index;
    private final int no_of_classes;
    private final PackedXVector[] xvecs;
    private double[][] current_beta;
    public static final long serialVersionUID =190308L;

    public LogisticRegressionModel(
        ResponseIF y, PopulationIF population, List<AuxiliaryVariable> xvarsInit) {
        super(y, population, xvarsInit);
        DatasetIF sample = y.sample().actor();
        w = y.sample().weight().asVec();
        yvec = y.asVec();
        Classifier clf = SingleClassification.create(y.sample().actor(), y.actor());
        ClassVariable cv = new ClassVariable(clf, y.sample().actor());
        // With a single class there is nothing to contrast, so construction stops here.
        if (cv.classesInData().size() == 1) {
            throw new InternalException("Only one class for logistic model");
        }
        // class_index[k] holds the class index of observation k.
        class_index = new int[yvec.dim()];
        for (int k = 0; k < yvec.dim(); k++) {
            class_index[k] = cv.elemObject(k).index();
        }
        List<ClassDef> cls_list = new ArrayList<ClassDef>();
        classIndicators = new ArrayList<BVec>();
        for (ClassDef cls : cv.classesInData()) {
            cls_list.add(cls);
            // Classes are stored in classesInData() order, but indicator(cls) looks them up by
            // cls.index(). That lookup finds cls only when its index equals its position here.
            classIndicators.add(new Indicator(cv.indices(cls), sample.dim()));
        }
        class_list = Collections.unmodifiableList(cls_list);
        no_of_classes = classIndicators.size();
        currBeta = new Beta(this);
        // Only the non-reference classes carry free coefficients. For example, with 3 x columns
        // and 4 classes, betadim is 3 * 3 = 9, all starting at zero.
        int betadim = x().dim() * (no_of_classes - 1);
        currBeta.set(new ConstantVec(betadim, 0.0));
        betaMap = new LinkedHashMap<ClassDef, Vec>();
        Matrix xmat = x().matrix();
        xvecs = new PackedXVector[yvec.dim()];
        for (int k = 0; k < yvec.dim(); k++) {
            // Rows are packed once here so that each probability evaluation is a single prod call
            // per class.
            xvecs[k] = new PackedXVector(xmat.row(k));
        }
        noOfParameters = new AtomicInteger(0);
        // The first class is the reference class: all its parameters are fixed
        boolean[] b = new boolean[x().dim() + 1];
        for (int k = 0; k < x().dim(); k++) {
            b[k] = true;
        }
        fixedParameter = new ArrayList<BVec>();
        fixedParameter.add(new BVec(b));
        // Every coefficient of the other classes is free, so the number of free slots equals
        // betadim.
        for (int c = 1; c < no_of_classes; c++) {
            fixedParameter.add(BVec.falsity(x().dim()));
        }
    }

    public PackedXVector[] xvecs() {
        return Arrays.copyOf(xvecs, xvecs.length);

    }

    public Map<ClassDef, Vec> betaMap(){
        return betaMap;
    }
    
    public int[] class_index() {
        return Arrays.copyOf(class_index, class_index.length);
    }

    /**
     * Throws NullPointerException until setCurrentBeta has been called. clone() copies only the
     * outer array, so the returned rows are the model's own.
     */
    public double[][] current_beta() {
        return current_beta.clone();

    }

    public int classes() {
        return no_of_classes;
    }

    public List<ClassDef> list_of_classes() {
        return new ArrayList<ClassDef>(class_list);
    }

    public List<BVec> classIndicators() {
        return new ArrayList<BVec>(classIndicators);
    }

    public Vec indicator(ClassDef cls) {
        return classIndicators.get(cls.index()).toVec();
    }

    /**
     * putAll merges the entries, so classes absent from beta keep their earlier vectors.
     */
    public void setBeta(Map<ClassDef, Vec> beta) {
        betaMap.putAll(beta);
    }

    public int noOfParameters() {
        return noOfParameters.get();
    }

    public synchronized MinimumPoint min() {
        return min;
    }

    public Vec w() {
        return w;
    }

    /**
     * Gives starting values by ordinary least squares on each class indicator. The operator
     * (X'X)^-1 X' is computed once and applied to every non-reference indicator. The reference
     * class gets zeros.
     */
    private List<Vec> initialBetaForIndicators() throws SingularException,
        InternalException {
        List<Vec> InitBeta = new ArrayList<Vec>();
        Matrix xs = x().matrix();
        if (xs.cols() == 0) {
            throw new InternalException("Empty x");
        }
        Matrix leastSquares = xs.t().prod(xs).inv().prod(xs.t());
        InitBeta.add(new ConstantVec(x().dim(), 0.0));
        synchronized (this) {
            for (int y = 1; y < classes(); y++) {
                Vec yvec = classIndicators.get(y).toVec();
                InitBeta.add(leastSquares.prod(yvec).col(0));
            }
        }
        return InitBeta;
    }

    @Override
    public boolean updateT() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reports the estimator's current currBeta and fixed placeholder answers for the other
     * queries.
     */
    private class EmptyEstimationMethod implements EstimationMethodIF {

        public Vec beta() {
            synchronized (LogisticRegressionModel.this) {
                return currBeta.value();
            }
        }

        public double sigma2(Residual residual) {
            return 0.0;
        }

        public int df() {
            return 1;
        }

        public boolean singular() {
            return false;
        }

        public boolean usesWeights() {
            return true;
        }

        public Vec weights() {
            return null;
        }

        public String nameString() {
            return "Logistic regression";
        }
    }

    /**
     * Components run in order: beta(), then estimation through estimate(), then residual(). The
     * estimation step reports change through currBeta's Changeable.
     */
    @Override
    protected EstimationAlgorithm createAlgorithm() {
        EstimationAlgorithm algorithm =
            new EstimationAlgorithm("Regression", 0, 1.0);
        algorithm.clear();
        algorithm.addForUpdates(beta());
        beta().change().ignore();
        algorithm.add(new AlgorithmComponentIF() {
            public void update() throws Exception {
                estimate();
            }

            public Changeable<?> change() {
                synchronized (LogisticRegressionModel.this) {
                    return currBeta.change();
                }
            }
        });
        algorithm.addForUpdates(residual());
        residual().change().ignore();
        return algorithm;
    }

    /**
     * The Beta argument is not used. The result is the first class's probabilities under
     * current_beta.
     */
    @Override
    public Vec fit(Beta beta) {
        return fit(class_list.get(0));
    }

    @Override
    public double fitAt(Vec beta, Vec x1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Regression copy() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Regression copy(List<AuxiliaryVariable> x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Regression dropped(AuxiliaryVariable aux) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Regression added(AuxiliaryVariable aux) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void startUpdate() {
    }

    @Override
    public void endUpdate() {
    }

    @Override
    protected void storeResults() {
    }

    @Override
    public void checkSingularity() {
    }

    @Override
    public EstimationMethodIF method() {
        return new EmptyEstimationMethod();
    }

    @Override
    public SSE sse() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSubset(ModelIF another) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Classifier validityClassification() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ClassDef validityClass() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The minimisation runs before the lock is taken, and only the stored results are written
     * under it.
     */
    protected void estimate() throws Exception {
        LogRegTargetFunction LogLik = new LogRegTargetFunction(this);
        Minimizer ML = new Minimizer(LogLik, initBeta());
        synchronized (this) {
            try {
                min = ML.findMinimum();
            } catch (MinimizeException ex) {
                min = ex.minimumPoint();
                ErrorLogger.log("Possibly unreliable numerical estimates");
            }
            // Without any point there is nothing to store, so the algorithm is halted with
            // DontContinueException.
            if (min == null) {
                ErrorLogger.log("Possibly unreliable numerical estimates");
                throw new DontContinueException();
            }
            synchronized (LogisticRegressionModel.this) {
                currBeta.set(min.getX());
                // The packed vector of free parameters is expanded into one full coefficient
                // vector per class.
                betaMap = betaFromVector(currBeta.value());
            }
            // Also storing the point in beta() lets the beta() component registered in
            // createAlgorithm see the estimate.
            beta().set(min.getX());// USE minimu point as current beta
        }
    }

    /**
     * Each row is cloned, so later writes to the caller's array do not reach the model.
     */
    public void setCurrentBeta(double[][] current_beta) {
        this.current_beta = new double[current_beta.length][];
        for (int r = 0; r < current_beta.length; r++) {
            this.current_beta[r] = current_beta[r].clone();
        }
    }

    /**
     * Returns, for each of the n observations, the probability of cls computed from current_beta.
     */
    public Vec fit(ClassDef cls) {
        int n = y().actor().dim();
        double[] data = new double[n];
        double[] arr = new double[this.classes()];
        int index = cls.index();
        for (int k = 0; k < n; k++) {
            data[k] = this.prob(index, xvecs[k], current_beta);
        }
        return Vec.create(data);
    }

    /**
     * Softmax probability of class index: exp(x·b_index) divided by the sum of exp(x·b_c) over all
     * classes. For example, with two classes whose linear predictors are 0 and ln 3, the exps are
     * 1 and 3, and index 1 gives 3/4. An index outside the rows of beta yields 0.
     */
    public static double prob(int index, PackedXVector x, double[][] beta) {
        double sum = 0;
        double prob = 0;
        int c = 0;
        for (double[] b : beta) {
            double d = Math.exp(x.prod(b));
            sum += d;
            if (c++ == index) {
                prob = d;
            }
        }
        return prob / sum;
    }
    
    /**
     * Writes all class probabilities into the caller's probs, which needs at least beta.length
     * slots. It then returns that same array.
     */
    public static double[] prob(double[] probs, PackedXVector x, double[][] beta) {
        double sum = 0;
        for (int c = 0; c < beta.length; c++) {
            double linearPredictor = x.prod(beta[c]);
            probs[c] = Math.exp(linearPredictor);
            sum += probs[c];
        }

        for (int c = 0; c < beta.length; c++) {
            probs[c] /= sum;
        }
        
        return probs;
    }

    /**
     * Same values as fit(cls), but computed in four background tasks. The tasks cover the ranges
     * split at 0, n/4, n/2, 3n/4 and n. For example, n = 10 gives the ranges [0,2), [2,5), [5,7)
     * and [7,10).
     */
    protected Vec prob(ClassDef cls) {
        int index = cls.index();
        double[] prob = new double[yvec.dim()];
        double[] cprobs = new double[this.classes()];
        List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
        int n = yvec.dim();
        List<Integer> parts = Arrays.asList(0, n / 4, n / 2, 3 * n / 4, n);
        for (int p = 0; p < 4; p++) {
            final ProbTask task = new ProbTask(
                    parts.get(p), parts.get(p + 1),
                    prob, index);
            // Each task writes only its own slice of the shared prob array, so the tasks do not
            // overlap.
            futures.add(Background.submitParallelized(task));
        }

        // Waiting on every future ensures all slices are written before the array is wrapped. A
        // task that fails is only logged, and its entries stay 0.
        for (Future<Boolean> future : futures) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                Logger.getLogger(LogisticRegressionModel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(LogisticRegressionModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        return Vec.create(prob);

    }

    /**
     * Fills prob[begin..end) with the probability of one class, reading the enclosing model's
     * xvecs and current_beta.
     */
    private class ProbTask implements Callable<Boolean> {

        final int index;
        final int begin;
        final int end;
        final double[] prob;

        public ProbTask(int begin, int end, double[] prob, int index) {
            this.begin = begin;
            this.end = end;
            this.prob = prob;
            this.index = index;
        }

        public Boolean call() {
            for (int k = begin; k < end; k++) {
                prob[k] = prob(index, xvecs[k], current_beta);
            }
            return true;
        }
    }

    /**
     * Walks the classes in class_list order and each coefficient, taking the next element of b for
     * every free slot. Fixed slots stay 0. For example, with 3 classes and 2 columns, the result
     * is reference [0,0], class 1 [b0,b1] and class 2 [b2,b3].
     */
    public Map<ClassDef, Vec> betaFromVector(Vec b) {
        int k = 0;
        double[][] local = new double[classes()][x().dim()];
        Map<ClassDef, Vec> map = new LinkedHashMap<ClassDef, Vec>();
        for (ClassDef cls : class_list) {
            for (int v = 0; v < x().dim(); v++) {
                if (!isFixed(cls.index(), v)) {
                    local[cls.index()][v] = b.elem(k++);
                }
            }
            map.put(cls, Vec.create(local[cls.index()]));
        }
        return map;
    }

    /**
     * Builds the starting vector in the same class-major order that betaFromVector reads. Fixed
     * slots are skipped, so its length equals the number of free parameters.
     */
    public Vec initBeta() throws Exception {
        if (classes() <= 1) {
            throw new InternalException("No classes or one class");
        }
        List<Vec> InitBeta = initialBetaForIndicators();
        Range acceptableInitialBeta =
            new Range(Double.valueOf(MIN_INIT_BETA),
                      Double.valueOf(MAX_INIT_BETA));
        List<Double> InitBetaTo = new ArrayList<Double>();
        for (int z = 0; z < classes(); z++) {
            for (int x = 0; x < x().dim(); x++) {
                double b = InitBeta.get(z).elem(x);
                // Clamp out-of-range values to the nearest bound
                if (!acceptableInitialBeta.contains(b)) {
                    if (Math.abs(b - acceptableInitialBeta.min().doubleValue()) <
                        Math.abs(b - acceptableInitialBeta.max().doubleValue())) {
                        b = acceptableInitialBeta.min();
                    } else {
                        b = acceptableInitialBeta.max();
                    }
                }
                if (!isFixed(z, x)) {
                    InitBetaTo.add(b);
                }
            }
        }
        if (InitBetaTo.isEmpty()) {
            throw new InternalException("No initial parameters");
        }
        return new Vec(InitBetaTo);
    }

    /**
     * Returns whether coefficient x of class y is held fixed rather than estimated.
     */
    public final synchronized boolean isFixed(int y, int x) {
        return fixedParameter.get(y).elem(x);
    }

    @Override
    public LogisticRegressionResultsIF results() {
        // Each call wraps this model in a new LogRegResults.
        return new LogRegResults(this);

    }

    @Override
    protected double r2Calculated() {
        return 0.0;
    }

}

/*
 * Generates a single synthetic population of N units spread over D domains for a logistic model
 * with per-domain random intercept and slope. Each unit gets a domain label and a value x, and
 * each domain gets an intercept and slope deviation drawn jointly from a bivariate normal. The
 * binary y is drawn with the logistic probability of the linear predictor. The first call to
 * realization() simulates and caches the dataset, later calls return the same one, and effects()
 * exposes the per-domain deviations from that run.
 */
package talratia.simulation.bernoulli;

import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.exception.DomException;
import talratia.simulation.ExpDistribution;
import talratia.simulation.MultiNormal;
import talratia.simulation.Normal;
import talratia.simulation.RandomNumbers;
import talratia.simulation.SuperPopulation;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.Uniform;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.ConstantVec;
import matrix.IVec;
import matrix.Matrix;
import matrix.Vec;

/**
 * Generator for the Bernoulli model.
 */
public class BernoulliSuperPopulation extends SuperPopulation implements SuperPopulationIF {

    public static final int N = 1_000_000;  //population size
    public static final int D = 100;
    public static final String X = "x";
    private DatasetIF realization;
    private final ExpDistribution labelDistribution;
    private final Normal xDistribution;
    private Vec u0, u1;
    
    private final Vec beta;
    /**
     * True until a simulation succeeds.
     */
    private boolean first = true;
    private final Matrix cov;

    public BernoulliSuperPopulation() {
        labelDistribution = new ExpDistribution(D, 0.0, 2.9);
        xDistribution = new Normal(-2D, 1D);
        double[][] covm = new double[2][2];
        covm[0][0] = 0.25;
        covm[1][1] = 0.25;
        double corr = -0.5;
        // Both variances are 0.25, so the covariance is -0.5 times sqrt(0.25 times 0.25), which is
        // -0.125.
        covm[0][1] = covm[1][0] = corr * Math.sqrt(covm[0][0] * covm[1][1]);
        cov = Matrix.create(covm);
        // Fixed intercept 1.0 and slope 1.5 of the linear predictor.
        beta = Vec.create("beta", new double[]{1.0, 1.5});
    }

    @Override
    public boolean simulatesOnce() {
        return true;
    }

    @Override
    public Vec beta() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String label() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<String> x() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Simulate the data.
     *
     * @return realization
     */
    private DatasetIF simulate() throws DomException {
        IVec label = simulatedLabels(N, "Label", labelDistribution);
        Vec x = simulate(N, X, xDistribution);  //demographic variable

        MultiNormal n = new MultiNormal(
                new ConstantVec(2, 0.0), cov, RandomNumbers.generator()
        );
        double[] u0d = new double[D];
        double[] u1d = new double[D];
        for (int d=0; d<D; d++) {
            Vec effect = n.realization();
            u0d[d] = effect.elem(0);
            u1d[d] = effect.elem(1);
        }
        u0 = Vec.create(u0d);
        u1 = Vec.create(u1d);
        int[] yd = new int[N];
        Uniform q = new Uniform(0.0, 1.0);
        for (int k=0; k<N; k++) {
            // The label is used directly as the index into u0 and u1, so labels must lie in
            // 0..D-1.
            int d = label.elemObject(k);
            double muk = beta.elem(0) + u0.elem(d) + (beta.elem(1) + u1.elem(d)) * x.elem(k);
            // For a domain with zero deviations and x=-2, muk = 1.0 + 1.5 times -2 = -2, and prob
            // = e^-2/(1+e^-2), about 0.12.
            double prob = Math.exp(muk) / (1 + Math.exp(muk));
            // A uniform draw between 0 and 1 falls below prob with probability prob, so y is 1
            // with that probability.
            yd[k] = q.realization() < prob ? 1 : 0;
        }
        IVec y = IVec.create(yd);
        y.setName("y");
        return new VecDataset(label, x, y);
    }

    /**
     * Realization of regression.
     *
     * @return the realization
     */
    @Override
    public DatasetIF realization() {
        // If simulate() throws, the error is logged, first stays true and the call returns the
        // previous value (null on the first call), so the next call retries.
        if (first) {
            try {
                realization = simulate();
                first = false;
            } catch (DomException ex) {
                Logger.getLogger("global").log(Level.SEVERE, null, ex);
            }
        }
        return realization;
    }

    public boolean simulateOnce() {
        return true;
        
    }

    @Override
    public List<Vec> effects() {
        // Both vectors are null until the first successful realization.
        return Arrays.asList(u0, u1);
    }
}

/*
 * Sets up the iterative mixed-model fit in EstimationAlgorithm with at most 500 iterations and a
 * 1e-8 convergence criterion. The constructor rescales the weights, initialises the random part,
 * and registers beta plus the residuals and effect algorithm that are updated with it. It then
 * builds the method reflectively from weights, X, Z, T and the response.
 */
package talratia.mixed;

import talratia.algorithms.EstimationAlgorithm;
import talratia.data.role.Response;
import talratia.exception.ErrorLogger;
import talratia.models.EstimationMethodIF;
import talratia.parameters.Beta;

import java.util.List;
import java.util.logging.Level;

import matrix.Matrix;
import matrix.Vec;

import util.exceptions.InternalException;

public class MixedModelAlgorithm extends EstimationAlgorithm {

    /** Estimation method.
     */
    private final EstimationMethodIF method;

    /** Default number of iterations.
     */
    public final static int DEFAULT_ITERATIONS = 500;

    /** Convergence criterion.
     */
    private final static double CONVERGENCE = 1.0E-8;

    public MixedModelAlgorithm(MixedModel model, Class<? extends EstimationMethodIF> methodClass) throws InstantiationException, IllegalAccessException {
        super("Mixed Model", DEFAULT_ITERATIONS, CONVERGENCE);

        RandomPart randomPart = model.randomPart();

        if (model.randomEffects().size() == 0) {
            ErrorLogger.get().log(Level.WARNING, "No random effects?");
        }

        // Checks every offered method for the five-argument constructor before anything is built,
        // so a missing one fails early with InternalException.
        checkMethodConstructors(model.methods());
        // A no-argument instance is made only to initialise the random part's algorithm.
        EstimationMethodIF protomethod = methodClass.newInstance();
        Vec weights = model.weightVec();
        // weights are scaled to mean one
        weights = weights.prod(1.0 / weights.mean());
        weights.setName(model.weightVec().nameString());
        randomPart.initAlgorithm(protomethod, weights);

        Beta beta = model.beta();
        beta.change().use();
        add(beta);
        addForUpdates(model.fixedPart().residual());
        addForUpdates(randomPart.effectAlgorithm());
        addForUpdates(model.residual());

        try {
            method = methodClass.getConstructor(methodConstructorArguments()).
                    newInstance(weights, model.x().matrix(), randomPart.z(),
                    randomPart.t(), model.y());
        } catch (RuntimeException exr) {
            throw exr;
        } catch (Exception ex) {
            throw new InternalException("Constructor not found for " + methodClass);
        }

        // The random part's algorithm is added after the method exists, and its final task
        // precedes any task added by the caller.
        add(randomPart.algorithm());

        addFinalTask(randomPart.finalTask());
    }

    /**
     * @return Constructor arguments for estimation method classes.
     */
    private static Class[] methodConstructorArguments() {
        return new Class[]{Vec.class, Matrix.class, Matrix.class, Tmatrix.class,
                    Response.class};
    }

    private void checkMethodConstructors(List<? extends EstimationMethodIF> methods) {
        for (EstimationMethodIF method : methods) {
            try {
                method.getClass().getConstructor(methodConstructorArguments());
            } catch (SecurityException ex) {
                throw new InternalException("Constructor not found for " + method);
            } catch (NoSuchMethodException ex) {
                throw new InternalException("Constructor not found for " + method);
            }
        }
    }

    public EstimationMethodIF method() {
        return method;
    }
}

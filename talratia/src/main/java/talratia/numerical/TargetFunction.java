/*
 * Declares the objective F(X) that the optimisers evaluate, through overloads that take either a
 * parameter vector or a scalar step. Gradient and Hessian work is optional, and its results are
 * fetched afterwards through getGradient and getHessian. The nested Default class lets an
 * implementation supply only value(Vec) and dim(), filling in no derivatives, fixed step sizes and
 * no evaluation count.
 */
package talratia.numerical;

import matrix.Matrix;
import matrix.Vec;

	/***************************************************************************
	 *  @invar The implementing class has information on the target function,	*
	 *         		defined by F(X), where X is a vector of parameters. 		   *
	*****************************************************************************/
public interface TargetFunction extends MultidimensionalFunction
  {
    public double value(Vec X) throws Exception;

    public double value(Vec X, boolean calculateGrad) throws Exception;

    public double value(double step) throws Exception;

    public double value(double step, boolean calculateGrad) throws Exception;

    public double value(Vec X, boolean calculateGrad, boolean calculateHessian) throws Exception;

    // Some functions do not have gradient or Hessian
    public Vec getGradient() throws Exception;

    public Matrix getHessian() throws Exception;

    public int dim();

    public double minStep();

    public double tryStep();

    public double maxStep();

    public double computationTime();
    public boolean hasDerivatives();
    public boolean atMinimum(double step) throws Exception;
    public long evaluations();

    public abstract class Default implements TargetFunction
      {
            public Default() throws Exception
              {
              }

            public abstract double value(Vec X) throws Exception;

            public double value(Vec X, boolean grad) throws Exception
              {
                    return value(X);
              }
            public double value(double step) throws Exception
              {
                    // Both step overloads evaluate at the two-element vector {0, step} and ignore
                    // the gradient flag.
                    return value(Vec.create(new double[]{0,step}));
              }
            public double value(double step, boolean grad) throws Exception
              {
                    return value(Vec.create(new double[]{0,step}));
              }
            public double value(Vec X,boolean grad, boolean calculateHessian) throws Exception
              {
                    return value(X);
              }

            public Vec getGradient() throws Exception 
              {
                    return null;
              }
            public Matrix getHessian() throws Exception 
              {
                    return null;
              }
            public abstract int dim();

            /**
             * The smallest, trial and largest steps default to 0.0001, 0.1 and 1.
             */
            public double minStep()
              {
                    return(.0001);
              }
            public double tryStep()
              {
                    return(.1);
              }
            public double maxStep()
              {
                    return(1);
              }
            public double computationTime()
              {
                    return(1000);
              }
            public void reportBest(Vec best) throws Exception
              {
              }
            public boolean hasDerivatives()
              {
                    return(false);
              }
            public long evaluations()
              {
                    // -1 reports that no evaluation count is kept.
                    return(-1);
              }

        public boolean atMinimum(double step) throws Exception
          {
                // A step smaller than minStep counts as converged; with the default 0.0001, a step
                // of 0.00005 gives true.
                return(step<minStep());
          }
      }
  }

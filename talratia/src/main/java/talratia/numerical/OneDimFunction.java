/*
 * Restricts a multidimensional TargetFunction F to the line initPoint + step*direction, so that a
 * one-dimensional search can treat the step as its only variable. Each value call builds the point
 * with X(step) and evaluates F there. When a gradient is requested, it also projects F's gradient
 * onto the direction and keeps that single slope for getGradient. Step limits, counts, timing,
 * derivative availability and the minimum test are passed straight through to F.
 */
package talratia.numerical;

import matrix.Matrix;
import matrix.Vec;

import util.concurrent.GuardedBy;

public class OneDimFunction implements TargetFunction
  {
        private final TargetFunction F;
        private final double initPoint[], direction[];
        /**
         * Slope along the line from the latest value(step, true) call, held as a one-element Vec;
         * it stays null until that call is made.
         */
        @GuardedBy("this") private Vec grad;

        public OneDimFunction(TargetFunction f, Vec InitPointVec, Vec DirectionVec) throws Exception
          {
                F = f;
                initPoint = InitPointVec.copy();
                direction = DirectionVec.copy();
          }
        public int dim()
          {
                return 1;
          }
  
    public double value(double step) throws Exception
      {
    return F.value(X(step));
      }
        public Vec X(double step) throws Exception
          {
                // Each coordinate is initPoint[k] + step*direction[k]; for example initPoint (1,
                // 2), direction (0.5, -1) and step 2 give (2, 0).
                double[] v = new double[F.dim()];
                for(int k=0; k<F.dim(); ++k)
                  {
                        v[k] = initPoint[k] + step*direction[k];
                  }
                return Vec.create(v);
          }
        public double value(double step, boolean calculateGrad) throws Exception
          {
                if (!calculateGrad) return value(step);
                // The Hessian flag is passed as false. F must leave the gradient for this point in
                // getGradient, which is read next.
                double val = F.value(X(step), calculateGrad, false);

                //dot product between each gradient component and the direction vector
                double sum = 0;
                Vec FGrad = F.getGradient();
                // The dot product with the direction gives the slope along the line; gradient (3,
                // 4) and direction (1, 2) give 3 + 8 = 11.
                for (int i = 0; i < F.dim(); i++)
                        sum +=FGrad.elem(i)* direction[i];

                synchronized(this)
                {
                        grad =  Vec.create(new double[]{sum});
                }
                return val;
          }
        public double value(Vec X) throws Exception
          {
                return value(X.elem(0), false);
          }
        public double value(Vec X, boolean calculateGrad) throws Exception
          {
                return value(X.elem(0), calculateGrad);
          }
        public double value(Vec X, boolean calculateGrad, boolean calculateHessian) throws Exception
          {
                // Only the first element is read, as the step; the Hessian request is ignored.
                return value(X.elem(0), calculateGrad);
          }

        public Matrix getHessian() throws Exception
          {
                return null;
          }
        public synchronized Vec getGradient() throws Exception
          {
                return grad;
          }
        public long evaluations()
          {
                return F.evaluations();
          }
        public double minStep()
          {
                return F.minStep();
          }
        public double tryStep()
          {
                return F.tryStep();
          }
        public double maxStep()
          {
                return F.maxStep();
          }
        public double computationTime()
          {
                try
                  {
                        return(F.computationTime());
                  }
                catch(Exception ex)
                  {
                        return(0);
                  }
          }
        public boolean hasDerivatives()
          {
                return F.hasDerivatives();
          }
        public boolean atMinimum(double step) throws Exception
          {
                return F.atMinimum(step);
          }
  }

/*
 * Minimizes a TargetFunction from a starting point by running inner methods in repeated passes.
 * Each pass in findMinimum builds a fresh method from the latest point: Newton–Raphson when F has
 * derivatives and more than one dimension, Powell's direction set without derivatives, and
 * derivative-based Brent or golden-section search in one dimension. The multidimensional methods
 * line-search by wrapping F in a OneDimFunction and running a nested one-dimensional Minimizer.
 * Between passes Step, PrevStep, PrevPrevStep, MinStep and PrevXVec carry the search state under
 * the instance lock. The loop ends when F.atMinimum accepts the step or F.computationTime()
 * seconds have passed since construction.
 */
package talratia.numerical;

import talratia.exception.ErrorLogger;
import talratia.simulation.Normal;

import java.util.ArrayList;
import java.util.List;

import matrix.ColMatrix;
import matrix.ConstantVec;
import matrix.IdMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.GuardedBy;

/**
 * numerical minimization
 */
public class Minimizer implements RootFinderIF {
	/**
	 * Relative precision: findMinimum sets MinStep to this times the largest absolute coordinate
	 * of the latest minimum, and Powell uses it as its relative function tolerance.
	 */
	private static final double PARPROP = 1e-10; // Proportional precision of the parameter of minimum
	/**
	 * Floor for MinStep in findMinimum, so a minimum at the origin, where PARPROP times zero gives
	 * 0, still yields a positive step.
	 */
	private static final double StepMIN = 1E-20; // Keep a minimum step in the parameter even if y = 0
	public static final double GOLD = 1.618034; // Golden ratio
	public static final double GLIMIT = 100.0; // Magnification limit allowed for parabolic fits
	/**
	 * Floor for the Newton–Raphson diagonal shift and absolute slack in Powell's stopping test, so
	 * both still work when the values involved are zero.
	 */
	public static final double TINY = 1e-10;
	/**
	 * Absolute term in dbrent's tolerance tol1, which keeps that tolerance positive when the
	 * current point is 0.
	 */
	private static final double ZEPS = 1.0E-12;
	/**
	 * In golden, C (about 0.382) places the second probe inside the larger sub-interval, and R and
	 * C, summing to 1, place each new probe as a weighted mean of two points.
	 */
	private static final double R = 0.61803399; // Golden ratios
	private static final double C = (1 - R);
	/**
	 * The shift starts at this times the largest absolute Hessian diagonal entry and is multiplied
	 * by NR_DIAGCOEFF2 after each failed solve.
	 */
	private static final double NR_DIAGCOEFF1 = 1e-8; //needed to make singular matrix positive definite
	private static final double NR_DIAGCOEFF2 = 100.0; //needed to make singular matrix positive definite
	/**
	 * Caps both the diagonal-shift retries in NewtonRaphson and the passes of dbrent.
	 */
	private static final int NR_MAXITERATIONS = 1000;
	/**
	 * Set once at construction, so timeUsed and the time budget count from the creation of this
	 * Minimizer, not from each findMinimum call.
	 */
	private final long startTime;

    /**
     * Demonstration: builds 100 observations y = x1 + 3*x2 + 13*x3, with x1 fixed at 1 and x2, x3
     * standard normal draws, then minimizes the squared residuals starting from b = (0, 0, 0).
     */
    public static void main(String[] s) throws Exception {
		Normal normal = new Normal(0.0,1.0);
		int n=100;
		double[] y = new double[n];
		double[] x1 = new double[n];
		double[] x2 = new double[n];
		double[] x3 = new double[n];
		for(int k=0; k<n; k++) {
			x1[k] = 1.0;
			x2[k] = normal.realization();
			x3[k] = normal.realization();
			y[k] = x1[k] + 3*x2[k] + 13*x3[k];
		}
		Vec yv = Vec.create(y);
		Vec x1v = Vec.create(x1);
		Vec x2v = Vec.create(x2);
		Vec x3v = Vec.create(x3);
		Vec x = new ConstantVec(3,0.0);
		Minimizer minif = new Minimizer(new Koe(yv,x1v,x2v,x3v),x);
		minif.findMinimum().getX();
	}

    // Least squares test function for main
    private static class Koe extends TargetFunction.Default {
        private final Vec y;
        private final Vec x1;
        private final Vec x2;
        private final Vec x3;

        public Koe(Vec y, Vec x1, Vec x2, Vec x3) throws Exception {
            this.y = y;
            this.x1 = x1;
            this.x2 = x2;
            this.x3 = x3;
        }

        /**
         * Returns the residual sum of squares (y - Xb)'(y - Xb) as a 1x1 product converted to a
         * double; for b = (1, 3, 13) every residual is 0, so the value is 0.
         */
        public double value(Vec b) throws Exception {
            double sum=0.0;
            Vec xb = x1.prod(b.elem(0)).plus(x2.prod(b.elem(1))).plus(x3.prod(b.elem(2)));
            Vec yb = y.minus(xb);
            return yb.t().prod(yb).toDouble();
        }

        public int dim() { return 3; }
        public double minStep() { return 0.001; }
        /**
         * Reports a minimum once the outer step falls below 0.001.
         */
        public boolean atMinimum(double step) throws Exception { return step<minStep(); }
    }

    // INSTANCE VARIABLES **********************************************************************************************

    // *****************************************************************************************************************
    @GuardedBy("this")
    private double  Step;
    /**
     * Step is the distance moved by the latest pass, while PrevStep and PrevPrevStep hold earlier
     * moves; the largest of them, at least MinStep, is what F.atMinimum is asked about.
     */
    @GuardedBy("this")
    private double  PrevStep;
    @GuardedBy("this")
    private double  PrevPrevStep;
    @GuardedBy("this")
    private double  MinStep;
    private final TargetFunction F;
    /**
     * Starting point of the next pass; findMinimum replaces it with each pass's minimum.
     */
    @GuardedBy("this")
    private Vec   PrevXVec;
    @GuardedBy("this")
    private MiniMethod method;
    // *****************************************************************************************************************
    public synchronized double step() { return Step; }
    // Constructors ****************************************************************************************************
    // *****************************************************************************************************************
    public Minimizer(final TargetFunction fn, final Vec InitXVec) throws Exception {
        F = fn;
        MinStep = Math.max(fn.minStep(),PARPROP); // For relative accuracy
        // The trial step from F is the initial bracket spacing for the one-dimensional methods.
        Step = fn.tryStep();
        startTime = System.currentTimeMillis();
        PrevXVec = InitXVec;
        PrevPrevStep = F.tryStep();
        PrevStep     = F.tryStep();
        MinStep      = F.minStep();
        // A starting vector of the wrong length throws before any method is built.
        if (F.dim() != InitXVec.dim())
            throw new Exception("initial values have wrong dimension: f.dim=" +  F.dim() + " vec.dim=" + InitXVec.dim());
        PrevXVec = InitXVec;
        method = F.hasDerivatives() ? new NewtonRaphson(PrevXVec) : new Powell(PrevXVec);
    }
    // *****************************************************************************************************************
    public Minimizer(final TargetFunction fn, final double init) throws Exception {
        // Wraps the scalar start in a one-element Vec, so F.dim() must be 1 or the delegated
        // constructor throws.
        this(fn, Vec.create(new double[]{init}));
        // Replaces the method chosen by the delegated constructor with a scalar one:
        // derivative-based Brent when F has derivatives, golden section otherwise.
        method = F.hasDerivatives() ? new DBrentMinimizer(init, Step) : new GoldenMinimizer(init, Step);
    }

    // PUBLIC METHODS **************************************************************************************************
    // *****************************************************************************************************************
	public synchronized MinimumPoint findMinimum() throws Exception {
			MinimumPoint mini;
	    do {
	            // The method is rebuilt on every pass from PrevXVec, and the one-dimensional
	            // methods get the current Step as their bracket spacing.
	            if (F.dim() > 1)
	                method = F.hasDerivatives() ? new NewtonRaphson(PrevXVec) : new Powell(PrevXVec);
	            else
	        		method = F.hasDerivatives() ? new DBrentMinimizer(PrevXVec.elem(0), Step) : new GoldenMinimizer(PrevXVec.elem(0), Step);
	            mini = method.findMinimum();
	            // MinStep follows the scale of the answer: for a minimum whose largest absolute
	            // coordinate is 1e5 it becomes 1e-5, and at the origin it falls to StepMIN.
	            MinStep = Math.max(StepMIN, PARPROP * (mini.getX().abs().max()));
	            Step  = (PrevXVec.minus(mini.getX())).length();
	            PrevXVec = mini.getX();
	            PrevPrevStep = PrevStep;
	            PrevStep = Step;
	    		// The step tested for convergence is the larger of the last two moves, floored at
	    		// MinStep, so one tiny move after a large one does not stop the loop: moves of 0.5
	    		// then 1e-6 give Step 0.5.
	    		Step = Math.max(MinStep, Math.max(PrevPrevStep , PrevStep));

    	} while ((timeUsed() <= F.computationTime()) && !F.atMinimum(Step));
    	// Running out of time is only logged; the convergence test that follows still decides
    	// between returning and throwing.
    	if (timeUsed() > F.computationTime())
    		ErrorLogger.log("**** Numerical estimation spent too much time");
    	// The exception carries the last minimum, so a caller can still use the point reached.
    	if (!F.atMinimum(Step))
    		throw new MinimizeException(mini, "did not converge?");
    	return mini;
	}

	/**
	 * Returns the location of the minimum found by findMinimum; a MinimizeException from it
	 * propagates.
	 */
	public Vec getRoot() throws Exception {
		return findMinimum().getX();
	}

	// PROTECTED AND PRIVATE METHODS ***********************************************************************************
	// *****************************************************************************************************************

	public double timeUsed() { return 0.001 * (System.currentTimeMillis() - startTime); }
	/**
	 * Solves the Hessian system against the gradient at the start point, scales the result to unit
	 * length and line-searches along it with a nested Minimizer, returning after one line search.
	 */
	class NewtonRaphson implements MiniMethod {

		private final Vec InitPointVec;
		@GuardedBy("this")
		private Vec DirectionVec;
		@GuardedBy("this")
		private Matrix HessianMat;
    	@GuardedBy("this")
        private Vec GraVec;
		@GuardedBy("this")
		private double DiagAdd;
		private int iter;
        public NewtonRaphson(Vec v) throws Exception {
        	InitPointVec = v;
    		F.value(v,true,true);
            HessianMat = F.getHessian();
    		GraVec = F.getGradient();
    		// A zero gradient would give a zero direction that cannot be scaled to unit length, so
    		// a vector of ones is used instead.
    		if (GraVec.length()==0.0)
    			GraVec = new ConstantVec(F.dim(), 1.0);
    		DirectionVec = GraVec;

    		// Initial shift: for a largest absolute diagonal entry of 50, DiagAdd is 5e-7; TINY is
    		// used if that is smaller or if reading the diagonal throws.
    		try {DiagAdd = Math.max(NR_DIAGCOEFF1 * HessianMat.diagonal().abs().max(), TINY);} catch (Exception e) {DiagAdd = TINY;}
    		iter=0;
        }
		public synchronized MinimumPoint findMinimum() throws Exception {
    		while (true) {
    			try {
                	// Only the orientation of the solution is kept, because the line search below
                	// finds the signed distance along it.
                	DirectionVec = HessianMat.solve(new ColMatrix(GraVec)).col(0);
    				double len = DirectionVec.length();
              	DirectionVec = DirectionVec.dividedBy(len);
				} catch (SingularException e) {
					// add to the diagonal until the Hessian can be solved
					DiagAdd *= NR_DIAGCOEFF2;
					// Each retry multiplies the shift by 100 before adding it, so from 5e-7 the
					// added amounts go 5e-5, 5e-3 and so on until the system becomes solvable.
					HessianMat = HessianMat.replaceDiagonal(HessianMat.diagonal().plus(DiagAdd));
					// Past the cap the loop falls through, and DirectionVec keeps its last solved
					// value, or the gradient if no solve succeeded.
					if (++iter <= NR_MAXITERATIONS)
						continue;
				}
				if (iter > NR_MAXITERATIONS) {
					ErrorLogger.log( "**** NR: too many iterations");
					HessianMat = new IdMatrix(F.dim());
				}
				// Wraps F along DirectionVec through InitPointVec as a scalar function; the nested
				// Minimizer starts at 0, and StepF.X turns the best scalar back into a point.
				OneDimFunction StepF= new OneDimFunction(F, InitPointVec, DirectionVec);
				Minimizer minimizer = new Minimizer(StepF, 0.0);
				MinimumPoint StepMinimum = minimizer.findMinimum();
				Vec X = StepF.X(StepMinimum.getX().elem(0));
				// F is evaluated again at the new point so that the gradient and Hessian read from
				// F next belong to it.
				F.value(X,true,false);
				return new MinimumPoint(F, X, F.getGradient(), F.getHessian());
    		}
        }
    }

	class DBrentMinimizer implements MiniMethod {
		private final double init;
		private final double step;

		public DBrentMinimizer(double init, double step) throws Exception {
			this.init = init;
			this.step = step;
		}

		public MinimumPoint findMinimum() throws Exception {
			// Brackets the minimum starting from init, init + step and init + 2*step (0, 0.1 and
			// 0.2 for init 0 and step 0.1) through mnbrak, then refines with dbrent.
			return dbrent(new Triplet(init, init + step, init + 2 * step, F).mnbrak());
		}
	}

	class GoldenMinimizer implements MiniMethod {
		private final double init;
		private final double step;

		public GoldenMinimizer(double init, double step) throws Exception {
			this.init = init;
			this.step = step;
		}

		public MinimumPoint findMinimum() throws Exception {
			// Same bracketing as DBrentMinimizer, refined by golden section, which needs no
			// derivatives.
			return golden(new Triplet(init, init + step, init + 2 * step, F).mnbrak());
		}
	}

    // *****************************************************************************************************************
    protected synchronized MinimumPoint golden(final Triplet T) throws Exception {
        // Given a function f, and given a bracketing triplet of abscissas ax,
        // bx, cx (such that bx is between ax and cx, and f(bx) is less than both
        // f(ax) and f(cx)), this routine performs a golden section search for the
        // minimum. The abscissa of the minimum and the smaller of the last two
        // function values are returned.
        double ax, cx, x1, x2;
        // With a = 0, b = 1, c = 3, the right sub-interval is larger, so x1 = 1 and x2 = 1 + 0.382
        // * 2 ≈ 1.764.
        synchronized (T) {
            ax = T.a;
            cx = T.c;
            if (Math.abs(T.c - T.b) > Math.abs(T.b - T.a)) {
                x1 = T.b;
                x2 = T.b + C * (T.c - T.b);
            } else {
                x2 = T.b;
                x1 = T.b - C * (T.b - T.a);
            }
        }
        double f1 = F.value(x1);
        double f2 = F.value(x2);

        // Stops when the bracket is narrower than MinStep times the larger of F.minStep() and |x1|
        // + |x2|.
        while (Math.abs(cx - ax) > MinStep * Math.max(F.minStep(),(Math.abs(x1)+Math.abs(x2)))) {
            // If f2 < f1 the minimum lies in [x1, cx]: ax moves up to x1 and a new probe goes at
            // R*x2 + C*cx. Otherwise the mirror step shrinks the bracket from the right.
            if (f2 < f1) {
                ax = x1;
                x1 = x2;
                x2 = R * x1 + C * cx;
                f1 = f2;
                f2 = F.value(x2);
                // Also stops early once the probes are closer than F.minStep() or F reports a
                // minimum for their gap.
                if (F.atMinimum(Math.abs(x2 - x1)) || (Math.abs(x2 - x1) < F.minStep()))
                    break;
            } else {
                cx = x2;
                x2 = x1;
                x1 = R * x2 + C * ax;
                f2 = f1;
                f1 = F.value(x1);
                if (F.atMinimum(Math.abs(x2 - x1)) || (Math.abs(x2 - x1) < F.minStep()))
                    break;
            }
        }
        // Keeps the better of the two final probes and its function value.
        double xmin = f1 < f2 ? x1 : x2;
        return new MinimumPoint(F, xmin, Math.min(f1, f2));
    }

	// *****************************************************************************************************************
	class Powell implements MiniMethod {
		/**
		 * Index of the direction giving the largest single drop, del, in the current sweep; it is
		 * the one replaced when a new direction is adopted.
		 */
		@GuardedBy("this")
		private int ibig;
		/**
		 * fp is F at the start of a sweep, fptt holds F before each line search and then at the
		 * extrapolated point, and t is the test for adopting a new direction.
		 */
		private double del,fp,fptt,t;
		private final double ftol;
	    /**
	     * Direction set, starting as the unit vectors; xi is rebuilt from it as a column matrix
	     * whenever it changes.
	     */
	    private final List<Vec> cols;

		private Matrix xi;
		private Vec xit,pt,ptt;
		private double fret;
		private Vec p;
		public Powell(Vec p) throws Exception {
			this.p = p;
			ftol = PARPROP;
			cols = new ArrayList<Vec>();
			for(int c=0; c<F.dim(); c++)
				cols.add(Vec.unitVector(c,F.dim()));
			xi = new ColMatrix(cols);
			// fret holds F at the current point p.
			fret=F.value(p);
			// Copy of the point at the start of each sweep, used to form the net move p - pt.
			pt=Vec.create(p.copy());
		}
	    public synchronized MinimumPoint findMinimum() throws Exception {
	        search:
	        for ( ; ; ) {
	            fp=fret;
	            ibig=0;
	            del=0.0;
	            // One sweep: minimize along each direction in turn, moving p after each line
	            // search.
	            for (int i = 0; i < (F.dim()); i++) {
	                fptt = fret;
					OneDimFunction StepF= new OneDimFunction(F, p, xi.col(i));
					Minimizer minimizer = new Minimizer(StepF, 0.0);
					MinimumPoint StepMinimum = minimizer.findMinimum();
					p = StepF.X(StepMinimum.getX().elem(0));
					fret=F.value(p);
					// step() returns the enclosing Minimizer's Step from its previous pass, which
					// does not change while this method runs.
					if (F.atMinimum(step())) {
					        break search;
			        }
	                if (fptt - fret > del) {
	                    del=fptt - fret;
	                    ibig=i;
	                }
	            }
	            // Stops when a sweep lowers F by too little in relative terms: with fp = 10 and
	            // fret = 10 - 1e-12, the left side is 2e-12, under the right side of about 2.1e-9.
	            if (2.0 * (fp - fret) <= ftol * (Math.abs(fp) + Math.abs(fret)) + TINY) {
			        break;
	            }
	            // ptt extrapolates the sweep's net move to 2p - pt, so from pt = (0, 0) to p = (1,
	            // 2) it is (2, 4); xit = (1, 2) is the candidate new direction.
	            ptt=p.prod(2.0).minus(pt);
	            xit=p.minus(pt);
	            pt=Vec.create(p.copy());
	            fptt=F.value(ptt);
	            // The net-move direction is adopted only if the extrapolated point beats fp and t
	            // is negative.
	            if (fptt < fp) {
	                t=2.0 * (fp - 2.0 * fret + fptt) * square(fp - fret - del) -del * square(fp - fptt);
	                if (t < 0.0) {
						OneDimFunction StepF = new OneDimFunction(F,p,xit);
		                Minimizer minimizer = new Minimizer(StepF, 0.0);
		                MinimumPoint StepMinimum = minimizer.findMinimum();
		                p = StepF.X(StepMinimum.getX().elem(0));
	                    xi = new ColMatrix(cols);
						fret = F.value(p);
		            	// The direction of largest drop is overwritten by the last one, and xit
		            	// takes the last slot, so the set keeps F.dim() directions.
		            	cols.set(ibig, cols.get(F.dim() - 1));
	                    cols.set(F.dim() - 1,xit);
	                    xi = new ColMatrix(cols);
	                }
	            }
	            if (F.atMinimum(step()) || timeUsed() > F.computationTime() || F.atMinimum(step()))
	                break;
	        }
	    	if (timeUsed() > F.computationTime())
	    		ErrorLogger.log("Numerical estimation spent too much time");
	        // Powell works without derivatives, so the gradient and Hessian are left null.
	        return new MinimumPoint(F, p, null, null);
	    }
	}
	// *****************************************************************************************************************
	private double square(final double x) {
		return x*x;
	}

    // *****************************************************************************************************************
    public double valWithSign(double a, double b) { return b < 0.0 ? -Math.abs(a) : Math.abs(a); }

	protected synchronized MinimumPoint dbrent(final Triplet T) throws Exception {
	    // Given a function f and its derivative function df, and given a bracketing
	    // triplet of abscissas ax, bx, cx [such that bx is between ax and cx, and
	    // f(bx) is less than both f(ax) and f(cx)], this routine isolates
	    // the minimum using a modification of Brents method that uses derivatives.
	    // Falls back to golden section search if it does not converge.

	    final int ITMAX = NR_MAXITERATIONS;
	    final double tol = 1.0E-12;
	    double a,b,
	    	x,xm,v,w,
	    	fu,fv,fw,fx,
	    	du,dv,dw,dx,
	    	d,e,
	    	u;
	    e=0.0;
	    d=0.0;
	    // The larger of 1e-12 and MinStep, so the outer loop's scale-based MinStep sets the
	    // precision.
	    double tol_ = Math.max(tol, MinStep);

	    synchronized (T) {
	        // a and b are the bracket ends in ascending order, and x, w and v (best point, second
	        // best, previous w) all start at the middle point.
	        a=Math.min(T.a, T.c);
	        b=Math.max(T.a, T.c);
	        x=T.b;
	        w=T.b;
	        v=T.b;
	    }
	    fx = F.value(x,true);
	    fv = fx;
	    fw = fx;
	    dx = F.getGradient().elem(0);
	    // A derivative larger than 1000 in magnitude sends the search to golden section on the
	    // same bracket.
	    if (Math.abs(dx) > 1000) // derivative too large, use golden section instead
	    	return golden(T);
	    dw = dx;
	    dv = dx;
	    // Allows at most ITMAX + 1 passes, and only while time remains; running out of either
	    // falls back to golden section.
	    for (int iter = 0;(timeUsed() <= F.computationTime()) && iter++ <= ITMAX;) {
	        xm=0.5 * (a + b);
	        double tol1=tol_ * Math.abs(x) + ZEPS;
	        double tol2=2.0 * tol1;

			// The test is met only once the bracket has shrunk to at most 4*tol1 and x lies close
			// enough to its midpoint.
			if (Math.abs(x-xm) <= (tol2-0.5*(b-a))) { // return OK
	        	return new MinimumPoint(F, x, fx);
	        }
	        // Secant steps from the derivatives at w and v are tried only if the step before last
	        // was larger than tol1.
	        if (Math.abs(e) > tol1) {
	            double d1=2.0 * (b - a), d2=d1; // Initialize these d's to an out-of-bracket value.
	            if (dw != dx) // Secant method.
	            	d1=(w - x) * dx / (dx - dw);
	            if (dv != dx) // Secant method.
	            	d2=(v - x) * dx / (dx - dv);
	            double u1=x + d1;
	            double u2=x + d2;
	            // Which of these two estimates of d shall we taken? We will insist
	            // that they be within the bracket, and on the side pointed to by the derivative at x:
	            boolean ok1=(a - u1) * (u1 - b) > 0.0 && dx * d1 <= 0.0;
	            boolean ok2=(a - u2) * (u2 - b) > 0.0 && dx * d2 <= 0.0;
	            double olde=e; // Movement on the step before last.
	            e=d;
	            if (ok1 || ok2) { // Take only an acceptable d, and if both are acceptable, then take the smallest one.
	                if (ok1 && ok2)
	                    d=(Math.abs(d1) < Math.abs(d2) ? d1 : d2);
	                else if (ok1)
	                    d=d1;
	                else
	                    d=d2;
	                // A secant step is used only if it is under half the step before last, and a
	                // trial point within tol2 of either end becomes a tol1 step toward the
	                // midpoint.
	                if (Math.abs(d) <= Math.abs(0.5 * olde)) {
	                    u=x + d;
	                    if (u - a < tol2 || b - u < tol2)
	                        d=valWithSign(tol1, xm - x);
	                } else {
		            d=0.5 * (e=(dx >= 0.0 ? a - x : b - x));
	                }
	            } else {
	            	d=0.5 * (e=(dx >= 0.0 ? a - x : b - x));
	            }
	        } else {
	            // Bisection toward the end the derivative points to: with a = 0, x = 1 and dx > 0,
	            // e = -1 and d = -0.5.
	            d=0.5 * (e=(dx >= 0.0 ? a - x : b - x));
	        }
	        // Steps smaller than tol1 are enlarged to tol1 with d's sign, and if that minimal step
	        // raises f, x is returned as the minimum.
	        if (Math.abs(d) >= tol1) {
	            u=x + d;
	            fu = F.value(u,true);
	            du = F.getGradient().elem(0);
	        } else {
	            u=x + valWithSign(tol1, d);
	            fu = F.value(u,true);
	            du = F.getGradient().elem(0);
	            if (fu > fx) {
	            	return new MinimumPoint(F, x, fx);
	            }
	        }
	        // A no-worse u becomes the new best, x becomes the bracket end on u's far side, and
	        // the old x and w move into w and v with their values and derivatives.
	        if (fu <= fx) {
	            if (u >= x)
	            	a=x;
	            else
	            	b=x;
	            v=w; w=x; x=u;
	            fv=fw; fw=fx; fx=fu;
	            dv=dw; dw=dx; dx=du;
	        } else {
	            // A worse u still narrows the bracket from its side and may replace w or v if it
	            // beats them.
	            if (u < x)
	            	a=u;
	            else
	            	b=u;
	            if (fu <= fw || w==x) {
	                v=w;
	                fv=fw;
	                w=u;
	                fw=fu;
	                dv=dw;
	                dw=du;
	            } else if (fu < fv || v==x || v==w) {
	                v=u;
	                fv=fu;
	                dv=du;
	            }
	        }
	    }
	    // Time or iterations ran out: golden section on the original bracket.
	    return golden(T);
	}
	// *****************************************************************************************************************
    private interface MiniMethod {
        /**
         * Each inner method searches from the data given to its constructor, and the outer
         * findMinimum builds a new one on every pass.
         */
        public MinimumPoint findMinimum() throws Exception;
    }
}

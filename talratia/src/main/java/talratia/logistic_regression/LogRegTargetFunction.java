/*
 * Exposes the negative weighted log-likelihood of a multinomial logistic regression model as a
 * target function for a numerical optimizer. A call to value(b, ...) records the parameter count
 * and has the model turn the vector into per-class coefficients. logLikelihood then installs those
 * coefficients on the model and copies them into current_beta. It splits the observations into
 * four ranges that run as parallel tasks for the value, and optionally for the gradient and
 * Hessian. The tasks read current_beta, weightVec, xvecs and noOfParameters, which must be set
 * before they are submitted; the summed results are stored for getGradient and getHessian.
 */
package talratia.logistic_regression;

import talratia.classes.ClassDef;
import talratia.data.DataPair;
import talratia.data.PackedXVector;
import talratia.numerical.TargetFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import matrix.BVec;
import matrix.Matrix;
import matrix.Vec;

import util.concurrent.Background;
import util.concurrent.GuardedBy;

class LogRegTargetFunction implements TargetFunction, Serializable {
	/**
	 * Incremented after each full evaluation and compared with MAX_EVALUATIONS in atMinimum.
	 */
	private final AtomicInteger noOfEval = new AtomicInteger(0);
	private final Vec weightVec;
	private final int Ydim;
	private static final double MAX_TIME = 10000.0;
	/**
	 * Maps (class, feature) to a position in the packed parameter vector. Only non-fixed entries
	 * get a position, numbered row by row: with two classes, two features and class 0 fixed, class
	 * 1's features get 0 and 1.
	 */
	private final int[][] betaIndex;
	private final int BetaDim;
	@GuardedBy("this")
	private Matrix hessianMat;
	@GuardedBy("this")
	private Vec grad;
	
	private static final long MAX_EVALUATIONS = 2000;
	private final LogisticRegressionModel model;
	/**
	 * Length of the last vector passed to value. It sizes every gradient and Hessian array, and
	 * logLikelihood rejects a count of zero.
	 */
	private int noOfParameters;
	private static final double MINSTEP = 1e-7;
	/**
	 * Coefficient arrays indexed by class, rebuilt on each logLikelihood call and only read by the
	 * parallel tasks.
	 */
	private final double[][] current_beta;
	private final int[] class_index;
	private final PackedXVector[] xvecs;

	public static final long serialVersionUID = 190308L;
	
	/**
	 * Fills logp with the log-softmax of the linear scores for observation k, subtracting the
	 * largest score before exponentiating so exp cannot overflow. For scores 0 and ln 3, max is ln
	 * 3, the summed exponentials are 4/3 and adj is ln 4, giving ln(1/4) and ln(3/4). The array
	 * passed in is overwritten and returned.
	 */
	protected double[] logprobChecked(int k, double[] logp) throws Exception {
		
		double max=Double.NEGATIVE_INFINITY;
		int maxc=model.classes();
		for(int c=0;c<maxc;c++) {
			double sum=model.xvecs()[k].prod(current_beta[c]);
			logp[c]=sum;
			max=Math.max(max, sum);
		}
		double sum=0;
		for(int c=0;c<maxc;c++) sum+=Math.exp(logp[c]-max);
		double adj=max+Math.log(sum);
		for(int c=0;c<maxc;c++) logp[c]-=adj;
		return logp;
	}
	
	@Override
	public double value ( final Vec b, boolean grad, boolean calculateHessian ) throws Exception {
		// Recorded before the evaluation because the parallel tasks size their arrays from it.
		noOfParameters = b.dim();
		final double val = logLikelihood( model.betaFromVector(b), grad, calculateHessian );

		noOfEval.incrementAndGet();
		return val;
	}

	@Override
	public double value ( final double d ) throws Exception {
		// A scalar argument is wrapped as a one-element parameter vector.
		return value( Vec.create( new double[] { d } ) );
	}

	@Override
	public double value ( final double d, boolean grad ) throws Exception {
		return this.value( Vec.create( new double[] { d } ) );
	}

	@Override
	public double value ( final Vec b ) throws Exception {
		return value( b, false, false );
	}

	@Override
	public double value ( final Vec b, boolean grad ) throws Exception {
		return value( b, grad, false );
	}

	public LogRegTargetFunction ( final LogisticRegressionModel model ) {
		this.model = model;
		this.Ydim = model.classes();
		this.class_index=model.class_index();
		this.xvecs=model.xvecs();
		// Rescales the weights so they sum to the population size: weights 1 and 3 with two
		// members give factor 0.5, and weights 0.5 and 1.5.
		double sc = model.population().size() / model.w().sum();
		weightVec = model.w().prod( sc );
		
		this.betaIndex = new int[model.classes()][model.x().dim()];
		int betaDim=0;
		for(int r=0;r<model.classes();r++) {
			for(int c=0;c<model.x().dim();c++) {
				if(!model.isFixed( r, c )) {
					betaIndex[r][c]=betaDim++;
				}
			}
		}
		this.BetaDim=betaDim;
		
		// Only the outer array is allocated here; logLikelihood fills each class's row before any
		// task runs.
		this.current_beta = new double[model.classes()][];
	}

	@Override
	public Vec getGradient () {
		return this.grad;
	}

	public Vec getGrad () {
	    return this.grad;
	}

	@Override
	public Matrix getHessian () {
		return this.hessianMat;
	}

	@Override
	public int dim () {
		return BetaDim;
	}

	@Override
	public double minStep () {
		return MINSTEP;
	}

	@Override
	public double tryStep () {
		return 1e-2;
	}

	@Override
	public double maxStep () {
		return 100;
	}

	@Override
	public double computationTime () {
		return MAX_TIME;
	}

	@Override
	public boolean hasDerivatives () {
		return true;
	}

	@Override
	public long evaluations () {
		return this.noOfEval.get();
	}

	public long maxEvaluations () {
		return MAX_EVALUATIONS;
	}

	@Override
	public boolean atMinimum ( final double step ) {
		// Stops once more than 2000 evaluations have run or the step falls below MINSTEP.
		return ( evaluations() > maxEvaluations() ) || ( step < this.minStep() );
	}
	
	/**
	 * Calculates, over all classes, the largest absolute sum of weighted residuals
	 * of the current parameter fit to data.
	 *
	 * @return the largest absolute weighted residual sum
	 */
	public synchronized double wResidualSum () {
	    // Starts at zero, so an empty class list yields 0.
	    double maks = 0.0;
	    for( ClassDef cls : model.list_of_classes() ) {
		final Vec residual = model.classIndicators().get( cls.index() ).toVec().minus( model.prob(cls) );
		maks = Math.max( maks, Math.abs( residual.weightedBy( weightVec ).sum().doubleValue() ) );
	    }
	    return Math.abs(maks);
	}

	/**
	 * Sets the given coefficients on the model and computes the negative weighted
	 * log-likelihood. Optionally computes and stores the negated gradient and Hessian.
	 *
	 * @param beta the coefficients per class
	 * @param calculateGrad whether to compute the gradient
	 * @param calculateHessian whether to compute the Hessian as well
	 * @return the negative weighted log-likelihood
	 */
	public double logLikelihood (Map<ClassDef,Vec> beta, boolean calculateGrad,boolean calculateHessian) throws Exception {
		double[] grad=null;
		double[][] hessian=null;
		synchronized (model) {
		    // The model receives the coefficients under its own monitor before anything is
		    // computed from them.
		    model.setBeta( beta );
		}
		
		if(noOfParameters==0) throw new ArithmeticException("no parameters");
		int n=model.yVec().dim();
		
		// Quarter boundaries of the observations: n = 10 gives 0, 2, 5, 7, 10, so the tasks cover
		// [0,2), [2,5), [5,7) and [7,10). With n below 4 some ranges are empty and contribute
		// zero.
		List<Integer> parts = Arrays.asList(0,n/4,n/2,3*n/4,n);
		
		Vec[] betaVecs=new Vec[model.classes()];
		for( ClassDef cls : model.list_of_classes() ) {
			betaVecs[cls.index()]=beta.get(cls);
		}
		
		// Copies each coefficient Vec into plain arrays so the worker tasks read doubles directly.
		for( ClassDef cls : model.list_of_classes() ) {
			Vec b=betaVecs[cls.index()];
			current_beta[cls.index()]=new double[b.dim()];
			for(int x=0;x<b.dim();x++) current_beta[cls.index()][x]=b.elem(x);
		}
		model.setCurrentBeta( current_beta );

		final double loglik = calculateLogLik( parts );
		
		// The Hessian is only computed when the gradient is also requested.
		if (calculateGrad) {
			grad=calculateGrad( parts );
			if (calculateHessian) {
				hessian=calculateHessian( parts, grad );
			}
		}
		
		// Results are published under the object's lock, which matches the getters' guarded
		// fields; the stored gradient is negated, and the summed Hessian terms already carry the
		// sign of the negative log-likelihood, so both agree with the returned value.
		synchronized (this) {
			if (calculateGrad) {
				this.grad=Vec.create( grad ).prod( -1.0 );
				if (calculateHessian) {
					hessianMat=Matrix.create( hessian );
				}
			}
		}
		
		return loglik;
	}

	private double[] calculateGrad ( List<Integer> parts ) throws InterruptedException, ExecutionException {
		double[] grad=new double[noOfParameters];
		List<Future<double[]>> grad_futures=new ArrayList<>();
		for(int p=0;p<4;p++) {
			Callable<double[]> task = new GradTask( parts.get( p ), parts.get( p + 1 ) );
			grad_futures.add( Background.submitParallelized( task ) );
		}
		// Waits for each quarter in submission order and adds its partial vector; an exception in
		// any task surfaces here as ExecutionException.
		for( Future<double[]> future : grad_futures ) {
			double[] part = future.get();
			for(int v=0;v<grad.length;v++) {
				grad[v]+=part[v];
			}
		}
		return grad;
	}
	
	private double[][] calculateHessian ( List<Integer> parts, double[] grad ) throws ExecutionException, InterruptedException {
		double[][] hessian=new double[noOfParameters][noOfParameters];
		List<Future<double[][]>> hessian_futures=new ArrayList<>();
		for(int p=0;p<4;p++) {
			Callable<double[][]> task = new HessianTask( parts.get( p ), parts.get( p + 1 ) );
			hessian_futures.add( Background.submitParallelized( task ) );
		}
		for( Future<double[][]> future : hessian_futures ) {
			double[][] part = future.get();
			// The size comes from grad.length, which equals noOfParameters, the size of each
			// task's square array.
			for(int v=0;v<grad.length;v++) {
				for(int v2=0;v2<grad.length;v2++) {
					hessian[v][v2]+=part[v][v2];
				}
			}
		}
		return hessian;
	}
	
	private double calculateLogLik ( List<Integer> parts ) throws ExecutionException, InterruptedException {
		List<Future<Double>> futures=new ArrayList<>();
		for(int p=0;p<4;p++) {
			Callable<Double> task=new LogLikTask( parts.get( p ), parts.get(p+1) );
			futures.add( Background.submitParallelized( task ) );
		}
		double loglik=0.0;
		for( Future<Double> future : futures ) {
			loglik+=future.get();
		}
		return loglik;
	}
	
	private double[][] contributionToHessian ( int k ) throws Exception {
		int p=noOfParameters;
		double[][] hessian=new double[p][p];
		
		final PackedXVector x=xvecs[k];
		double wgt=weightVec.elem(k);
				
		// A fresh buffer is used per call because several Hessian tasks run at once.
		double[] muk=LogisticRegressionModel.prob( new double[model.classes()], x, current_beta );
		
		for(DataPair vn:x) {
			for(DataPair vm:x) {
				double xprod=wgt*vn.value()*vm.value();
				// Class 0 is skipped in both loops, so its coefficients receive no Hessian terms.
				// Each pair of features adds w x_n x_m mu_i (delta_ib - mu_b).
				for(int i=1;i<Ydim;i++) {
					for(int b=1;b<Ydim;b++) {
						hessian[betaIndex[i][vn.index()]][betaIndex[b][vm.index()]]+=xprod*muk[i]*((i==b?1:0)-muk[b]);
					}
				}
			}
		}
		
		return hessian;
	}
	
	@SuppressWarnings("NonSerializableFieldInSerializableClass")
	private class GradTask implements Callable<double[]> {
		private final int begin;
		private final int end;
		/**
		 * Per-task probability buffer, reused for every observation in the range, so tasks never
		 * share it.
		 */
		private final double[] probabilities;

		public GradTask ( int begin, int end ) {
			this.begin = begin;
			this.end = end;
			probabilities=new double[model.classes()];
		}

		@Override
		public double[] call () throws Exception {
			final int p = noOfParameters;
			double[] grad = new double[p];
			for( int k = begin; k < end; k++ ) {
				double[] observation_grad = contributionToGrad( k );
				for( int v = 0; v < p; v++ ) {
					grad[v] += observation_grad[v];
				}
			}
			return grad;
		}

		private double[] contributionToGrad ( int k ) throws Exception {
			final int index = class_index[k];
			final PackedXVector xvec = xvecs[k];

			// Calculate the result and
			// (delta-mu)._k
			double[] delta_minus_muk = new double[model.classes()];
			double[] muk=LogisticRegressionModel.prob( probabilities, xvec, current_beta );

			// delta - mu
			for( int z = 1; z < Ydim; z++ ) {
				delta_minus_muk[z]=-muk[z];
			}
			delta_minus_muk[index]+=1.0;
			
			// contribution to the gradient
			final int p = noOfParameters;
			double[] grad = new double[p];
			
			final double wgt=weightVec.elem(k);
			for( int a = 1; a < Ydim; a++ ) {
				for( DataPair pair : xvec ) {
					// Adds w x_j (delta_a - mu_a) for each stored feature; logLikelihood negates
					// the summed vector when storing it.
					grad[betaIndex[a][pair.index()]]+=wgt*pair.value()*(delta_minus_muk[a]);
				}
			}

			return grad;
		}
	}
	
	@SuppressWarnings("NonSerializableFieldInSerializableClass")
	private class HessianTask implements Callable<double[][]> {
		private final int begin;
		private final int end;

		public HessianTask ( int begin, int end ) {
			this.begin = begin;
			this.end = end;
		}

		@Override
		public double[][] call () throws Exception {
			final int p = noOfParameters;
			double[][] hessian = new double[p][p];
			for( int k = begin; k < end; k++ ) {
				double[][] observation_hessian = contributionToHessian( k );
				for( int v = 0; v < p; v++ ) {
					for(int v2=0;v2<p;v2++) {
						hessian[v][v2] += observation_hessian[v][v2];
					}
				}
			}
			return hessian;
		}
	}

	@SuppressWarnings("NonSerializableFieldInSerializableClass")
	private class LogLikTask implements Callable<Double> {
		private final int begin;
		private final int end;

		public LogLikTask ( int begin, int end ) {
			this.begin = begin;
			this.end = end;
		}

		@Override
		public Double call () throws Exception {
			double sum = 0.0;
			// The buffer is reused across the observations of this range, and logprobChecked
			// overwrites it each time.
			double[] logp = new double[model.classes()];
			for( int k = begin; k < end; k++ ) {
				final double wgt = weightVec.elem( k );
				logp = logprobChecked( k, logp );
				sum += wgt * logp[class_index[k]];
			}
			// Negated so that the sum across tasks is the negative log-likelihood to be minimized.
			return -sum;
		}
	}

}

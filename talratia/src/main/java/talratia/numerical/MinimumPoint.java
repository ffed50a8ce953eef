/*
 * Holds the result of a minimization: the argument as a Vec and, where the caller supplies them, a
 * gradient and a Hessian. The scalar constructors wrap a double in a one-element Vec and leave the
 * missing parts null, so getDva and getHessian can return null.
 */
package talratia.numerical;

import java.io.Serializable;

import matrix.Matrix;
import matrix.Vec;

/**
 * Represents a minimum point, its gradient and Hessian.
 *
 */
public class MinimumPoint implements Serializable{

	private final Vec xVec;
	private final Vec gradVec;
	private final Matrix hessian;

	public MinimumPoint(TargetFunction fn, Vec x, Vec grad, Matrix hessian) throws Exception {
		xVec = x;
		gradVec = grad;
		this.hessian = hessian;
	}

	public MinimumPoint(TargetFunction fn, double x) throws Exception {
		xVec = Vec.create(new double[]{x});
		gradVec = null;
		hessian = null;
	}
	
	/**
	 * The second double is stored as a one-element gradient, and the Hessian stays null.
	 */
	public MinimumPoint(TargetFunction fn, double x, double grad) throws Exception {
		xVec = Vec.create(new double[]{x});
		gradVec = Vec.create(new double[]{grad});
		hessian = null;
	}
	
	public Vec getX() { return xVec; }
	public Vec getDva() { return gradVec; }
	public Matrix getHessian() { return hessian; }

	public String toString() {
		return xVec.asList().toString();
	}
}

/*
 * Fits y on the three six-element columns by least squares, beta = (X'X)^-1 X'y, then rebuilds the
 * results through P = (X'X)^-1 X'. Each comparison takes an absolute difference. Any
 * SingularException from the matrix calls is logged by main.
 */
package util.speed;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.ColMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

public class Projections {

    public static void main(String[] s) {
	try {
	    new Projections().run();
	} catch (SingularException ex) {
	    Logger.getLogger("global").log(Level.SEVERE, null, ex);
	}
    }

    public void run() throws SingularException {
	Vec x1 = new Vec("x1", new int[]{1, 2, 6, 3, 4, 1});
	Vec x2 = new Vec("x2", new int[]{3, 5, 6, 9, 1, 5});
	Vec x3 = new Vec("x3", new int[]{1, 3, 1, 2, 2, 1});
	Vec y = new Vec("y", new int[]{1, 2, 5, 2, 2, 1});
	Vec tx = new Vec("tx", new int[]{10, 13, 17});
	Matrix x = new ColMatrix(Arrays.asList(x1, x2, x3));
	Vec xy = x.t().prod(y).col(0);
	Vec beta = x.t().prod(x).inv().prod(xy).col(0);
	Matrix P = x.t().prod(x).inv().prod(x.t());
	Matrix betaM = new ColMatrix(Arrays.asList(beta));
	P.prod(y).minus(betaM).abs().max();
	Vec projSum = new Vec("sum", new int[]{0, 0, 0});
	double sum = 0.0;
	// Each k adds column k of P scaled by y[k], so after all six the sum is P y, which is beta.
	// Likewise the dd terms add up to tx' P y, which is tx' beta.
	for (int k = 0; k < x1.dim(); ++k) {
	    Vec pk = P.col(k);
	    Vec py = pk.prod(y.elem(k));
	    projSum = projSum.plus(py);
	    double dd = pk.t().prod(tx).prod(y.elem(k)).toDouble();
	    sum += dd;
	}
	projSum.minus(beta).abs().max();
	double ordinary = tx.t().prod(beta).toDouble();
	Math.abs(sum - ordinary);
    }
}

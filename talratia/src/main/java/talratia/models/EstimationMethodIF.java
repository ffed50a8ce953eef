/*
 * Named, serializable view of an estimation method's results: coefficients, residual variance,
 * degrees of freedom, singularity and weight use.
 */
package talratia.models;

import talratia.parameters.Residual;

import java.io.Serializable;

import matrix.Vec;

import util.name.Named;

public interface EstimationMethodIF extends Serializable, Named {

    Vec beta();

    double sigma2(Residual residual);

    int df();

    boolean singular();

    boolean usesWeights();

    Vec weights();

}

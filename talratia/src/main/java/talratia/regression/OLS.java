package talratia.regression;

import talratia.models.EstimationMethodIF;
import talratia.models.ModelIF;
import talratia.parameters.Residual;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.ColMatrix;
import matrix.ConstantVec;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.contract.PreCondition;

/**
 * <pre>
 * Implementation of OLS estimator for the regression model
 *</pre>
 */
public class OLS implements EstimationMethodIF {
	/** model */
	private final ModelIF model;

	/** singularity */
	private final AtomicBoolean singularity;
	/** map of variable to cross products vector */
	private final CrossProductSet crossProducts;

	/**
	 * Constructor for OLS
	 * @param model
	 * @param crossProducts
	 */
	public OLS(LinearRegressionIF model,CrossProductSet crossProducts) {
		PreCondition.notNull("arg",model,crossProducts);
		this.model = model;
		singularity = new AtomicBoolean(false);
		this.crossProducts = crossProducts;
	}

	@Override
	public boolean singular() {
		return singularity.get();
	}

	public String nameString() {
		return "OLS";
	}

	/**
	 * Estimates the beta vector; falls back to the generalized inverse when X'X is singular.
	 */
	public Vec beta() {
		Vec b = Vec.create(new double[model.x().xVariables().size()]);
		Matrix xtx = crossProducts.get(model.x().xVariables());
		Vec xtyVec = crossProducts.get(model.x().xVariables(),model.y().asVec());
		Matrix xty = new ColMatrix(Arrays.asList(xtyVec));
		// The flag is reset before each estimate, so it only reflects the latest call to beta.
		singularity.set(false); // actually may be singular!
		try {
			// If the dimensions of X'X and X'y disagree, no solve is attempted and a zero vector
			// of length xdim is returned.
			if(xtx.cols() == xty.rows()) {
				b = xtx.solve(xty).col(0);
			}
		}
		catch(SingularException ex) {
			// On a singular X'X the generalized inverse still gives an estimate, and the flag
			// records that it is not unique.
			singularity.set(true);
			b = xtx.ginv().prod(xty).col(0);
		}
		return b;
	}

	public ModelIF model() {
		return model;
	}

	/**
	 * Number of x variables (and corresponding beta parameters)
	 * @return size of variable space of model
	 */
	public int xdim() {
		return model.x().xVariables().size();
	}

	/**
	 * Degrees of freedom for OLS is (no of rows - no of x variables)
	 * @return
	 */
	public int df() {
		// Residual degrees of freedom, for example 50 rows and 3 x variables give 47. This can be
		// zero or negative when there are too few rows.
		return model.y().actor().dim() - xdim();
	}

	public double sigma2(Residual e) {
		// With df zero this division yields infinity or NaN, not an exception.
		return e.sumOfSquares() / df();
	}

	/**
	 * Returns false
	 */
	public boolean usesWeights() {
		return false;
	}

	public String toString() {
		return nameString();
	}

	/**
	 * All 1's
	 */
	@Override
	public Vec weights() {
		// OLS weights every row equally, one entry per row of the response data.
		return new ConstantVec(model.y().actor().dim(),1.0);
	}
}

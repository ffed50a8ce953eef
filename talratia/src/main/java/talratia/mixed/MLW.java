package talratia.mixed;

import talratia.data.role.Response;
import talratia.parameters.Residual;

import matrix.ColMatrix;
import matrix.DiagonalMatrix;
import matrix.Matrix;
import matrix.Vec;

import util.concurrent.GuardedBy;

/**
 * ML estimation in which every cross product is weighted by the diagonal weight matrix; the
 * weights arrive through the shared five-argument constructor that the algorithm looks up by
 * reflection.
 */
public class MLW extends ML {

    /** Diagonal matrix with weights on diagonal. <code>Null</code> in the
     * default instance. */
    private final DiagonalMatrix w;

    /** Cached weights. */
    @GuardedBy("this")
    private Vec weights;
    
    /** Creates a new instance of MLW
     */
    public MLW() {
        // The default instance only serves as a method choice; w stays null, so sigma2 and the
        // weighted products must not be called on it.
        w = null;
    }

    /**
     * Constructor.
     * 
     * @param weights
     * @param x
     * @param z
     * @param t
     * @param y
     */
    public MLW(Vec weights, Matrix x, Matrix z, Tmatrix t, Response y) {
        // The weights are also passed to the superclass, so that the unweighted parts there see
        // the same vector.
        super(weights, x, z, t, y);
        this.weights = weights;
        w = DiagonalMatrix.create(weights);
    }

    /**
     * Name of the method.
     *
     * @return Name suitable for reports.
     */
    @Override
    public String nameString() {
        return "ML-W";
    }

    /**
     * @return Sigma2 estimate.
     * @param e
     */
    @Override
    public double sigma2(Residual e) {
        // The response is weighted by the weights and then by the residual, summed and divided by
        // df().
        return y().weightedBy(w.diagonal()).weightedBy(e.value()).sum() / df();
    }

    // Override algebra
    // ----------------
    /**
     * Weighted matrix product.
     */
    @Override
    protected Matrix zy(Matrix z, Vec y) {
        // Each product inserts the weight matrix between its factors, that is Z'Wy here, in place
        // of the unweighted product.
        return w.weightedProd(z, new ColMatrix(y));
    }

    /**
     * Weighted matrix product.
     */
    @Override
    protected Matrix xty(Matrix x, Vec y) {
        return w.weightedProd(x, new ColMatrix(y));
    }

    /**
     * Weighted matrix product.
     */
    @Override
    protected Matrix xtx(Matrix x) {
        return w.weightedProd(x, x);
    }

    /**
     * Weighted matrix product.
     */
    @Override
    protected Matrix xtz(Matrix x, Matrix z) {
        return w.weightedProd(x, z);
    }

    @Override
    public boolean usesWeights() {
        return true;
    }

    @Override
    public String toString() {
        String name;
        if (weights == null) {
            name = nameString();
        } else {
            // The weights' own name is shown so that reports tell which weighting was used.
            name = nameString() + " with weights defined as " + weights.nameString();
        }
        return name;
    }

    @Override
    public Vec weights() {
        return weights;
    }

    @Override
    public boolean equals(Object arg) {
        // Equality is the same as in the superclass, so an unweighted and a weighted instance
        // compare only by what the superclass checks.
        boolean equals = this == arg;
        if (!equals) {
            equals = super.equals(arg);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with any equals the superclass defines.
        return 0;
    }
}

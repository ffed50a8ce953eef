/*
 * Draws vectors from a multivariate normal distribution with mean mu and covariance cov, using the
 * random source given to the constructor. Each call factors cov again, so a matrix that cholesky
 * rejects raises DomException on every call.
 */
package talratia.simulation;

import java.util.Random;

// may throw domain exception
public class MultiNormal {

    private final matrix.Vec mu;
    private final matrix.Matrix cov;
    private final Random rand;

    public MultiNormal( matrix.Vec mu, matrix.Matrix cov, Random rand ) {
        this.mu = mu; this.cov = cov;
        this.rand = rand;
    }

    public matrix.Vec realization()  throws talratia.exception.DomException {
        matrix.Matrix covChol = null;
        try {
           covChol = cov.cholesky();
        } catch ( Exception ex ) {
          ex.printStackTrace();
          throw new talratia.exception.DomException( ex.getMessage(),
                                           new util.exceptions.Cause( "Cholesky decomposition failed" ) );
        }
        int dim = mu.dim();
        double[] elem = new double[dim];
        for( int k = 0; k < dim; k++ ) elem[k] = rand.nextGaussian();
        // Multiplies the Cholesky factor by dim independent standard normals, takes column 0 of
        // the resulting matrix, then shifts it by mu; cov must match mu's dimension.
        return covChol.prod( matrix.Vec.create( elem ) ).col( 0 ).plus( mu );
    }

} // end of class

/*
 * Draws doubles uniformly between a and b from the generator RandomNumbers supplies at
 * construction.
 */
package talratia.simulation;

import java.util.Random;

/**
 * Uniform random number distribution.
 */
public class Uniform implements DistributionIF {

    private final double a, b;
    private final Random rand;


    /**
     * Constructor.
     */
    public Uniform(double a, double b) {
        this.a = a; this.b = b;
        this.rand = RandomNumbers.generator();
    }

    @Override
    public double realization() {
        double q = rand.nextDouble();
        // With q in [0,1) the result moves from b toward a; a=0, b=1 and q=0.3 give 0.7.
        return q * a + (1.0-q) * b;
    }

}

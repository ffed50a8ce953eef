package talratia.simulation;

import java.io.Serializable;
import java.util.Random;

import util.contract.PreCondition;

/**
 * Draws share the generator from RandomNumbers, so one seed there fixes every sequence.
 */
public class Normal implements DistributionIF, Serializable {

 private final String name;
 private final String prefix;
 private double mu;
 private double std;
 private final Random rand;

 public static final long serialVersionUID = 190308L;

 // creates a named normal; mean and standard deviation stay 0
 public Normal( String name, String prefix ) {
  this.name = name;
  this.prefix = prefix;
  this.rand = talratia.simulation.RandomNumbers.generator();
 }

 /** creates a normal with mean mu and variance var */
 public Normal( double mu, double var ) {
   PreCondition.checkR( var >= 0, "Negative Variance" );
   this.name = ""; this.prefix = "";
   // Stores the standard deviation, not the variance: var=4 gives std=2.
   this.mu = mu; this.std = Math.sqrt( var );
   this.rand = talratia.simulation.RandomNumbers.generator();
 }

 public double realization() {
    return mu + std*rand.nextGaussian();
 }

} // end of class

/*
 * Holds one process-wide Random seeded with 123; setGenerator replaces it for every later caller.
 */
package talratia.simulation;

import java.util.Random;

public class RandomNumbers {

 private static final long seed = 123;
 private static Random rand = new Random( seed );

 public static Random generator() {
  return rand;
 }

 public static void setGenerator( Random rand ) {
  RandomNumbers.rand = rand;
 }

} // end object

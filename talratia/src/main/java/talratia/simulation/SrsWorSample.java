/*
 * Draws simple random samples without replacement from a dataset, using the shared generator from
 * RandomNumbers. draw keeps the chosen rows in population order and adds a constant weight column.
 * drawWithoutDomain drops the chosen units that carry one label value and adds no weight.
 */
package talratia.simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SrsWorSample implements talratia.simulation.SamplerIF {

     public static final String SAMPLE_IS_DRAWN = "DrewSample";

     public talratia.data.DatasetIF draw( talratia.data.DatasetIF population, int n ) {
      List<Integer> subset = SRSWOR( n, population.dim() );
      java.util.Collections.sort(subset);
      talratia.data.DatasetIF sample = population.subset( subset );
      // add the weight to the sample
      double f = ((double) population.dim())/n;
      // Every sampled unit gets weight N/n; e.g. N=1000 and n=50 give 20.
      matrix.Vec w = new matrix.ConstantVec( n, f );
      w.setName( talratia.simulation.SamplerIF.WEIGHT );
      sample.add( w );
      System.out.println( "sample is ready" );
      return sample;
     }

     // draws a sample without units of a domain
     public talratia.data.DatasetIF drawWithoutDomain( talratia.data.DatasetIF population, int n,
              String labelVar, int remove ) {
      List<Integer> subset = SRSWOR( n, population.dim() );
      java.util.Collections.sort(subset);
      matrix.IVec label = new matrix.IVec( population.variable( labelVar ) );
      // remove units of the class remove
      int unit = 0;
      // Units are dropped after drawing, so the result can hold fewer than n rows.
      for( Number d : label ) {
         if( d.intValue() == remove ) subset.remove( Integer.valueOf( unit ) );
         unit++;
      }
      return population.subset( subset );
     }

     /** Simple random selection without replacement of n indices out of 0 ... Npop-1. */
     public static List<Integer> SRSWOR( int n, int Npop ) throws IllegalArgumentException {
     System.out.println( "called SRSWOR: " + n + " " + Npop );
     List<Integer> s = new ArrayList<>();
     if( n <= Npop && n > 0 && Npop > 0 ) {
       Random rand = talratia.simulation.RandomNumbers.generator();
       // Rejection draws are used while n is at most half of Npop, so repeats stay rare; the
       // indices come out in draw order.
       if( n <= Npop/2 ) {
         boolean[] drawn = new boolean[Npop];
         for( int k = 0; k < n; k++ ) {
            int draw;
            do draw = rand.nextInt(Npop); while( drawn[draw] );
            s.add( draw );
            drawn[draw] = true;
         }
       }
       else {
         // select Npop-n units to reject and take the others
         boolean[] reject = new boolean[Npop];
         // run simple random selection without replacement
         int take = 0;
         // Here Npop-n is at most Npop/2, so the recursive call takes the first branch and goes no
         // deeper; the kept units come out in ascending order.
         List<Integer> rejSample = SRSWOR( Npop - n, Npop );
         for( int elem : rejSample ) reject[elem] = true;
         for( int k = 0; k < Npop; k++ ) {
             if( !reject[k] ) {
            	s.add( k );
            	take += 1;
             }
         }
         assert take == n;
       }
       return s;
     }
     throw new IllegalArgumentException( "n=" + n + ", N=" + Npop );
    }

} // end object

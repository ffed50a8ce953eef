/*
 * Draws probability-proportional-to-size samples from a dataset, with sizes read from the variable
 * named in the constructor. draw uses sys to pick distinct row indices, restricts every variable
 * to those rows in a new dataset, and adds a weight equal to the inverse of n times each unit's
 * share of the total size. lahiri is a separate selector that can pick a unit more than once. Both
 * selectors fetch the shared generator from RandomNumbers on each call, so results depend on all
 * earlier use of it.
 */
package talratia.simulation;

import java.util.ArrayList;
import java.util.List;

import util.exceptions.InternalException;

public class PPSSample implements talratia.simulation.SamplerIF {

     private final String sizeVariable;

     private java.util.Random rand;

     public PPSSample( String sizeVariable ) {
      this.sizeVariable = sizeVariable;
     }

     public static final String SAMPLE_IS_DRAWN = "DrewSample";

     public talratia.data.DatasetIF draw( talratia.data.DatasetIF population, int n ) {
       matrix.Vec pX = matrix.Vec.create( population.variable( sizeVariable ) );
       List<Integer> subset = sys( n, population.dim(), pX );

       System.out.println( "drawing vectors " + population.nameList() );
       List<matrix.BaseVec> vecs = new ArrayList<>();
       // The indices from sys come out ascending, so sample rows keep population order.
       for( matrix.BaseVec vec : population.vectors( population.nameList() ) ) {
          matrix.Vec sub = (new matrix.SubVec( vec, subset )).toVec();
          sub.setName( vec.name() );
          vecs.add( sub );
       }
       talratia.data.DatasetIF sample = new talratia.data.VecDataset( vecs );
       // create the weights and add to sample
       matrix.Vec winPop = pX.dividedBy( pX.sum().doubleValue() ).prod( n ).inv();
       // The population gets the weight column only on the first draw; later draws with another n
       // leave that column as it was.
       if( !population.contains( talratia.simulation.SamplerIF.WEIGHT ) ) {
          winPop.setName( talratia.simulation.SamplerIF.WEIGHT );
          population.add( winPop );
       }
       System.out.println( "wpop range " + winPop.min() + "," + winPop.max() );

       // Weight of unit i is sum(x)/(n*x_i); e.g. sizes 1,3,4,2 and n=2 give sum 10 and weights 5,
       // 1.67, 1.25, 2.5.
       matrix.Vec w = winPop.sub( subset );
       w.setName( talratia.simulation.SamplerIF.WEIGHT );
       sample.add( w );
       return sample;
     }

     /* PPS with the lahiri sampling method */
     public matrix.IVec lahiri( int n, int Npop, matrix.Vec pX ) throws IllegalArgumentException {
       // Acceptance-rejection: a unit is picked uniformly and a height uniformly in [0, max size),
       // and the unit is kept when the height is below its size. Accepted units are therefore
       // drawn in proportion to size.
       int[] s = new int[n];
       if( n <= Npop && n > 0 && Npop > 0 ) {
         this.rand = talratia.simulation.RandomNumbers.generator();
         double xmax = pX.max();
         int taken = 0;
         while( taken < n ) {
            int i = rand.nextInt(Npop);
            double t = rand.nextDouble()*xmax;
            // A unit is taken when t is below its size; the same unit can be taken more than
            // once.
            if( t < pX.elem ( i ) ) {
               s[taken++] = i;
            }
         }
         matrix.IVec sample = new matrix.IVec( s );
         System.out.println( "sample.dim=" + sample.dim() );
         return sample;
       }
       throw new IllegalArgumentException( "n=" + n + ", N=" + Npop );
     } // end lahiri

     public List<Integer> sys( int n, int Npop, matrix.Vec pX ) throws IllegalArgumentException {
       List<Integer> sample = new ArrayList<>();
       if( n <= Npop && n > 0 && Npop > 0 ) {
          if( pX.dim() != Npop ) throw new IllegalArgumentException( "N=" + Npop + " x.dim=" + pX.dim() );
          // create the intervals
          double[] lower = new double[Npop]; double[] upper = new double[Npop];
          // Unit k covers [lower[k], upper[k]) on the cumulative size axis; e.g. sizes 1,3,4,2
          // give [0,1), [1,4), [4,8), [8,10).
          lower[0] = 0;
          upper[0] = pX.elem( 0 );
          System.out.println( "x interval 0:" + lower[0] + "..." + upper[0] );
          int k = 1;
          while( k < pX.dim() ) {
            lower[k] = upper[k-1];
            upper[k] = lower[k] + pX.elem( k );
            k++;
          }
          double xsum = upper[pX.dim() - 1];
          assert Math.abs( xsum - pX.sum().doubleValue() ) < 1.0e-6;
          // determine the n selection points: a random start point in [0,xsum)
          // and the next points at equal intervals, wrapping around at xsum
          this.rand = talratia.simulation.RandomNumbers.generator();
          double[] points = new double[n];
          double start = (xsum)*rand.nextDouble();
          System.out.println( "x start:" + start );
          // With sizes 1,3,4,2 and n=2 the interval is 5; start 3.2 gives points 3.2 and 8.2,
          // which fall in units 1 and 3.
          double interval = xsum/(n);
          System.out.println( "x interval:" + interval );
          points[0] = start;
          k = 1;
          while( k < n ) {
             points[k] = points[k-1] + interval;
             // E.g. start 7 with interval 5 gives 12, which wraps to 2 and falls in unit 1.
             if( points[k] > xsum ) points[k] = points[k] - xsum; // wrap around
             k++;
          }
          // Sorting is needed because the scan below only moves forward from the last matched
          // unit.
          java.util.Arrays.sort( points );
          assert points[0] != 0.0;
          int ind = 0; k = 0;
          while( k < n ) {
             double x = points[k];
             int index = ind;
             while( index < Npop ) {
                if( lower[index] <= x && x < upper[index] ) {
                   sample.add( index );
                   // Keeping index instead of index+1 lets a second point in the same interval
                   // find that unit again.
                   ind = index; // search further for next index in that interval
                   break;
                }
                index += 1;
             }
             k += 1;
          }
          System.out.println( "sample(0,10):" );
          for ( k = 0; k < Math.min( 10, sample.size() ); k++ )
            System.out.println( "obs. " + k + ":" + sample.get( k ) );
          // A unit whose size exceeds the interval can hold two points; such a draw raises
          // InternalException instead of returning duplicates.
          if( new java.util.HashSet<>( sample ).size() != sample.size() )
              throw new InternalException( "Some elements more than once" );
          return sample;
       }
       throw new IllegalArgumentException( "n=" + n + ", N=" + Npop );
     } // end sys

} // end object

/*
 * Compares estimators by reading per-domain MSE files and reporting, for each named class of
 * domains, the median relative improvement of one estimator over another. The constructor inverts
 * the class-to-domains map into a domain-index-to-class lookup. mse loads one file into an
 * index-to-MSE map. The two-map relimp computes a percentage per domain, groups these by class and
 * reduces each group with median. run and runLFS pass fixed pairs of files through these steps and
 * print the results.
 */
package talratia.simulation;

import talratia.domain.DomainIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** reads the MSEs per domain of several estimators from files
 * and computes, per named class of domains, the relative improvements
 * between pairs of estimators.
 */
public class Relimp {

   private final Map<String,Set<DomainIF>> classes;
   private final Map<Integer,String> classification;

   public Relimp( Map<String,Set<DomainIF>> classes ) {
     this.classes = classes;
     this.classification = new HashMap<>();
     for( String cls : classes.keySet() ) {
        System.out.println( "size class " + cls + " size=" + classes.get( cls ).size() );
        for( DomainIF domain : classes.get( cls ) ) {
           // A domain listed in several classes keeps the class visited last.
           this.classification.put( domain.index(), cls );
        }
     } // end outer for
   }

   public void runLFS() throws Exception {
     Map<Integer,Double> lgreg = mse( "c:\\data\\lgreg-sc.txt" );
     Map<Integer,Double> lsyn = mse( "c:\\data\\lsyn-sc.txt" );
     Map<Integer,Double> mlgreg = mse( "c:\\data\\mlgreg-sc.txt" );
     Map<Integer,Double> mlsyn = mse( "c:\\data\\mlsyn-sc.txt" );
     System.out.println( "   relimp(lgreg->mlgreg):" + relimp( lgreg, mlgreg ) );
     System.out.println( "   relimp(lsyn->mlsyn):" + relimp( lsyn, mlsyn ) );
   }

   public void run() throws Exception {
     Map<Integer,Double> lgregCC = mse( "c:\\data\\lgreg-cc.txt" );
     Map<Integer,Double> lsynCC = mse( "c:\\data\\lsyn-cc.txt" );
     Map<Integer,Double> lgregSC = mse( "c:\\data\\lgreg-sc.txt" );
     Map<Integer,Double> lsynSC = mse( "c:\\data\\lsyn-sc.txt" );
     Map<Integer,Double> lgregSS = mse( "c:\\data\\lgreg-ss.txt" );
     Map<Integer,Double> lsynSS = mse( "c:\\data\\lsyn-ss.txt" );
     Map<Integer,Double> mlgregSC = mse( "c:\\data\\mlgreg-sc.txt" );
     Map<Integer,Double> mlsynSC = mse( "c:\\data\\mlsyn-sc.txt" );
     Map<Integer,Double> mlgregSS = mse( "c:\\data\\mlgreg-ss.txt" );
     Map<Integer,Double> mlsynSS = mse( "c:\\data\\mlsyn-ss.txt" );

     System.out.println( "   relimp(lsynCC->lsynSC):" + relimp( lsynCC, lsynSC ) );
     System.out.println( "   relimp(lsynCC->mlsynSC):" + relimp( lsynCC, mlsynSC ) );
     System.out.println( "   relimp(lsynCC->lsynSS):" + relimp( lsynCC, lsynSS ) );
     System.out.println( "   relimp(lsynCC->mlsynSS):" + relimp( lsynCC, mlsynSS ) );

     System.out.println( "   relimp(lgregCC->lgregSC):" + relimp( lgregCC, lgregSC ) );
     System.out.println( "   relimp(lgregCC->mlgregSC):" + relimp( lgregCC, mlgregSC ) );
     System.out.println( "   relimp(lgregCC->lgregSS):" + relimp( lgregCC, lgregSS ) );
     System.out.println( "   relimp(lgregCC->mlgregSS):" + relimp( lgregCC, mlgregSS ) );

     System.out.println( "   relimp(lsynSC->mlsynSC):" + relimp( lsynSC, mlsynSC ) );
     System.out.println( "   relimp(lgregSC->mlgregSC):" + relimp( lgregSC, mlgregSC ) );

     System.out.println( "   relimp(lsynSS->mlsynSS):" + relimp( lsynSS, mlsynSS ) );
     System.out.println( "   relimp(lgregSS->mlgregSS):" + relimp( lgregSS, mlgregSS ) );
   } // end run

   // read MSEs per domain index from a file and store them in a map
   private Map<Integer,Double> mse( String filename ) throws Exception {
      Map<Integer,Double> map = new LinkedHashMap<>();
      java.io.File file = new java.io.File( filename );
      java.io.FileInputStream stream = new java.io.FileInputStream( file );
      java.nio.channels.FileChannel channel = stream.getChannel();
      java.util.Scanner scanner = new java.util.Scanner( channel );
      try {
        while( scanner.hasNext() ) {
          // The file is read as whitespace-separated pairs of an integer domain index and its MSE;
          // a trailing index without a value makes next throw NoSuchElementException.
          Integer index = Integer.parseInt( scanner.next() );
          Double mse = Double.parseDouble( scanner.next() );
          map.put( index, mse );
        }
      } finally {
         stream.close();
         channel.close();      
      }
      System.out.println( "   read map: " + map );
      // Prints the root MSE for domains 1, 15, 31 and 32, looked up under keys 0, 14, 30 and 31;
      // each of these keys must be in the file, or unboxing the null result throws.
      int[] domains = new int[] { 1,15,31,32 };
      for( int dom : domains ) {
         System.out.println( "   filename: " + filename + "RRMSE" + dom + ":" + Math.sqrt( map.get( dom-1 ) ) );
      }
      return map;
   } // end mse

   // compute relimps per class for two maps of MSEs
   private Map<String,Double> relimp( Map<Integer,Double> mse1, Map<Integer,Double> mse2 ) {
     Map<String,List<Double>> vecs = new HashMap<>();
     for( String cls : classes.keySet() ) vecs.put( cls, new ArrayList<>() );
     assert mse1 != null && mse2 != null;
     // Each index of mse1 must also be a key of mse2 and of classification; otherwise a null value
     // or class makes the call fail.
     for( Integer index : mse1.keySet() ) { // must be the same
         String cls = classification.get( index );
         double relimp = relimp( mse1.get( index ), mse2.get( index ) );
         vecs.get( cls ).add( relimp );
     }
     // The result keeps the iteration order of classes.keySet() so that printed results follow the
     // class order.
     Map<String,Double> map = new LinkedHashMap<>(); // keep ordering of classes
     for( String cls : classes.keySet() ) {
        map.put( cls, median( cls, vecs.get( cls ) ) );
     }
     return map;
   } // end relimp

   private double relimp( double mse1, double mse2 ) {
     // Percentage of mse2 by which mse1 exceeds it; e.g. mse1=1.2 and mse2=1.0 give 20, so a
     // positive value means the second estimator has the smaller MSE.
     return 100*(mse1 - mse2 )/mse2;
   }

   // prints the mean and returns the median
   private double median( String cls, List<Double> vec ) {
     double sum = 0;
     double n = vec.size();
     System.out.println( "relimps for " + cls + ":" + vec );
     double[] d = new double[(int) n];
     int ind = 0;
     for( Double elem : vec ) {
        sum += elem; d[ind++] = elem;
     }
     double md = matrix.Vec.create( d ).median();
     System.out.println( "relimp mean for " + cls + ":" + sum/n + " median=" + md );
     return md;
   }

}

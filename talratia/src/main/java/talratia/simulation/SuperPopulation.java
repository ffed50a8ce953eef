/*
 * Simulates population variables and domain labels and sorts the domains into small, medium and
 * large groups by expected size. simulatedLabels must run first. It stores the population size,
 * the per-unit labels and their frequencies, then calls initSizeClasses, which fills the three
 * index sets read by the small, medium and large predicates and by both inGroup methods. A
 * domain's expected size is its share of the ppsX total scaled to 10,000. Shares in [0,70) count
 * as small, shares in [70,120) as medium, and any other value as large.
 */
package talratia.simulation;

import talratia.classes.ClassDef;
import talratia.classes.RangeClosedOpen;
import talratia.classes.RangeSet;
import talratia.domain.DomainIF;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/** SuperPopulation instances simulate labels and variables and
   * classify the domains by their expected size.
   */
public class SuperPopulation implements Serializable {

 public static final String LABEL = "Label";

 private int size_N;
 private int[] domain;
 private Map<Integer,Integer> fr;

 private Set<Integer> small;
 private Set<Integer> medium;
 private Set<Integer> large;

 /* Simulates the domain labels and initializes the size classes. */
 protected matrix.IVec simulatedLabels( int N, String name, talratia.simulation.ExpDistribution labelDistribution ) {
    size_N = N;
	domain = new int[N];
	for( int k = 0; k < N; k++ )
		domain[k] = labelDistribution.realization();
	matrix.IVec label = new matrix.IVec( domain );
	fr = label.frequencies();
    label.setName( name );
	System.out.println( "domain frequencies: " + label.frequencies() );
	
    initSizeClasses();
    return label;
 }

 /* Simulate a variable with its distribution. */
 protected matrix.Vec simulate( int N, String name, talratia.simulation.DistributionIF distribution ) {
    double[] xd = new double[N];
    for( int k = 0; k < N; k++ ) xd[k] = distribution.realization();
    matrix.Vec vec = matrix.Vec.create( name, xd );
    System.out.println( "simulated " + name + " mean=" + vec.mean() + " var=" + vec.var() );
    return vec;
 }

 /** range of the expected size of small domains */
 public RangeSet small() {
    return new RangeClosedOpen( 0.0, 70.0 );
 }

 public RangeSet medium() {
    return new RangeClosedOpen( 70.0, 120.0 );
 }

 public RangeSet large() {
    return new RangeClosedOpen( 120.0 );
 }

 public boolean small( DomainIF domain ) {
   return small.contains( domain.index() );
 }

 public boolean medium( DomainIF domain ) {
   return medium.contains( domain.index() );
 }

 public boolean large( DomainIF domain ) {
   return large.contains( domain.index() );
 }

 public boolean small( ClassDef domain ) {
   return small.contains( domain.index() );
 }

 public boolean medium( ClassDef domain ) {
   return medium.contains( domain.index() );
 }

 public boolean large( ClassDef domain ) {
   return large.contains( domain.index() );
 }

  public List<String> sizeGroups() {
    String[] sizes = { "small","medium","large" };
    return Arrays.asList( sizes );
  }

  /**
   * An unknown group name matches no domain, so the result is empty; a caught exception is logged
   * and the set built so far is returned.
   */
  public Set<DomainIF> inGroup( String group, Set<DomainIF> domains ) {
      Set<DomainIF> domainGroup = new HashSet<>();
      try {
        for( DomainIF domain : domains ) {
           boolean included = false;
           if( group.equals( "small" ) ) {
              included = small( domain );
           } else if(group.equals( "medium" )) {
           	  included = medium( domain );
            } else if(group.equals( "large" )) {
           	  included = large( domain );
            }
           if( included ) domainGroup.add( domain );
        }
  } catch (SecurityException ex) {
     Logger.getLogger( "global" ).log( Level.SEVERE, null, ex );
  } catch (IllegalArgumentException ex) {
     Logger.getLogger( "global" ).log( Level.SEVERE, null, ex );
  }
  return domainGroup;
 }

  /**
   * Same selection as inGroup, applied to ClassDef entries through their index.
   */
  public Set<ClassDef> classes_inGroup( String group, Set<ClassDef> domains ) {
      HashSet<ClassDef> domainGroup = new HashSet<>();
      try {
        for( ClassDef domain : domains ) {
           boolean included = false;
           if( group.equals( "small" ) ) {
              included = small( domain );
           } else if(group.equals( "medium" )) {
           	  included = medium( domain );
            } else if(group.equals( "large" )) {
           	  included = large( domain );
            }
           if( included ) domainGroup.add( domain );
        }
  } catch (SecurityException ex) {
     Logger.getLogger( "global" ).log( Level.SEVERE, null, ex );
  } catch (IllegalArgumentException ex) {
     Logger.getLogger( "global" ).log( Level.SEVERE, null, ex );
  }
  return domainGroup;
 }

 /* The values to be used for pps sampling as expected values. */
 protected matrix.Vec ppsX() {
    // Needs size_N, so it is only usable after simulatedLabels; expectedDomainSize reads it, so an
    // override changes the size classes.
    return new matrix.ConstantVec( size_N, 1.0 );
 }

 // expected size of domain index, scaled to a total of 10,000
 protected double expectedDomainSize( int index ) {
   // With the ones from ppsX this is 10000 times the domain's share of units; e.g. 90 units out of
   // 20,000 give 45, a small domain.
   double prop = 0;
   matrix.Vec size = ppsX();
   double xsum = 0;
   for( int k = 0; k < size_N; k++ ) {
      if( domain[k] == index ) {
         xsum += size.elem( k );
      }
   }
   prop = xsum/size.sum();
   return 10000*prop;
 }
 
 protected void initSizeClasses() {
   String sizeName = "size";
   small = new HashSet<>();
   medium = new HashSet<>();
   large = new HashSet<>();
   // Each label seen in the simulation goes into exactly one set; values outside the small and
   // medium ranges fall to large.
   for( Integer index : fr.keySet() ) {
      double dsize = expectedDomainSize( index );
      if( small().containsNumber( dsize ) ) {
         small.add( index );
      } else if( medium().containsNumber( dsize ) ) {
      	 medium.add( index );
      } else {
         large.add( index );
      }
   }
   System.out.println( "size of small domain set " + small.size() );
   System.out.println( "size of medium domain set " + medium.size() );
   System.out.println( "size of large domain set " + large.size() );
 }

}

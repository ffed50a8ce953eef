/*
 * Correlation matrix over area effects whose entries depend on distances between the coordinates
 * of each effect's domain. When coordinates are given, the constructor computes the maximum and
 * mean of the full pairwise distance matrix, and distance() divides by that mean when scale is
 * set. Without coordinates, distinct effects are at distance 1. The coordinates of each domain are
 * looked up in the coordinate dataset and cached.
 */
package talratia.mixed.correlations;

import talratia.data.DatasetIF;
import talratia.domain.DomainIF;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.effects.RandomEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.collections.Pair;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.lists.Pairs;
import util.math.IncrementalStatistics;

public class SpatialCorrelationMatrix extends CorrelationMatrix
{
  private final DatasetIF coordinateData;
  @Immutable
  private final Map<DomainIF, Coordinates> coord;
  private final boolean scale;
  @GuardedBy("this")
  private double meanDist;
  @GuardedBy("this")
  private double maxdist;
  private static final double MINIMUM_MAX = 1.0E-10;
  /**
   * Coordinates of the domains of the effects, found in coord.
   */
  private final Map<DomainIF, Coordinates> domainCoord = new ConcurrentHashMap<DomainIF, Coordinates>();

  public SpatialCorrelationMatrix (DatasetIF coordinateData, Map<DomainIF, Coordinates> coord, boolean scale, CorrelationModel model)
  {
    super (model);
    this.coordinateData = coordinateData;
    // The map is copied before it is wrapped, so later changes to the caller's map do not reach
    // this matrix.
    this.coord = coord == null ? null : Collections.unmodifiableMap(new HashMap<DomainIF, Coordinates>(coord));
    this.scale = scale;
    if (coord != null)
    {
      // This runs in the constructor, through model().effects(), so maxDistance() and the scaling
      // mean are ready as soon as the object exists.
      calculateDistances();
    }
  }

  private void calculateDistances()
  {
    if (coord != null)
    {
      IncrementalStatistics stat = new IncrementalStatistics();
      List<RandomEffect> effects = new ArrayList<RandomEffect> (model().effects().components());
      // Each unordered pair is measured once but added twice, once for cell (i,j) and once for
      // (j,i), so the statistics match the full symmetric matrix.
      for (Pair<RandomEffect> pair : new Pairs<RandomEffect>(effects, Pairs.Style.SUB))
      {
        double dist = originalDistance (pair.first(), pair.second());
        stat.add(dist);
        stat.add(dist);
      }
      // Adds one zero per diagonal cell. For example, with two effects at distance 4 the
      // statistics see 4, 4, 0, 0 plus the further zero below, giving max 4 and mean 8/5 = 1.6.
      for (int k=0; k<effects.size(); k++)
      {
        stat.add(0.0);
      }
      stat.add(0.0);
      synchronized (this)
      {
        maxdist = stat.max();
        // If all areas coincide, the maximum is 0 and the calculation stops here. Passing this
        // check guarantees a positive distance exists, so meanDist is positive and safe to divide
        // by.
        if (maxdist < MINIMUM_MAX)
        {
          ErrorLogger.log("Maximum distance between areas is small: " + maxdist);
          throw new DontContinueException();
        }
        meanDist = stat.mean();
      }
    }
  }

  public synchronized double maxDistance()
  {
    // Gives the maximum in the same units distance() uses. With max 4, mean 1.6 and scale set, it
    // returns 2.5.
    return maxdist / (scale ? meanDist : 1.0);
  }

  /**
   * Takes two RandomEffect objects and calculates the distance between their
   * respective areas. Coordinates are taken from the coord object.
   * @see Coordinates
   */
  protected final double originalDistance (RandomEffect i, RandomEffect j)
  {
    // Returns the unscaled distance between the coordinates of the two effects' domains.
    return coordinates(i).distance(coordinates(j));
  }

  /**
   * The effect's domain is mapped onto the coordinate dataset once; every update of the matrix
   * and of its derivative asks again for the same domains.
   */
  private Coordinates coordinates (RandomEffect effect)
  {
    // A domain missing from coord maps to null, which computeIfAbsent does not store, so that
    // lookup is repeated on every call.
    return domainCoord.computeIfAbsent(effect.domain(), domain -> coord.get(domain.forData(coordinateData)));
  }

  @Override
  protected double distance (RandomEffect i, RandomEffect j)
  {
    double dist;
    if (coord != null)
    {
      dist = originalDistance (i, j);
      // meanDist is read under the lock that guards it.
      if (scale) synchronized (this)
      {
        dist /= meanDist;
      }
    }
    else
    {
      // Without coordinates this falls back to 0 for equal effects and 1 otherwise.
      dist = i.equals(j) ? 0.0 : 1.0;
    }
    return dist;
  }
}

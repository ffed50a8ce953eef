package talratia.mixed.correlations;

import java.io.Serializable;

/**
 * The location of an area in the plane, e.g. the mean coordinates of its units.
 */
public class Coordinates implements Serializable
{
  private final double x;
  private final double y;

  public Coordinates (double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * Returns the Euclidean distance to another location; (0,0) and (3,4) are 5 apart.
   */
  public double distance (Coordinates other)
  {
    // Math.hypot avoids overflow and underflow in the squared differences.
    return Math.hypot(x - other.x, y - other.y);
  }
}

/*
 * Correlation matrix whose distance is 0 for equal effects and 1 otherwise. update() does nothing,
 * so value() keeps its first result.
 */
package talratia.mixed.correlations;

import talratia.mixed.effects.RandomEffect;

public class NoCorrelationMatrix extends CorrelationMatrix
{
  public NoCorrelationMatrix (CorrelationModel model)
  {
    super (model);
  }

  @Override
  protected double distance (RandomEffect i, RandomEffect j)
  {
    return i.equals(j) ? 0.0 : 1.0;
  }

  @Override
  public void update() {}
}

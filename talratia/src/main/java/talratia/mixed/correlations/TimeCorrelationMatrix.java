/*
 * Correlation matrix for an AR(1) model's time effects. The distance between two effects is the
 * absolute difference of the smallest time values in their domains' class definitions, so periods
 * 2 and 5 give 3.
 */
package talratia.mixed.correlations;

import talratia.mixed.effects.RandomEffect;

import matrix.BaseVec;

import util.contract.PreCondition;

public class TimeCorrelationMatrix extends CorrelationMatrix
{
  private final BaseVec time;

  public TimeCorrelationMatrix (ARCorrelationModel model)
  {
    super (model);
    PreCondition.notNull ("args", model);
    this.time = model.effects().time();
  }

  @Override
  protected double distance (RandomEffect x, RandomEffect y)
  {
    Number xmin = x.domain().classDef().set(time).min();
    Number ymin = y.domain().classDef().set(time).min();
    return Math.abs(xmin.doubleValue() - ymin.doubleValue());
  }
}

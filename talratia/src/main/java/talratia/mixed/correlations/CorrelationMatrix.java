/*
 * Holds a symmetric correlation matrix over a model's random effects and its derivative with
 * respect to the correlation parameter. Subclasses supply the distance between two effects, and
 * the model turns each distance into an entry or a derivative entry. update() recomputes both
 * matrices and then reports tr(C·C) to the change tracker returned by change(). value() is cached
 * lazily, while derivative() is rebuilt on every call.
 */
package talratia.mixed.correlations;

import talratia.algorithms.AlgorithmComponentIF;
import talratia.algorithms.ChangeFactory;
import talratia.algorithms.Changeable;
import talratia.mixed.effects.RandomEffect;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import matrix.Matrix;

import util.collections.Pair;
import util.concurrent.GuardedBy;
import util.lists.Pairs;

public abstract class CorrelationMatrix
implements AlgorithmComponentIF, Serializable
{
  @GuardedBy("this")
  private Matrix value;
  @GuardedBy("this")
  private Matrix derivative;
  private final CorrelationModel model;
  private final Changeable<Double> change;

  public CorrelationMatrix (CorrelationModel model)
  {
    this.model = model;
    // The tracker is created with both numeric arguments zero.
    this.change = ChangeFactory.create("Correlation matrix, tr(C*C)", (double) 0, (double) 0);
  }

  protected abstract double distance (RandomEffect i, RandomEffect j);

  protected CorrelationModel model()
  {
    return model;
  }

  @Override
  public synchronized void update()
  {
    // The value is computed before the trace below, so the trace is taken from the fresh matrix.
    value = calculate();
    derivative = calculateDerivative();
    change.update(Matrix.traceProd(value, value));
  }

  @Override
  public Changeable change()
  {
    return change;
  }

  public synchronized Matrix value()
  {
    // Built only on the first call. After that only update() refreshes it, so a changed parameter
    // is not seen here until update() runs.
    if (value == null)
    {
      value = calculate();
    }
    return value;
  }

  public synchronized Matrix derivative()
  {
    // Unlike value(), this recomputes on every call.
    derivative = calculateDerivative();
    return derivative;
  }

  protected Matrix calculateDerivative()
  {
    int nd = model.effects().dim();
    double[][] dva = new double[nd][nd];
    // The pairs include the diagonal, and each entry is mirrored, so the result is symmetric with
    // one distance evaluation per pair.
    for (Pair<RandomEffect> pair : new Pairs<RandomEffect>(model.effects().components(), Pairs.Style.SUB_WITH_DIAGONAL))
    {
      RandomEffect x = pair.first();
      RandomEffect y = pair.second();
      int i = pair.row();
      int j = pair.column();
      dva[i][j] = model.derivative(distance(x, y));
      dva[j][i] = dva[i][j];
    }
    return Matrix.create(dva);
  }

  protected Matrix calculate()
  {
    int nd = model.effects().dim();
    double c[][] = new double[nd][nd];

    // Same walk as calculateDerivative. With two effects, for example, the diagonal entries come
    // from model.value(distance(x,x)) and both off-diagonal cells share one computed value.
    for (Pair<RandomEffect> pair : new Pairs<RandomEffect>(
              model.effects().components(), 
              Pairs.Style.SUB_WITH_DIAGONAL))
    {
      RandomEffect x = pair.first();
      RandomEffect y = pair.second();
      int i = pair.row();
      int j = pair.column();
      c[i][j] = model.value (distance(x,y));
      c[j][i] = c[i][j];
    }
    return Matrix.create(c);
  }

  public List<AlgorithmComponentIF> algorithmComponents()
  {
    // Has no subcomponents.
    return Collections.emptyList();
  }
} // __________ CorrelationMatrix _____________

/*
 * Builds the correlation matrix for time-varying effects as a block-diagonal matrix with one block
 * per domain. Each block is the time effects' correlation matrix, and the derivative is assembled
 * the same way. update() refreshes the time model's matrix first and then runs the base update,
 * which calls the overrides below.
 */
package talratia.mixed.correlations;

import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.TimeVaryingEffects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.BaseVec;
import matrix.BlockDiagonalMatrix;
import matrix.Matrix;

import util.contract.PreCondition;

public class TimeVaryingCorrelationMatrix extends CorrelationMatrix
{
  private final BaseVec timeVar;
  private final int noOfDomains;
  private final TimeVaryingEffects effects;

  public TimeVaryingCorrelationMatrix (TimeVaryingCorrelationModel model)
  {
    super (model);
    effects = model.effects();
    timeVar = effects.time();
    noOfDomains = effects.noOfDomains();
  }

  @Override
  protected double distance (RandomEffect x, RandomEffect y)
  {
    Number xmin = x.domain().classDef().set(timeVar).min();
    Number ymin = y.domain().classDef().set(timeVar).min();
    return Math.abs(xmin.doubleValue() - ymin.doubleValue());
  }

  @Override
  public void update()
  {
    CorrelationModel timeModel = effects.timeEffects().corrModel();
    PreCondition.notNull ("timeModel ", timeModel, timeModel.matrix());
    // This must come first, because the time matrix caches value() until its own update. Without
    // it, calculate() would copy outdated time correlations into every block.
    timeModel.matrix().update();
    super.update();
  }

  @Override
  protected Matrix calculate()
  {
    CorrelationModel timeModel = effects.timeEffects().corrModel();
    Matrix timeCorr = timeModel.matrix().value();
    // nCopies repeats the same Matrix instance. With 3 domains and a 4×4 time block, the diagonal
    // holds that block three times.
    List<Matrix> blocks = new ArrayList<Matrix> (Collections.nCopies (noOfDomains, timeCorr));
    return new BlockDiagonalMatrix(blocks);
  }

  @Override
  protected Matrix calculateDerivative()
  {
    CorrelationModel timeModel = effects.timeEffects().corrModel();
    // The time matrix rebuilds its derivative on every call, so this is always current.
    Matrix timeDva = timeModel.matrix().derivative();
    List<Matrix> blocks = new ArrayList<Matrix> (Collections.nCopies (noOfDomains, timeDva));
    return new BlockDiagonalMatrix(blocks);
  }
} // _______________ TimeVaryingCorrelationMatrix ___________________

/*
 * Assembles a block column indicator matrix from the given random effects. Each effect contributes
 * the ColumnIndicatorMatrix its zs() returns, mapped over the effect list by a DerivedList using
 * the nested Function.
 */
package talratia.mixed;

import talratia.mixed.effects.RandomEffectVec;

import java.util.List;

import matrix.BlockColumnIndicatorMatrix;
import matrix.ColumnIndicatorMatrix;

import util.lists.Derived;
import util.lists.DerivedList;

public class Zmatrix
extends BlockColumnIndicatorMatrix
{
  public Zmatrix (List<RandomEffectVec> effects)
  {
    super (new DerivedList<RandomEffectVec, ColumnIndicatorMatrix>(effects, ColumnIndicatorMatrix.class).by(new Function()));
  }

  /**
   * @see DerivedList
   * @see Derived
   */
  private static class Function implements Derived<RandomEffectVec, ColumnIndicatorMatrix>
  {
    @Override
    public ColumnIndicatorMatrix derive (RandomEffectVec effect)
    {
      // ZmatrixFull has the same structure and differs only here, taking fullZ() instead of zs().
      return effect.zs();
    }
  }
}

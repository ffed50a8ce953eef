package talratia.mixed.correlations;

import talratia.mixed.effects.RandomEffectVec;
import talratia.parameters.CorrelationParameterIF;
import talratia.parameters.NoCorrelation;

import util.concurrent.Background;
import util.html.HtmlCode;

/**
 * <p>
 * Class representing an empty correlation model for chosen independent effects.
 * </p>
 */
public class NoCorrelationModel extends CorrelationModel<RandomEffectVec>
{
  private final CorrelationParameterIF parameter = new NoCorrelation();
  private final CorrelationMatrix matrix = new NoCorrelationMatrix(this);

  public NoCorrelationModel (RandomEffectVec effects)
  {
    super (effects);
  }

  /**
   * Returns the correlation function's value at the given distance.
   */
  @Override
  public double value(double x)
  {
    // Correlation one at distance zero and zero otherwise.
    return x == 0 ? 1.0 : 0.0;
  }

  /**
   * Returns the derivative of the correlation function with respect to the correlation
   * parameter at the given distance.
   */
  @Override
  public double derivative(double x)
  {
    return 0.0;
  }

  @Override
  public CorrelationModel<RandomEffectVec> forEffects (RandomEffectVec u)
  {
    return new NoCorrelationModel (u);
  }

  /**
   * Returns the correlation parameter.
   */
  @Override
  public CorrelationParameterIF parameter()
  {
    return parameter;
  }

  @Override
  public CorrelationMatrix matrix()
  {
    return matrix;
  }

  @Override
  public HtmlCode description()
  {
    return (new HtmlCode()).text("independent");
  }

  @Override
  public String toString()
  {
    return "No correlations";
  }
  
  /**
   * Enables fixing of phi in the background.
   */
  @Override
  public void initialize()
  {
    // Queued on the background thread, like the spatial model that disables it.
    Background.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        effects().phi().enableFixed();
      }
    });
  }

  @Override
  public boolean valid()
  {
    return true;
  }
}

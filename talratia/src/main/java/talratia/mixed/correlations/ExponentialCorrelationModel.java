package talratia.mixed.correlations;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.effects.AreaEffects;
import talratia.mixed.effects.CorrelationInformation;
import talratia.mixed.effects.CorrelationSelection;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.RegionalCoordinates;
import talratia.parameters.Alpha;
import talratia.parameters.CorrelationParameterIF;

import java.util.concurrent.Future;
import java.util.logging.Level;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.html.HtmlCode;

public class ExponentialCorrelationModel extends CorrelationModel<AreaEffects>
{
  @GuardedBy("this")
  private Alpha alpha;
  @GuardedBy("this")
  private SpatialCorrelationMatrix matrix;
  @GuardedBy("this")
  private transient Future<SpatialCorrelationMatrix> future;
  @GuardedBy("this")
  private RegionalCoordinates coordinates;

  public ExponentialCorrelationModel (AreaEffects u)
  {
    super (u);
    this.alpha = new Alpha(this, u);
  }

  @Override
  public synchronized CorrelationModel<AreaEffects> forEffects (RandomEffectVec u)
  {
    // alpha and coordinates are shared with the new model, then initialize() builds its own
    // matrix.
    ExponentialCorrelationModel model = new ExponentialCorrelationModel (AreaEffects.class.cast(u));
    synchronized (model)
    {
      model.alpha = alpha;
      model.coordinates = coordinates;
    }
    model.initialize();
    return model;
  }

  /**
   * Returns the correlation parameter.
   */
  @Override
  public synchronized CorrelationParameterIF parameter()
  {
    return alpha;
  }

  @Override
  public synchronized CorrelationMatrix matrix()
  {
    // The matrix stays null until initialize() has run; callers are stopped with a retry warning.
    if (matrix == null)
    {
      ErrorLogger.get().log(Level.WARNING, "Talratia is still calculating the correlation matrix.  Try again.");
      throw new DontContinueException();
    }
    return matrix;
  }

  /**
   * Returns the correlation function's value at the given distance.
   */
  @Override
  public synchronized double value(double dist)
  {
    // Guarded for the same reason as matrix(), since alpha's range is set during initialize().
    if (matrix == null)
    {
      ErrorLogger.get().log(Level.WARNING, "Talratia is still calculating the correlation matrix.  Try again.");
      throw new DontContinueException();
    }
    // exp(-alpha * d), e.g. alpha 0.5 at distance 2 gives exp(-1), about 0.37.
    return Math.exp(-alpha.prod(dist));
  }

  /**
   * Returns the derivative of the correlation function with respect to the correlation
   * parameter at the given distance.
   */
  @Override
  public double derivative(double dist)
  {
    // Derivative of exp(-alpha d) with respect to alpha.
    return -dist * value(dist);
  }

  public double minParameter(double maxdist)
  {
    // Lower bound is the smaller of 0.001 and 0.5/maxdist, e.g. maxdist 1000 gives 0.0005.
    return Math.min(.001, 0.5/maxdist);
  }

  public double maxParameter(double maxdist)
  {
    // Upper bound 100/maxdist, e.g. maxdist 10 gives 10.
    return 100/maxdist;
  }

  private String name()
  {
    return "Exponential correlations";
  }

  /**
   * Enables identification of the chosen model in selection boxes.
   * @return An identifying string.
   */
  @Override
  public String toString()
  {
    return name();
  }

  /**
   * Provides HTML code that describes the chosen correlation model.
   * @return A string of HTML tags.
   */
  @Override
  public HtmlCode description()
  {
    HtmlCode code = (new HtmlCode()).text("exponentially decaying spatial correlations").p();
    synchronized (this)
    {
      // Requires correlationInfo() to have set the coordinates first.
      if (coordinates != null)
        code.append(coordinates.description());
    }
    return code;
  }

  @Override
  public boolean hasCorrelationInfo()
  {
    return true;
  }

  @Override
  public synchronized CorrelationInformation correlationInfo (CorrelationSelection selection)
  {
    // Replaces any earlier coordinates; initialize() must run afterwards to rebuild the matrix.
    coordinates = new RegionalCoordinates (selection, effects().classifier());
    return coordinates;
  }

  /**
   * Initializes the model with selected coordinates. The method calls the calculation
   * procedure for distances and prepares the matrix by assigning default values such as
   * a minimum and a maximum parameter value. It relies on a functioning coordinates data
   * object.
   */
  @Override
  public void initialize()
  {
    Background.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          // Phi is unfixed for spatial correlations; queued on the background thread.
          effects().phi().disableFixed();
        }
      });
    // Needs coordinates from correlationInfo(); the alpha range derives from the maximum pairwise
    // distance.
    // The fields are read and written under the model lock, but the matrix is built outside it,
    // because the coordinates may still be waited for.
    final RegionalCoordinates coords;
    synchronized (this)
    {
      coords = coordinates;
    }
    final SpatialCorrelationMatrix built = new SpatialCorrelationMatrix (coords.data(), coords.coordinates(), coords.scale(), this);
    final Alpha alpha_;
    synchronized (this)
    {
      matrix = built;
      alpha_ = alpha;
    }
    alpha_.setRange(minParameter(built.maxDistance()), this.maxParameter(built.maxDistance()));
  }

  /**
   * Checks whether the model is ready for use. In the case of spatial correlations, the model
   * is considered to be valid when coordinates were selected.
   * @return True if the model is valid.
   */
  @Override
  public boolean valid()
  {
    boolean valid = true;
    synchronized (this)
    {
      // Fails when no coordinates were selected or either coordinate list is empty.
      if (coordinates == null || coordinates.xcoord().isEmpty() || coordinates.ycoord().isEmpty())
      {
        ErrorLogger.get().info("Area Effects: Coordinates are not defined");
        valid = false;
      }
    }
    return valid;
  }
}

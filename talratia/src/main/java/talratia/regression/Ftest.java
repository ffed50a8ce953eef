package talratia.regression;

import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.models.ModelIF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.contract.PreCondition;

/**
 * F and t tests of auxiliary variables of a regression model.
 */
public class Ftest implements Serializable {
  private final Regression model;

  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;

  public Ftest(Regression modelArg) {
    PreCondition.notNull("arg", modelArg);
    model = modelArg;
    if (!model.isValid()) {
      try {
        // The constructor makes sure the model has been fitted. Runtime exceptions pass through
        // unchanged, while checked exceptions are logged and stop the run.
        model.calculateFitWithoutReports();
      } catch(RuntimeException exr) {
        throw exr;
      } catch(Exception ex) {
        ErrorLogger.log("Model fitting error", ex);
        throw new DontContinueException();
      }
    }
  } // end constructor

  public TestStatisticsF testAll() {
    List<AuxiliaryVariable> noX = new ArrayList<AuxiliaryVariable>();
    // The intercept-only model is the reference model for the overall F test.
    Regression interceptModel = model.copy(noX);
    try {
      interceptModel.calculateFitAndCheckSingularity();
    } catch(Exception ex) {
      ErrorLogger.log("Model fitting error", ex);
      throw new DontContinueException();
    }
    // If the statistics cannot be built, a null statistics object is returned instead of an
    // exception.
    TestStatisticsF test = new NullTestStatistics();

    try {
      test = new TestStatisticsF(model, interceptModel);
    } catch(DomException ex) {
      // keep going with null test statistics
    }
    // The temporary model is released after use.
    interceptModel.became_obsolete();
    return test;
  } // end testAll F

  public double f(ModelIF tested) {
    // The result stays NaN when either model is not valid or the statistic fails.
    double f = Double.NaN;
    if (model.isValid() && tested.isValid()) {
      try {
        f = new TestStatisticsF(model, tested).value();
      } catch(DomException ex) {}
    }
    return f;
  }

  /**
   * Convenience method to test a variable. The variable
   * to be added must have the same size as the Y vector.
   * 
   * @param var Vector object to be added in the regression equation.
   * @return f-test under the constraint that the contribute of var is zero.
   */
  public double test(AuxiliaryVariable var) {
    double t = t(var);
    // The square of t equals F, because t is the signed square root of F.
    return t * t;
  }

  /**
   * Get t-test for model with the aux variable compared to null hypothesis of zero.
   * @param var Variable to be tested.
   * @return Signed square root of the F statistic.
   */
  public double t(AuxiliaryVariable var) {
    double beta = 0.0;
    double f = 0.0;
    // For a variable already in the model, it is compared against the model with it dropped.
    // Otherwise it is compared against the model with it added.
    if (model.xVariables().contains(var)) {
      if (model.beta().elem(var) != null) {
        beta = model.beta().elem(var).value();
        Regression dropped = model.dropped(var);
        dropped.calculateFitWithoutReports();
        if(dropped.isValid()) {
          f = f(dropped);
        }
        dropped.became_obsolete();
      }
    } else {
      Regression added = model.added(var);
      added.calculateFitWithoutReports();
      if (added.isValid()) {
        if (added.beta().elem(var) == null) {
          f = Double.NaN;
          beta = Double.NaN;
        } else {
          beta = added.beta().elem(var).value();
          f = f(added);
        }
      }
      added.became_obsolete();
    }
    // The sign of beta is carried into t. F at 0 gives 0, and NaN stays NaN.
    return Math.signum(beta) * Math.sqrt(f);
  } // end test variable

} // end class Ftest

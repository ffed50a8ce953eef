package talratia.mixed;

import talratia.algorithms.Algorithm;
import talratia.algorithms.Changeable;
import talratia.algorithms.Convergence;
import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.models.ModelIF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.concurrent.Immutable;

/**
 * convergence of model fit (i.e. fitted values)
 * checks percent variation between aggregate fitted values for each class, i.e.
 * |Fi(t) - Fi(t-1)| < epsilon |Fi(t-1)|
 * then returns max over relative deviations occurring on diff class
 * 
 *
 */
public class FitConvergence extends Convergence
{
  private final ModelIF model;
  @GuardedBy("this") private Vec prevFit;
  @Immutable private final List<? extends ClassDef> classes;
  private final DatasetIF sample;
  private final static double TOL = 1e-8;
  /**
   * initialization: model, algorithm and classes
   * @param model model we're fitting
   * @param algorithm algorithm used to fit the model
   * @param classes are classes used to estimate model
   */
  public FitConvergence(ModelIF model, Algorithm algorithm, Collection<? extends ClassDef> classes)
  {
    // The third argument is passed to Convergence as true; its meaning is defined there.
    super(algorithm.convergenceCriterion(), algorithm, true);
    this.model = model;
    this.classes = Collections.unmodifiableList(new ArrayList<ClassDef>(classes));
    this.sample = model.sample().actor();
  }
  
  /**
   * computes convergence function for model fit. For each class computes relative
   * difference between sum|F(t) - F(t-1)| / |F(t-1)| and then takes the maximum
   * @return convergence function on fitted values
   */
  public synchronized double convergenceFunction(Changeable changes)
  {
    Vec fit = model.fit();
    
    if (prevFit == null)
    {
      // On the first call prevFit is set to fit minus 1000, so the first change comes out large
      // and convergence is not declared immediately.
      prevFit = fit.minus(1000.0);
    }
    
    /*
     * computes aggregate vector for each class
     */
    double[] diff = new double[classes.size()];
    int c = 0;
    
    for (ClassDef cls: classes)
    {
      // Class totals are compared, not single observations: for each class the fitted values over
      // its observations are summed.
      List<Integer> domain = cls.observationsInData(sample);
      double current = fit.sum(domain),
             old = prevFit.sum(domain);

      // tolerance added to avoid division by zero
      diff[c++] = Math.abs(current - old) / Math.abs(old + TOL);
    }
    
    // takes max of the above vector
    double change = Vec.create(diff).abs().max();
    // updates fitted values
    prevFit = fit;
    
    // The maximum relative change over all classes; with no classes the diff vector is empty.
    return change;
  }

  /**
   * there's a gui
   */
  public boolean hasGui()
  {
    return true;
  }

  public String description()
  {
    return "Convergence of fitted values";
  }
}

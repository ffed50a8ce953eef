/*
 * Declares per-class results of a logistic regression: fitted values, residuals and observed
 * responses for each class, plus a fit at a single x vector.
 */
package talratia.logistic_regression;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.models.ModelResultsIF;

import java.util.List;

import matrix.Vec;

public interface LogisticRegressionResultsIF extends ModelResultsIF {

    Vec fit(ClassDef cls);
 
    Vec fit(ClassDef cls, DatasetIF sample);

    double fit(int index, Vec x);
    
    Vec residual(ClassDef cls);
    
    List<ClassDef> classes();

    Vec firstY();
    
    Vec y(ClassDef cls);
    
}

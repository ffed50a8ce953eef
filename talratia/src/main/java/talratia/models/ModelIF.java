/*
 * Contract for a fitted regression model: its sample, population and response, estimation method,
 * coefficients, SSE, design X and fitted values. It also offers change listeners, test commands
 * and expectations, a results object, and the classification and class under which the model is
 * valid.
 */
package talratia.models;

import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.parameters.Beta;
import talratia.regression.SSE;
import talratia.regression.X;

import java.io.Serializable;

import matrix.Vec;

import util.listeners.ListenerContainer;
import util.tests.Commandable;
import util.tests.Expectations;
import util.tests.TargetedCommands;

public interface ModelIF extends MutableModel, Serializable, Commandable {

    boolean isValid();

    SampleIF sample();

    PopulationIF population();

    ResponseIF y();

    EstimationMethodIF method();

    Beta beta();

    SSE sse();

    X x();

    Vec fit();

    /**
     * Fitted values for a supplied coefficient vector rather than the model's own.
     */
    Vec fit(Beta beta);

    boolean isSubset(ModelIF submodel);

    TargetedCommands commands();

    Expectations expectations();

    ListenerContainer<ModelListener> listeners();

    ModelResultsIF results();

    Classifier validityClassification();

    ClassDef validityClass();

}

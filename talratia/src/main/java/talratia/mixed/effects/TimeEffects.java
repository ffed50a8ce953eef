/*
 * Builds one random effect per class of a time classifier and describes them to the mixed model.
 * The constructor clears the inherited effect list, then createEffects maps the model's sample
 * data through a ClassVariable and turns each class into a Domain holding that class's sample
 * indices, each wrapped in a RandomEffect. The correlation structure is either none, the default
 * and a single instance kept for the object's lifetime, or AR, built fresh on each request. valid
 * needs a valid correlation model and a time variable found in the population.
 */
package talratia.mixed.effects;

import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.domain.Domain;
import talratia.domain.DomainIF;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModel;
import talratia.mixed.correlations.ARCorrelationModel;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.NoCorrelationModel;

import java.util.ArrayList;
import java.util.List;

import matrix.BaseVec;
import matrix.ColumnIndicatorMatrix;
import matrix.VectorIF;

import util.contract.PreCondition;

public class TimeEffects extends RandomEffectVec
{
    private final CorrelationModel noCorrelationModel;

    public TimeEffects(MixedModel model, Classifier time)
    {
        super(model, time);
        // clear() runs first so that the list holds only the per-class effects built below;
        // createEffects is final, so this call from the constructor cannot reach an override.
        clear();
        createEffects();
        noCorrelationModel = new NoCorrelationModel(this);
    }

    @Override
    protected final void createEffects()
    {
        List<DomainIF> allDomains = new ArrayList<DomainIF>();
        ClassVariable cv = new ClassVariable(classifier(), model().sampleData());
        for (ClassDef cls: classifier().classes())
        {
            // Domain names follow the class index; for example, a class with index 3 gives
            // "domain(3)". The indices come from cv, so each domain covers only the sample rows of
            // that class.
            allDomains.add(new Domain("domain(" + cls.index() + ")", 
                    cls, classifier(), model().sampleData(), cv.indices(cls)));
        }
        for (DomainIF domain: allDomains)
        {
            RandomEffect eff = new RandomEffect(classifier(), domain);
            add(eff);
        }
    }

    public BaseVec time()
    {
        List<VectorIF> vars = classifier().variables();
        // Only a classifier with exactly one variable is accepted; one with two variables fails
        // here with "m-way classification".
        PreCondition.checkR(vars.size() == 1,
                "m-way classification");
        BaseVec time = null;
        // Without a population the result stays null, and valid then reports that time is not
        // specified.
        if (model().population() != null)
        {
            // The population dataset is searched by the short name of the classifier's only
            // variable.
            time = model().population().actor().variable(vars.get(0).name().toShortString());
        }
        return time;
    }

    @Override
    public boolean isCompatibleWith(Classifier clf)
    {
        return true;
    }

    @Override
    public List<CorrelationModel> potentialCorrelations()
    {
        List<CorrelationModel> models = new ArrayList<CorrelationModel>();
        models.add(noCorrelationModel);
        // A new AR model is created on every call, while the no-correlation entry is the same
        // object each time.
        models.add(new ARCorrelationModel(this));
        return models;
    }

    @Override
    public CorrelationModel defaultCorrelationModel()
    {
        return noCorrelationModel;
    }

    @Override
    public String nameString()
    {
        return "Time effects";
    }

    @Override
    public String subscript()
    {
        return "t";
    }

    @Override
    protected ColumnIndicatorMatrix createZs()
    {
        return fullZ();
    }

    @Override
    public boolean hasEmptyDomains()
    {
        return false;
    }

    @Override
    public String classifierName()
    {
        return classifier() == null ? "time" : classifier().nameString();
    }

    @Override
    public boolean valid()
    {
        // Both checks always run, so each problem is logged before false is returned.
        boolean valid = true;
        if (! corrModel().valid())
        {
            ErrorLogger.get().info("Time Effects: Correlations invalid");
            valid = false;
        }
        if (time() == null)
        {
            ErrorLogger.get().info("Time Effects: Time not specified");
            valid = false;
        }
        return valid;
    }
}

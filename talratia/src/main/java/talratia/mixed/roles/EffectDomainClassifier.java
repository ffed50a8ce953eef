/*
 * Common base for the mixed-model roles whose actor is a classification. Each subclass turns the
 * selected classifier into a random-effect vector for a given model.
 */
package talratia.mixed.roles;

import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.domain.DomainClassifier;
import talratia.mixed.MixedModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.roles.RoleIF;

import util.lists.AliasedList;

public abstract class EffectDomainClassifier extends DomainClassifier {

    public EffectDomainClassifier(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, AliasedList<Classifier> classifiers) {
        super(sample, population,classifiers);
    }

    public abstract RandomEffectVec effects(MixedModel model);

    /**
     * Label shown for the population domain choice, prompting the user to pick a classification.
     */
    protected String populationDomainName() {
        return "<Select Classification>";
    }

    /**
     * Always false here, and none of the roles shown here override it.
     */
    public boolean clears() {
        return false;
    }

}

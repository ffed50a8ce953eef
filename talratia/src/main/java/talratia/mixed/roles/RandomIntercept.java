/*
 * Role for defining random intercepts over the classes of a chosen classification. Apart from its
 * label, mnemonic, colour and tooltip, it only supplies effects, which wraps the selected
 * classifier in a RandomIntercepts vector for the given model.
 */
package talratia.mixed.roles;

import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.mixed.MixedModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.RandomIntercepts;
import talratia.roles.RoleIF;

import java.awt.Color;

import util.lists.AliasedList;

public class RandomIntercept extends EffectDomainClassifier {

    public RandomIntercept(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, AliasedList<Classifier> classifiers) {
        super(sample, population, classifiers);
    }

    @Override public String tooltip() {
        return "Define random intercepts for chosen classes";
    }

    @Override public String nameString() {
        return "Random Intercept";
    }

    @Override public char mnemonic() {
        return 'I';
    }

    @Override public Color color() {
        return Color.green.darker();
    }

    public RandomEffectVec effects(MixedModel model) {
        return new RandomIntercepts(model, actor());
    }

}

/*
 * Role that marks the classes of a chosen classification as carrying time-varying random effects.
 * It builds a TimeVaryingEffects vector from the selected classifier for a given model.
 */
package talratia.mixed.roles;

import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.mixed.MixedModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeVaryingEffects;
import talratia.roles.RoleIF;

import java.awt.Color;

import util.lists.AliasedList;

public class TimeVarying extends EffectDomainClassifier {

    public TimeVarying(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, AliasedList<Classifier> classifiers) {
        super(sample, population, classifiers);
    }

    public String tooltip() {
        return "Time varying random effects";
    }

    public String nameString() {
        return "Time Varying";
    }

    public char mnemonic() {
        return 'V';
    }

    @Override public Color color() {
        return Color.green.darker();
    }

    /**
     * A classification with exactly one class counts as not defined; at least two classes are
     * needed.
     */
    public boolean isDefined() {
        return actor().classes().size()>1;
    }

    @Override public RandomEffectVec effects(MixedModel model) {
        return new TimeVaryingEffects(model, actor());
    }

}

/*
 * A selectable role that ties area random effects to the classes of a chosen classification. The
 * inherited domain-classifier machinery supplies the chosen classifier through actor(), and
 * effects turns it into the model's area effect vector.
 */
package talratia.mixed.roles;

import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.mixed.MixedModel;
import talratia.mixed.effects.AreaEffects;
import talratia.mixed.effects.RandomEffectVec;
import talratia.roles.RoleIF;

import java.awt.Color;

import util.lists.AliasedList;

public class Area extends EffectDomainClassifier {

    public Area(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, AliasedList<Classifier> classifiers) {
        super(sample, population, classifiers);
    }

    @Override public String nameString() {
        return "Area Effects";
    }

    @Override public char mnemonic() {
        return 'A';
    }

    @Override public Color color() {
        return Color.green.darker();
    }

    @Override public String tooltip() {
        return "Associate area effects with chosen classes";
    }

    /**
     * Builds a new AreaEffects on each call from whichever classifier is selected as actor at that
     * moment.
     */
    @Override public RandomEffectVec effects(MixedModel model) {
        return new AreaEffects(model, actor());
    }

}

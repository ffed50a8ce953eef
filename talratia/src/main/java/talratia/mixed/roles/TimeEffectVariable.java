/*
 * Role that lets the user pick an integer variable from a combo box as the time axis for time
 * effects. accept admits only non-composite Byte, Short or Integer variables found by name in both
 * the current sample and population datasets, plus a "Not used" placeholder. classifier turns the
 * chosen variable into a classification with one class per integer from its minimum to its
 * maximum, and effects passes that classification to TimeEffects.
 */
package talratia.mixed.roles;

import talratia.classes.SingleClass;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.CompositeVariable;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.mixed.MixedModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeEffects;
import talratia.roles.RoleWithComboBox;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import matrix.BVec;
import matrix.BaseVec;
import matrix.IVec;
import matrix.Missing;
import matrix.NumberSource;
import matrix.StringValue;

import util.lists.AliasedList;

public class TimeEffectVariable extends RoleWithComboBox<BaseVec> {

    /**
     * The same placeholder instance is returned by nullActor, so accept can recognise it by
     * identity.
     */
    private final Default nullActor;
    private final PopulationIF population;
    private final SampleIF sample;

    public TimeEffectVariable(SampleIF sample, PopulationIF population, AliasedList<BaseVec> variables) {
        super(variables, BaseVec.class);
        this.population = population;
        this.sample = sample;
        // Created before addOption so the placeholder is among the options the combo box offers.
        nullActor = new Default();
        // The placeholder is added before listeners are cleared and set as actor without notice,
        // so selecting it at construction notifies no one, not even a listener added right after
        // (notices run in the background).
        addOption(nullActor);
        listeners().clear();
        setActor(nullActor, false);
    }

    @Override public String tooltip() {
        return "Time effects are associated with this variable";
    }

    @Override public String nameString() {
        return "Time Effects";
    }

    @Override public char mnemonic() {
        return 'T';
    }

    public Color color() {
        return Color.green.darker();
    }

    /**
     * First rejects string- and missing-typed variables. For anything other than the placeholder
     * it then ANDs in the further checks, while the placeholder is accepted outright. Example: an
     * Integer variable present in the population but absent from the sample fails the sample check
     * and is rejected.
     */
    @Override public boolean accept(BaseVec variable) {
        boolean result = variable.type() != StringValue.class && variable.type()!=Missing.class;
        if (variable==nullActor())
            result = true;
        else {
            result &= !(variable instanceof CompositeVariable);
            // Membership is checked by name, so a variable with the same name in each dataset is
            // enough.
            result &= population.actor().contains(variable.nameString());
            result &= sample.actor().contains(variable.nameString());
            // Floating-point and Long variables are refused here, since classifier later casts the
            // minimum and maximum to int.
            result &= variable.type()==Byte.class || variable.type()==Short.class || variable.type()==Integer.class;
        }
        return result;
    }

    /**
     * Reads the current sample and population datasets on each call, so the text follows changes
     * of their actors.
     */
    @Override public String requirements() {
        return "Integer variable in "+population.actor().nameString()+" and in "
                +sample.actor().nameString();
    }

    public RandomEffectVec effects(MixedModel model) {
        return new TimeEffects(model, classifier());
    }

    @Override public BaseVec nullActor() {
        return nullActor;
    }

    /**
     * Builds one SingleClass per integer from min to max inclusive, including values that never
     * occur: times 2, 3 and 5 yield classes 2, 3, 4 and 5. It uses the population dataset when
     * that holds real data, otherwise the sample.
     */
    public Classifier classifier() {
        List<SingleClass> classes = new ArrayList<SingleClass>();
        // Casts the selected variable to NumberSource to read its values as integers.
        IVec time = new IVec((NumberSource) actor());
        int min = (int) time.min();
        int max = (int) time.max();
        for (int i=min; i<=max; i++)
            classes.add(new SingleClass(actor(), i));
        DatasetIF d = population.actor().hasRealData() ? population.actor() : sample.actor();
        return new SingleClassification(d, actor(), classes);
    }

    // Placeholder option shown when no time variable is chosen
    private static class Default extends BaseVec<Integer> {

        public BVec missing() {
            return null;
        }

        public boolean delete(DatasetIF dataset) {
            return false;
        }

        public void doubleClicked() {
        }

        /**
         * The length follows the response variable of the current sample, so the placeholder has
         * as many elements as there are observations.
         */
        public int dim() {
            return CurrentData.sample().response().actor().dim();
        }

        public Class<? extends Number> type() {
            return Integer.class;
        }

        /**
         * Every element reads as the constant 1.
         */
        public double elem(int i) {
            return 1;
        }

        public Integer elemObject(int i) {
            return 1;
        }

        public void clear() {
        }

        public String nameString() {
            return "Not used";
        }

        public String toString() {
            return nameString();
        }

    }

}

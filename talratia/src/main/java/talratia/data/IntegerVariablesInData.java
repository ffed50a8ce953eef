/*
 * Keeps a list model holding only the integer-typed variables of a role's current dataset, and
 * rebuilds it each time the role gets a new actor.
 */
package talratia.data;

import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.List;

import matrix.BaseVec;

import util.lists.AliasedList;

/**
 * VariablesInData restricted to the integer variables of the data set:
 * Integer, Short and Byte types
 */
public class IntegerVariablesInData extends VariablesInData implements RoleListener<DatasetIF>, DataList {

    public IntegerVariablesInData(final int rows, final RoleIF<DatasetIF> role) {
        super(rows, role);
    }

    @Override
    public void newActor(RoleIF<DatasetIF> role) {
        // Each new actor replaces the model's content with a newly filtered list built from that
        // actor's variables.
        this.updateModel(integerVariables(role.actor().variables()));
    }

    private static AliasedList<BaseVec> integerVariables(final List<BaseVec> list) {
        AliasedList<BaseVec> integerVars = new AliasedList<BaseVec>();
        for (BaseVec var : list) {
            // Only Integer, Short and Byte pass this test, so a Long variable is left out; the
            // kept variables stay in the order of the source list.
            if (var.type() == Integer.class || var.type() == Short.class || var.type() == Byte.class) {
                integerVars.add(var);
            }
        }
        return integerVars;
    }
}

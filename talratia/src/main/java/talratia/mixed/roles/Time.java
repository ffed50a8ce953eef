/*
 * Relabels the time-effect variable role as the time axis of time-varying effects, keeping all of
 * its variable checks.
 */
package talratia.mixed.roles;

import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.mixed.MixedModel;
import talratia.mixed.effects.RandomEffectVec;

import matrix.BaseVec;

import util.lists.AliasedList;

public class Time extends TimeEffectVariable {

    public Time(SampleIF sample, PopulationIF population, AliasedList<BaseVec> variables) {
        super(sample, population, variables);
    }

    @Override public String tooltip() {
        return "Defines time of time-varying effects";
    }

    @Override public String nameString() {
        return "Time";
    }

    /**
     * Unlike its parent, this role yields no effect vector of its own and throws on every request,
     * so callers must not ask it for effects.
     */
    @Override public RandomEffectVec effects(MixedModel model) {
        throw new UnsupportedOperationException();
    }

}

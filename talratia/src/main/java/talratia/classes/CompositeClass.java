/*
 * Combines several class definitions into one class over the union of their variables. The
 * constructor validates the members and keeps them in order. It flattens them into component
 * classes, stores each component's value set and variables in parallel lists, and never changes
 * these afterwards. Lookups, equality, hashing and label text all work from the flattened
 * components, while toString shows the members as given.
 */
package talratia.classes;

import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.data.DatasetIF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import matrix.VectorIF;

import util.concurrent.Immutable;
import util.contract.PreCondition;
import util.name.NameList;
import util.strings.ListSentence;

/**
Represents a composite class as a set of classes.
<p>
Instances of this class are immutable and thread safe.
</p>
**/
public class CompositeClass extends ClassDef {
    @Immutable private final Set<ClassDef> classes;
    @Immutable private final Set<ClassDef> components;
    @Immutable private final List<ValueSet> sets;
    @Immutable private final List<VectorIF> variables;

    // CONSTRUCTORS AND PREDICATES

    public <T extends ClassDef>
    CompositeClass(Classifier clf,List<T> list) {
        super(clf);
        // Rejects null members, an empty list and any variable shared by two members, so each
        // variable maps to a single set.
        if (list.contains(null)) {
            throw new IllegalArgumentException("Argument contains null");
        }
        PreCondition.checkR(list.size() >= 1,"arg");
        PreCondition.checkR(checkNoVariableTwice(list),"some variable twice" + list);
        this.classes = Collections.unmodifiableSet(new LinkedHashSet<ClassDef>(list));
        List<VectorIF> variableList = new ArrayList<VectorIF>();
        List<ValueSet> list_of_sets = new ArrayList<ValueSet>();
        Set<ClassDef> set = new LinkedHashSet<ClassDef>();
        // Flattens each member's classes() into components, so a nested composite contributes its
        // parts; sets and variables are filled in step, and set(String) pairs them by position.
        for (ClassDef cld : classes) {
            for (ClassDef cl : cld.classes()) {
                list_of_sets.add(cl.set());
                set.add(cl);
                variableList.addAll(cl.variables());
            }
        }
        this.components = Collections.unmodifiableSet(set);
        this.sets = Collections.unmodifiableList(list_of_sets);
        this.variables = Collections.unmodifiableList(variableList);
    }

    public <T extends ClassDef> CompositeClass(List<T> list) {
        this(new NullClassifier(),list);
    }

    // convenience

    public <T extends ClassDef> CompositeClass(T...list) {
        this(Arrays.asList(list));
    }

    private <T extends ClassDef>
    boolean checkNoVariableTwice(List<T> list) {
        Set<String> vars = new HashSet<String>();
        List<String> allvars = new ArrayList<String>();
        for (ClassDef cl : list) {
            vars.addAll(new NameList(cl.variables()));
            allvars.addAll(new NameList(cl.variables()));
        }
        return vars.size() == allvars.size();
    }

    // ClassIF

    @Override
    public ValueSet set(String varName) {
        // Linear scan over the variables; it returns null when no variable has that name.
        ValueSet set = null;
        int k = 0;
        for (VectorIF var : variables) {
            if (var.nameString().equals(varName))
                set = sets.get(k);
            ++k;
        }
        return set;
    }

    @Override
    public ValueSet set() {
        return null;
    }

    @Override
    public List<VectorIF> variables() {
        return Collections.unmodifiableList(variables);
    }

    @Override
    public Set<ClassDef> classes() {
        return Collections.unmodifiableSet(components);
    }

    @Override
    public boolean equals(Object arg) {
        boolean equals;
        if (!(equals = this == arg)) {
           if (arg != null && arg.getClass() == getClass()) {
               final ClassDef argv = (ClassDef)arg;
               // Compares the flattened component sets regardless of order, so composites built
               // from differently nested members with the same parts are equal; hashCode uses the
               // same set.
               equals = classes().equals(argv.classes());
           } else equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return classes().hashCode();
    }

    @Override
    public String toString() {
        // Uses the members as given, e.g. "(A and B)", while toLabelString uses the flattened
        // components' sets.
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        Set<ClassDef> classSet = classes;
        builder.append(new ListSentence(classSet).last(" and ").toString());
        builder.append(")");
        return builder.toString();
    }

    @Override
    public String toLabelString() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        ClassDef last = null;
        // The first pass finds the last component so that no separator follows it; e.g. sets s1
        // and s2 give "(s1 x s2)".
        for (ClassDef cls : components)
            last = cls;
        for (ClassDef cls : components) {
            builder.append(cls.set().toString());
            if (cls != last)
                builder.append(" x ");
        }
        builder.append(")");
        return builder.toString();
    }

    @Override
    public ClassDef forData(DatasetIF data) {
        // Maps each component onto the dataset and builds a new composite through the
        // NullClassifier constructor.
        List<ClassDef> created = new ArrayList<ClassDef>();
        for (ClassDef cls : components)
            created.add(cls.forData(data));
        return new CompositeClass(created);
    }

}

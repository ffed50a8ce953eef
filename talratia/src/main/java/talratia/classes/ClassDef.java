/*
 * Abstract base for a class of data, defined by one value set per variable. Subclasses supply
 * variables(), set(String), classes() and toLabelString(). Equality, ordering and the subclass
 * test compare these per-variable sets. The dataset methods turn a class into the row indices it
 * matches. Because the class extends Number, any numeric conversion yields the index its
 * classifier assigns. Only the label is guarded by the instance lock.
 */
package talratia.classes;

import talratia.classification.Classifier;
import talratia.data.DatasetIF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import matrix.BaseVec;
import matrix.VectorIF;

import util.concurrent.GuardedBy;
import util.name.NameList;
import util.name.Named;

/**
Represents a class of data as a composite set of classes.
<p>
Access to the label of instances of this class is synchronized.
</p>
**/
public abstract class ClassDef extends Number implements
                                   Comparable<ClassDef>,
                                   ClassIF,
                                   Named {
    /**
     * Classifier that assigns index(); it is transient and is null when the no-argument
     * constructor is used.
     */
    private final transient Classifier clf;
    @GuardedBy("this") private String label;
    @GuardedBy("this") private List<Integer> observations;

    // CONSTRUCTORS AND PREDICATES

    public ClassDef() {
        this.clf = null;
        this.observations = new ArrayList<Integer>();
    }

    public ClassDef(Classifier clf) {
        this.clf = clf;
        this.observations = new ArrayList<Integer>();
    }

    @Override
    public ValueSet set(VectorIF var) {
        return set(var.nameString());
    }

    // ClassIF

    /**
    Returns the parsable label string representing this class.
    **/
    public abstract String toLabelString();

    public synchronized String label() {
        String string;
        // Example: a stored label "a-1", or no label at all, yields toLabelString(); any other
        // stored label is returned as is.
        if (label == null || label.indexOf("-1") >= 0) // unmapped value
            string = toLabelString();
        else string = label;
        return string;
    }

    public synchronized String label(String variable) {
        return set(variable).toString();
    }

    public synchronized void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isSubClassOf(ClassDef sup) {
        // A subclass must have every variable of sup, and for each of sup's variables sup's set
        // must contain this class's set; e.g. x in [0,10) with y=1 is a subclass of x in [0,20).
        final NameList<VectorIF> namesHere = new NameList<VectorIF>(variables());
        final NameList<VectorIF> namesInSup = new NameList<VectorIF>(sup.variables());
        boolean sub = namesHere.containsAll(namesInSup);
        if (sub) {
            for (VectorIF var : sup.variables()) {
                final String varName = var.nameString();
                sub &= sup.set(varName).contains(set(varName));
            }
        }
        return sub;
    }

    @Override
    public boolean equals(Object arg) {
        boolean equals;
        if (this == arg)
           equals = true;
        else {
           // Equal only for the same concrete class with equal variable name lists and an equal
           // value set for each variable.
           if (arg != null && arg.getClass() == getClass()) {
               final ClassDef argv = (ClassDef)arg;
               equals = true;
               equals &= new NameList<VectorIF>(variables()).equals(new NameList<VectorIF>(argv.variables()));
               if (equals)
                   for (VectorIF var : variables()) {
                       final String varName = var.nameString();
                       equals &= set(varName).equals(argv.set(varName));
                   }
           } else equals = false;
        }
        return equals;
     }

    @Override
    public int hashCode() {
        // Hashes only the first variable's set, so at least one variable is required; equal
        // classes have equal sets there, which keeps the hash consistent with equals.
        return set(variables().get(0)).hashCode();
    }

    @Override
    public int compareTo(ClassDef o) {
        List<VectorIF> vars = variables();
        int cmp = 0;
        // Walks this class's variables in order and stops at the first set that differs; the
        // result is then clamped, so a raw 7 becomes 1 and -3 becomes -1.
        for (VectorIF var : vars) {
            ValueSet set1 = set(var.nameString());
            ValueSet set2 = o.set(var.nameString());
            cmp = set1.compareTo(set2);
            if (cmp != 0)
                break;
        }
        if (cmp > 0)
            cmp = 1;
        else
            if (cmp < 0)
                cmp = -1;
        return cmp;
    }

    @Override
    public int index() {
        return clf.index(this);
    }

    // tells underlying number implementation to return index value

    @Override
    public int intValue() {
        // Every Number conversion goes through the classifier index, so a class used as a number
        // is its index.
        return index();
    }

    @Override
    public long longValue() {
        return intValue();
    }

    @Override
    public float floatValue() {
        return intValue();
    }

    @Override
    public double doubleValue() {
        return intValue();
    }

    @Override
    public String nameString() {
        return toString();
    }

    @Override
    public List<Integer> observationsInData(DatasetIF data) {
        List<Integer> list = new ArrayList<Integer>();
        List<String> varNames = new NameList(variables());
        List<BaseVec> vecs = data.vectors(varNames);
        // Row k is kept only if every variable's value in that row lies in the class's set for
        // that variable; with no variables every row is kept. Example: a class x in [0,5) over x
        // values 1, 7, 3 gives rows 0 and 2.
        for (int k = 0; k < data.dim(); k++) {
            boolean included = true;
            for (int v = 0; v < vecs.size(); v++) {
                String var = varNames.get(v);
                included &= set(var).containsNumber(vecs.get(v).elemObject(k));
                if (!included)
                    break;
            }
            if (included)
                list.add(k);
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * These three tests compare the row lists of both classes on the same dataset, so the answers
     * depend on the data as well as on the set definitions.
     */
    public boolean isSubsetOf(ClassDef another, DatasetIF data) {
        return another.observationsInData(data).containsAll(observationsInData(data));
    }

    public boolean isSupersetOf(ClassDef another, DatasetIF data) {
        return observationsInData(data).containsAll(another.observationsInData(data));
    }

    public boolean intersects(ClassDef another, DatasetIF data) {
        List<Integer> intersection = new ArrayList<Integer>(observationsInData(data));
        intersection.retainAll(another.observationsInData(data));
        return !intersection.isEmpty();
    }

    public static Comparator<ClassDef> comparator() {
       return new ClassComparator();
    }

    /**
     * Serializable comparator that delegates to compareTo.
     */
    private static class ClassComparator implements Comparator<ClassDef>,
                                                    Serializable {
         public static final long serialVersionUID = 190308L;
         @Override
         public int compare(ClassDef o1,ClassDef o2) {
            return o1.compareTo(o2);
         }
    }

}

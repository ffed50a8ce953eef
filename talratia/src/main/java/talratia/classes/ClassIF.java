/*
 * Contract for class definitions: per-variable value sets, component classes, ordering, the
 * subclass test, the classifier index and the mapping of a class onto a dataset's rows.
 */
package talratia.classes;

import talratia.data.DatasetIF;

import java.util.List;
import java.util.Set;

import matrix.VectorIF;

/**
Specifies an interface for sets of class definitions.

**/
public interface ClassIF {
    Set<ClassDef> classes();
    int compareTo(ClassDef arg);
    boolean isSubClassOf(ClassDef arg);
    ValueSet set(String variable);
    ValueSet set(VectorIF var);
    ValueSet set();
    List<VectorIF> variables();
    int index();
    ClassDef forData(DatasetIF data);
    List<Integer> observationsInData(DatasetIF data);
}

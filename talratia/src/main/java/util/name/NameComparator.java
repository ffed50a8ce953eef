package util.name;

import util.comparators.SerializableComparator;

/**
 * Comparator for the string names of named components. Note that strings do not compare
 * numbers correctly, for example '10' comes before '9'. To rectify this, code whatever
 * is the relevant numerical part of the name in the name, in fixed with the same number
 * of code digits as the longest instance.
 *
 */
public class NameComparator implements SerializableComparator<Named> {

    /**
     * Plain String ordering, so "10" sorts before "9"; a null name string throws.
     */
    public int compare(Named o1, Named o2) {
        return o1.nameString().compareTo(o2.nameString());
    }
}

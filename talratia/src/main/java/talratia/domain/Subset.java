/*
 * Declares a set of observation indices in a dataset, with its size, a membership test, indicator
 * vectors, and rebuilding for another dataset.
 */
package talratia.domain;

import talratia.data.DatasetIF;

import java.util.Iterator;
import java.util.List;

import matrix.IVec;

public interface Subset extends Iterable<Integer> {

    DatasetIF data();

    List<Integer> observations();

    Subset forData(DatasetIF data);

    @Override
    Iterator<Integer> iterator();

    int size();

    boolean contains(int index);
    
    IVec indicator(DatasetIF data);

    IVec indicator();

    boolean isSubsetOf(Subset another);
}

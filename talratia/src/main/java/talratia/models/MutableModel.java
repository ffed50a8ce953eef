/*
 * Adds, removes and checks auxiliary variables of a model in place.
 */
package talratia.models;

import talratia.regression.AuxiliaryVariable;

public interface MutableModel {

    boolean add(AuxiliaryVariable aux);

    boolean remove(AuxiliaryVariable aux);

    boolean contains(AuxiliaryVariable aux);
}

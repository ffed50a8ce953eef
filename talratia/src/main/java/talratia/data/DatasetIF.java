package talratia.data;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListDataListener;

import matrix.BaseVec;

import util.collections.IdKey;
import util.collections.Keyed;
import util.lists.AliasedList;
import util.name.Named;

/**
 * A set of named vectors of equal dims,
 * so the columns of a data set
 */
public interface DatasetIF extends Named, Serializable, Keyed<IdKey> {

    /**
     * Writes the set to standard output.
     */
    public void print();


    /**
     * The name of this set
     * @return
     */
    @Override
    public String nameString();

    /**
     * returns the variable with the argument variable name
     * @param name
     * @return
     */
    public BaseVec variable(String name);

    /**
     * Returns the variables as an AliasList that can be used for alias lists
     * @return
     */
    public AliasedList<BaseVec> variables();


    /**
     * returns a list of vectors with the specified names
     * @param varNames
     * @return
     */
    public List<BaseVec> vectors(Collection<String> varNames);

    /**
     * Add a variable to this dataset
     * @param var the variable to add
     */
    public void add(BaseVec var);

    /**
     * Adds several variables; a name already in the set is skipped.
     */
    public void addAll(List<BaseVec> vars);

    /**
     * Test if a variable with this name does exist
     * @param name the name to test
     * @return true if this exists, false otherwise
     */
    public boolean contains(String name);

    /**
     * Test if the argument variable exists in this data set
     *
     * @param var the variable to test
     * @return true if this variable exists, false otherwise.
     */
    public boolean contains(BaseVec var);

    /**
     * get the number of record (rows)
     * @return the number of record (length of the column vectors)
     */
    public int dim();

    /**
     * The iterable can be traversed only once; unknown names give all-ones columns.
     */
    public Iterable<Record> records(Collection<String> names);
    
    public Iterable<Record> records();

    /**
     * Method that returns the super set of this set. if this set is well aware 
     * of itself, then is is a super set of itself.
     * @return this if this set does not have an actor set from which a superset was created.
     * The actor set otherwise. 
     */
    public DatasetIF variableSuperSet();
    
    /**
     * Method returning the super set of this set. if this set is well aware of itself, then it is a super set of itself.
     * @return this if this set does not have an actor set from which a superset was created.
     * The actor set otherwise.
     */
    public DatasetIF superSet();

    /**
     * Names of the variables in list order.
     */
    public List<String> nameList();

    /**
     * Method that removes the variables in this Dataset.
     */
    public boolean delete();

    /**
     * Test if this set actually contains records
     * @return
     */
    public boolean hasRealData();

    /**
     * Unique identity used for equality and hashing.
     */
    public IdKey key();

    /**
     * Removes by short name; returns whether a variable was removed.
     */
    public boolean remove(final String old);

    public boolean remove(final BaseVec var);

    public boolean removeAll(final List<BaseVec> vars);

    /**
     * Renames a variable; nothing happens if old is not present.
     */
    public void renameVariable(String old, String var);


    public boolean listenersContains(ListDataListener listener);


    public boolean modelContains(BaseVec model);


    public BaseVec modelElement(int index);

    //custom serialization
    public void serialize(ObjectOutput out) throws IOException;
    
    /**
     * Builds a new set of row views at the given indices; its superSet is this set.
     */
    public DatasetIF subset(List<Integer> list);

    
    
}

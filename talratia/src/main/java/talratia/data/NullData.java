/*
 * Stands in for a data set that has no variables and no records. Every query answers with a new
 * empty list or an iterator that is empty from the start, yet dim reports 1. Equality depends only
 * on the runtime class, so any two NullData instances compare equal.
 */
package talratia.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import matrix.BaseVec;

import util.lists.AliasedList;

/**
 * A data set with no variables and no records.
 *
 **/
public class NullData extends AbstractDataset {

    /**
     * Put a single space in the name.
     * 
     **/
    public NullData() {
        // Hands the base class a one-space name.
        super(" ");
    }


    @Override
    public AliasedList<BaseVec> variables() {
        // Builds a new empty list on each call, so anything a caller adds to it is not seen by
        // later calls.
        return new AliasedList<>();
    }

    @Override
    public int dim() {
        // Reports a dimension of 1 even though records never yields a record.
        return 1;
    }

    @Override
    public Iterable<Record> records(Collection<String> variables) {
        // Ignores the requested variable names, because there is nothing to select from.
        return new EmptyIterable();
    }

    /**
     * You can iterate over nothing quickly.
     *
     **/
    private class EmptyIterable implements Iterable<Record> {

        @Override
        public Iterator<Record> iterator() {
            return new Iterator<Record>() {

                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public Record next() {
                    // hasNext is always false, so following the Iterator contract, next can only
                    // throw.
                    throw new NoSuchElementException();
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("Not supported yet.");
                }
            };
        }
        
    }

    @Override
    public List<String> nameList() {
        return new ArrayList<>();
    }


    @Override
    public String toString() {
        return nameString();
    }


    @Override
    public boolean equals(Object another) {
        // Compares exact classes, so a subclass instance never equals a plain NullData.
        return another != null && another.getClass() == getClass();
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

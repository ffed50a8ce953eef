package talratia.domain;

import talratia.classes.ClassDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import matrix.IVec;
import matrix.Matrix;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.html.HtmlCode;

/** This class is a collection of simple domain means for variables. Some of the
 * methods return the domain means for the domains in a particular order. The result is that this
 * class can be used as a replacement for a <code>DoubleVec</code> for domain means and totals, i.e.
 * we can do a calculation for each element of a DomainVec and return the result as another DomainVec.
 */
public class DomainVec<V> implements DomainVecIF<V>, Serializable {

    @GuardedBy("this")
    private HtmlCode name;
    @GuardedBy("this") private final SortedMap<DomainIF, V> map;
    @GuardedBy("this") private final SortedMap<Integer, DomainIF> domainMap;
    private final V missing;
    public static final long serialVersionUID = 190308L;

    public DomainVec(HtmlCode name) {
        this.name = name;
        map = new TreeMap<DomainIF, V>();
        domainMap = new TreeMap<Integer, DomainIF>();
        missing = null;
    }

    public DomainVec(String name) {
        this(new HtmlCode().text(name));
    }

    public DomainVec(HtmlCode name, V missing) {
        this.name = name;
        map = new TreeMap<DomainIF, V>();
        domainMap = new TreeMap<Integer, DomainIF>();
        this.missing = missing;
    }

    @Override
    public synchronized HtmlCode name() {
        return name;
    }

    public synchronized void setName(HtmlCode name) {
        this.name = name;
    }

    /**
     * @param domain
     * @param value
     */
    @Override
    public final synchronized void put(DomainIF domain, V value) {
        PreCondition.notNull("arg.", domain);
        map.put(domain, value);
        // Domains are also indexed by their index; a later domain with the same index replaces the
        // earlier one here but both stay in the value map.
        domainMap.put(domain.index(), domain);
    }

    /**
     * @param domain
     * @return The value for the domain, or the missing value if there is none
     */
    @Override
    public synchronized V get(DomainIF domain) {
        V value;
        // A domain stored with a null value reads back as the missing value, same as an absent
        // domain.
        if (map.containsKey(domain)) {
            value = map.get(domain);
            if (value == null) {
                value = missing;
            }
        } else {
            value = missing;
        }
        return value;
    }
    
    /**
     * The last matching domain wins; with no match, the missing value is returned.
     */
    public V get(ClassDef cls){
        DomainIF domain = null;
        // domains() returns a copy, so the loop does not hold this object's lock while comparing
        // class definitions.
        for (DomainIF dom : domains()){
            if (dom.classDef().equals(cls)){
                domain = dom;
            }
        }
        return domain == null ? missing : get(domain);
    }
    
    public synchronized boolean containsKey(DomainIF domain){
        return map.containsKey(domain);
    }
    
    public boolean containsKey(ClassDef cls){
        boolean found = false;
        for (DomainIF domain : domains()){
            if (domain.classDef().equals(cls)){
                found = true;
                break;
            }
        }
        return found;
    }

    /** Given an index, return the DatumIF or DomainIF corresponding to that index.
     * @param index 
     * @return A DomainIF
     */
    @Override
    public final synchronized DomainIF getDomain(int index) {
        return domainMap.get(index);
    }

    /**
     * @return SortedSet
     */
    @Override
    public synchronized SortedSet<DomainIF> domains() {
        TreeSet<DomainIF> set = new TreeSet<DomainIF>();
        set.addAll(map.keySet());
        return set;
    }

    private synchronized int maxIndex() {
        // An empty map gives an empty index array, so the max here depends on how IVec handles no
        // elements.
        int[] index = new int[map.size()];
        int k = 0;
        for (final DomainIF domain : map.keySet()) {
            index[k++] = domain.index();
        }
        return (int) IVec.create(index).max();
    }

    /** Cast the elements of the <code>DomainVec</code>, which must be elements that can be
     * cast as <code>Number</code>s, to Type <code>double</code> and place them in a Vec.
     * The elements of the Vec are arranged so that the first element of the Vec corresponds to the DomainIF with ID 0, etc.
     *
     * @return A Vec
     */
    @Override
    public synchronized Vec toVec() {

        // Sized by the largest index, so indices without a domain stay 0.0; for indices {0, 3} the
        // Vec has length 4 with elements 1 and 2 at zero.
        double[] val = new double[maxIndex() + 1];
        for (DomainIF domain : map.keySet()) {
            // Every value must be a non-null Number, or this cast or the next line throws.
            Number value = (Number) map.get(domain);
            val[domain.index()] = value.doubleValue();

        }

        return Vec.create(val);
    }

    public synchronized Matrix toMatrix() {

        List<Integer> indices = new ArrayList<Integer>();
        for (DomainIF domain : map.keySet()) {
            indices.add(domain.index());
        }
        // Rows follow ascending domain index; with indices {2, 5, 9} the domain with index 5 goes
        // in row 1.
        Collections.sort(indices);
        double[][] val = new double[indices.size()][];
        for (int row = 0; row < indices.size(); row++) {
            // All rows take the length of the first domain's vector, and an empty map throws here.
            val[row] = new double[((Vec) get(map.firstKey())).dim()];
        }

        for (DomainIF domain : map.keySet()) {
            Vec value = (Vec) get(domain);
            // Each placeholder row is replaced by a copy, so the matrix does not share storage
            // with the stored vectors.
            val[indices.indexOf(domain.index())] = value.copy();

        }

        return Matrix.create(val);
    }

    /** Matrix with one row for every index up to the largest domain index; rows without a domain stay zero.
     * 
     * @return A Matrix
     */
    public synchronized Matrix toMatrixAll() {
        int max = 0;
        for (DomainIF domain : map.keySet()) {
            max = Math.max(max, domain.index());
        }

        double[][] val = new double[max + 1][];
        DomainIF dom = map.firstKey();
        // Only rows below max get a placeholder; row max is always filled by the loop below, since
        // that domain exists.
        for (int r = 0; r < max; r++) {
            val[r] = new double[((Vec) get(dom)).dim()];
        }

        for (DomainIF domain : map.keySet()) {
            Vec value = (Vec) get(domain);
            val[domain.index()] = value.copy();

        }

        return Matrix.create(val);
    }
    
    public synchronized SortedMap<DomainIF,V> toMap(){
        SortedMap<DomainIF,V> newmap = new TreeMap<DomainIF,V>();
        newmap.putAll(map);
        return newmap;
    }

    public synchronized List<V> toList() {
        // The list follows the map's sort order of domains.
        return toList(new ArrayList<DomainIF>(map.keySet()));

         
    }
    
    public synchronized List<V> toList(List<DomainIF> domains) {
        List<V> list = new ArrayList<V>();
        for (final DomainIF domain : domains) {
            // Unlike get, this returns null for an absent domain rather than the missing value.
            list.add(map.get(domain));
        }
        return list;

         
    }

    /**
     * @return Iterator
     */
    @Override
    public Iterator<V> iterator() {
        return new ValueIterator();
    }

    /** A class to iterate over the values in a DomainVec. The order of the values
     * as iterated over here is the order of the datum/ID of the corresponding domains.
     */
    private class ValueIterator implements Iterator<V> {

        /**
         * Each iterator has its own lock; the enclosing DomainVec lock guards only the reads of
         * the map.
         */
        @GuardedBy("this")
        private int next = 0;
        private final int max;

        public ValueIterator() {
            synchronized (DomainVec.this) {
                // The end point is fixed when the iterator is created; an empty map yields nothing.
                max = DomainVec.this.map.isEmpty() ? -1 : DomainVec.this.map.lastKey().index();
            }
        }

        @Override
        public synchronized boolean hasNext() {
            // Indices 0 to max are all visited, gaps included, and gaps yield the missing value.
            return next <= max;
        }

        @Override
        public V next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            int next_ = 0;
            synchronized (this) {
                next_ = next++;
            }
            final DomainIF domain = DomainVec.this.getDomain(next_);
            V value = missing;
            if (domain == null) {
                value = missing;
            } else {
                value = DomainVec.this.get(domain);
            }
            return value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

} // End class DomainVec

package talratia.domain;

import java.util.Iterator;
import java.util.SortedSet;

import matrix.Vec;

import util.html.HtmlCode;

/**
 * A set of values keyed by domain, iterable in domain order.
 */
public interface DomainVecIF<V> extends Iterable<V> {

    /**
     * @return SortedSet
     */
    SortedSet<DomainIF> domains();

    /**
     * @return Vec
     */
    Vec toVec();

    /**
     * @return HtmlCode
     */
    HtmlCode name();

    @Override
    Iterator<V> iterator();

    /**
     * @param key
     * @param value
     */
    void put(DomainIF key, V value);

    /**
     * @param key
     * @return The value for the domain
     */
    V get(DomainIF key);

    /**
     * @param index
     * @return DomainIF
     */
    DomainIF getDomain(int index);

}

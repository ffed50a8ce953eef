package util.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.concurrent.GuardedBy;
import util.patterns.Conditional;

/** A set of criteria.
 *
 * @param <T>
 */
public class SearchCriteria<T> implements Serializable {

    /**
     * Keeps the insertion order in which matchers are evaluated.
     */
    @GuardedBy("this")
    private final List<Matcher<T>> list;

    /**
     * Per-matcher on/off flag; every matcher in list has an entry because add() puts both
     * together.
     */
    @GuardedBy("this")
    private final Map<Matcher<T>, Boolean> use;

    /** Additional conditions which are used for every matching. */
    @GuardedBy("this")
    private final List<Conditional<T>> conditions;

    /** Ctor. */
    public SearchCriteria() {
        list = new ArrayList<Matcher<T>>();
        conditions = new ArrayList<Conditional<T>>();
        use = new LinkedHashMap<Matcher<T>, Boolean>();
    }

    /** Adds a matcher.
     *
     * @param criterion not null
     */
    public synchronized void add(Matcher<T> criterion) {
        // Adding the same matcher twice evaluates it twice but leaves a single flag in use.
        list.add(criterion);
        use.put(criterion, Boolean.TRUE);
    }

    /** Adds a given condition which is checked at the end of {@link #matches(Object)}.
     * @param condition not null
     */
    public synchronized void add(Conditional<T> condition) {
        conditions.add(condition);
    }

    /** Marks all matchers associated with the type to be used for matching.
     *
     * @param type not null
     */
    public synchronized void use(Class<?> type) {
        for (Matcher<T> criterion : list) {
            // Matches by the matcher's type(), so a supertype such as Object switches every
            // matcher.
            if (type.isAssignableFrom(criterion.type())) use.put(criterion, Boolean.TRUE);
        }
    }

    /** Marks all matchers associated with the type to not be used for matching.
     *
     * @param type not null
     */
    public synchronized void dontUse(Class<?> type) {
        for (Matcher<T> criterion : list) {
            if (type.isAssignableFrom(criterion.type())) use.put(criterion, Boolean.FALSE);
        }
    }

    /** Uses all matchers added.
     * @param object
     * @return true if all used matchers' matches() and all conditions are true
     */
    public synchronized boolean matches(T object) {
        boolean match = true;
        for (Matcher<T> criterion : list) {
            // Every enabled matcher runs even after a mismatch, because &= does not short-circuit
            // the call.
            if (use.get(criterion)) match &= criterion.matches(object);
        }
        // Conditions run only if all matchers passed, and stop at the first false one.
        if (match) {
            for (Conditional<T> condition : conditions) {
                match &= condition.condition(object);
                if (!match) break;
            }
        }
        return match;
    }

}

package util.name;

/**
 * Base class for mutably named objects such as components. For each element this class introduces
 * <dl>
 * <dt><em>name</em></dt><dd> a string uniquely identifying the element at selected level of detail
 * </dd>
 * </dl>
 *
 * An implementation should move removal to implement a RemovableIF.
 * A MutablyNamed object should provide a name listeners.
 * A code example is given below:<p><code>
 * <pre>
 * private &#64;GuardedBy("this") final MutableName name;  // the exact name of this
 * public String nameString() { return name.toString(); }
 * public MutableName name() {
 * &nbsp;synchronized(this){ // add in derived classes
 * &nbsp;&nbsp;return name;
 * &nbsp;}
 * }
 * </pre>
 * </code></p>
 */
public interface MutablyNamed extends Named{

    /**
     * Listeners on the returned name see its changes; the returned object is expected to be the
     * live name, not a copy.
     */
    MutableName name();

}

package util.name;

/**
 * Base class for objects that have a name, which is only available as a string. For each element
 * this class introduces <dl>
 * <dt><em>name</em></dt><dd> a string uniquely identifying the element at selected level of detail
 * </dd>
 * </dl>
 *
 */
public interface Named {

    /**
     * The name of the element.  Name must be unique among its siblings.
     * @return	The name string.
     */
    String nameString();

}

package util.search;

/** Something able to match.
 *
 * @param <T> the target type
 */
public interface Matcher<T> {

    /**
     * @param target an object not yet checked
     * @return true if this matches the target
     */
    boolean matches(T target);

    /**
     * @return a non-null class
     */
    Class<T> targetType();

    /**
     * @return a non-null class
     */
    Class<?> type();

}

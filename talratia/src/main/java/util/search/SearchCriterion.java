package util.search;

import java.io.Serializable;
import java.lang.reflect.Method;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.exceptions.UtilRuntimeException;

/** A specialized {@link Matcher} for a special field.
 * It searches the only public method of a certain search target which returns a certain expected object type
 * and has no parameters.
 * A target matches if the value returned by that method equals the set expected object.
 * This allows for example to search for a Person with the name X
 * by creating a SearchCriterion for method Person#name() and an expected value X.
 *
 * @param <S> search type: the expected object's class
 * @param <T> target type: the class to search in
 */
public class SearchCriterion<S,T> implements Matcher<T>, Serializable {

    /**
     * Serves as the return type to look up and the type the result is cast to.
     */
    private final Class<S> objectType; // type S of the expected object
    private final Class<T> targetType; // type T of the target object to search in
    @GuardedBy("this")
    private S object;

    /**
     * Transient: after deserialization the criterion is rebuilt by readResolve(), which looks it up again.
     */
    private final transient Method method;

    /** Version number for this class.
    * It should be changed whenever the serialized form of
    * the class changes.
    */
   private static final long serialVersionUID = 2007010607L;


    /** Ctor.
     * @param objectType not null
     * @param targetType not null
     * @throws IllegalArgumentException if more than one method fits
     * @throws UtilRuntimeException if no method fits
     */
    public SearchCriterion(Class<S> objectType, Class<T> targetType) {
        PreCondition.notNull("arg", objectType, targetType);
        this.objectType = objectType;
        this.targetType = targetType;
        // Resolved once here; a target class with zero or several fitting methods cannot be used.
        this.method = findMethod();
    }

    /** Ctor.
     * @param objectType not null
     * @param targetType not null
     * @param object not null, the expected value
     * @throws IllegalArgumentException if more than one method fits
     * @throws UtilRuntimeException if no method fits
     */
    public SearchCriterion(Class<S> objectType, Class<T> targetType, S object) {
        this(objectType, targetType);
        set(object);
    }

    private Method findMethod() {
        Method[] allMethods = targetType.getMethods();
        Method method = null;
        int methods = 0;
        for (Method met : allMethods) {
            // Any public no-argument method whose return type is assignable to objectType counts,
            // including inherited ones such as toString() when objectType is String or Object.
            if (objectType.isAssignableFrom(met.getReturnType()) && met.getParameterTypes().length == 0) {
                ++methods;
                method = met;
            }
        }
        // Ambiguity is rejected rather than silently picking the last found method.
        if (methods > 1) throw new IllegalArgumentException("No unique method returning " + objectType);
        if (methods == 0) throw new UtilRuntimeException("No method returns " + objectType);
        return method;
    }

    public final synchronized void set(S object) {
        this.object = object;
    }

    private Object readResolve() {
        return new SearchCriterion<S,T>(objectType, targetType, object);
    }

    /* (non-Javadoc)
     * @see util.search.Matcher#matches(java.lang.Object)
     */
    @Override
    public boolean matches(T target) {
        S value = null;
        try {
            // Runtime exceptions from the call pass through; checked ones, including those thrown
            // inside the target method, are wrapped.
            value = objectType.cast(method.invoke(target));
        } catch (RuntimeException exr) {
            throw exr;
        } catch (Exception ex) {
            throw new UtilRuntimeException(ex);
        }

        boolean equals;
        // Only the read of the expected value is locked, so the reflective call runs outside the
        // lock.
        synchronized(this) {
            // The expected value must be set before matching; a null expected value throws here.
            equals = object.equals(value);
        }

        return equals;
    }


    @Override
    public Class<S> type() {
        return objectType;
    }

    @Override
    public Class<T> targetType() {
        return targetType;
    }
}

package util.search;

import java.io.Serializable;
import java.lang.reflect.Method;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.exceptions.UtilRuntimeException;

/** A specialized {@link Matcher} for a special field.
 * It searches the only public method of a certain search target
 * which returns a class, has no parameters and is not {@link Object#getClass()}.
 * A target matches if the class returned by that method is assignable to the expected type.
 *
 * @param <T> target type: the class to search in
 */
public class SearchType<T> implements Matcher<T>, Serializable {

    private final Class<T> targetType; // type T of the target object to search in
    @GuardedBy("this")
    private Class<?> expectedType;

    /**
     * Transient: looked up again after deserialization via readResolve().
     */
    private final transient Method method;

    /** Version number for this class.
    * It should be changed whenever the serialized form of
    * the class changes.
    */
   private static final long serialVersionUID = 2007010607L;

    /** Ctor.
     * @param targetType not null
     * @param type is the default search class
     * @throws IllegalArgumentException if more than one method fits
     * @throws UtilRuntimeException if no method fits
     */
    public SearchType(Class<T> targetType, Class<?> type) {
        // Only targetType is checked; expectedType may be null until set() is called.
        PreCondition.notNull("arg", targetType);
        this.expectedType = type;
        this.targetType = targetType;
        this.method = findMethod();
    }

    private Method findMethod() {
        Method[] allMethods = targetType.getMethods();
        Method method = null;
        int methods = 0;
        for (Method met : allMethods) {
            boolean found = false;
            // getClass() is skipped because every class has it, which would make every lookup
            // ambiguous.
            if (Class.class.isAssignableFrom(met.getReturnType()) && met.getParameterTypes().length == 0) {
                if ("getClass".equals(met.getName())) found = false;
                else found = true;
            }
            if (found) {
                ++methods;
                method = met;
            }
        }
        // The lock is only for reading expectedType in the messages.
        synchronized(this) {
            if (methods > 1) throw new IllegalArgumentException("No unique method returning " + expectedType);
            if (methods == 0) throw new UtilRuntimeException("No method returns " + expectedType);
        }
        return method;
    }

    /** Sets a new search type.
     * @param object not null
     */
    public synchronized void set(Class<?> object) {
        this.expectedType = object;
    }

    private synchronized Object readResolve() {
        return new SearchType<T>(targetType, expectedType);
    }


    /* (non-Javadoc)
     * @see util.search.Matcher#matches(java.lang.Object)
     */
    @Override
    public boolean matches(T target) {
        boolean match = true;
        Class<?> value = null;
        try {
            // A checked failure of the invoked method counts as no match instead of an exception.
            value = Class.class.cast(method.invoke(target));
        } catch (RuntimeException exr){
            throw exr;
        } catch (Exception ex) {
            match = false;
        }
        synchronized(this) {
            // A null returned class never matches, and a subclass of expectedType does.
            match = match && value != null && expectedType.isAssignableFrom(value);
        }
        return match;
    }


    @Override
    public Class<T> targetType() {
        return targetType;
    }

    /** Not the method's return type!
     */
    @Override
    public synchronized Class<?> type() {
        return expectedType;
    }
}

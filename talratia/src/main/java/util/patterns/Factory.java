/*
 * Creates instances of a class through one public constructor, looked up once by its parameter
 * types when the factory is built. create() uses the stored arguments if any were given, otherwise
 * calls the constructor with none; create(Object...) passes its own arguments. Runtime exceptions
 * pass through unchanged, while checked reflection failures are logged and rethrown as
 * FactoryException.
 */
package util.patterns;

import talratia.exception.ErrorLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Factory<T> implements FactoryIF<T> {

    private final Class<? extends T> type;
    private final List<Class<?>> argc;
    private final Object[] args;
    private final Constructor<T> constructor;

    public Factory(Class<T> type, Class<?> ...argumentTypes) throws NoSuchMethodException {
        this(type,Arrays.asList(argumentTypes),null);
    }
    
    public Factory(Class<T> type, List<? extends Class> argumentTypes, List<?> args) throws NoSuchMethodException {
        this.type = type;
        this.argc = new ArrayList<Class<?>>();
        for (Class cls : argumentTypes) {
            argc.add(cls);
        }
        // getConstructor finds only public constructors and throws NoSuchMethodException when none
        // matches the listed types.
        constructor = type.getConstructor(argumentTypes.toArray(new Class[0]));
        // The arguments are copied to an array here; null means create() will call the constructor
        // with no arguments.
        this.args = args == null ? null : args.toArray();
    }

    public T create() {
        T inst = null;
        try {
            if (args == null) {
                inst = constructor.newInstance();
            } else {
                inst = constructor.newInstance(args);
            }
            return inst;
        } catch (RuntimeException exr) {
            throw exr;
        } catch (Exception ex) {
            ErrorLogger.get();
            ErrorLogger.log("Creation failed", ex);
            throw new FactoryException("Creation failed", ex);
        }
    }

    public T create(Object ...args) {
        T inst = null;
        try {
            inst = constructor.newInstance(args);
            return inst;
        } catch (RuntimeException exr) {
            throw exr;
        } catch (Exception ex) {
            ErrorLogger.get();
            ErrorLogger.log("Creation failed", ex);
            throw new FactoryException("Creation failed", ex);
        }
    }
}

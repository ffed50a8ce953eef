package util.patterns;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import util.concurrent.GuardedBy;

/**
* This class implements a frequently used pattern for creating a singleton.
* The class applies to a class type <code>T</code> or subtype of it for which
* the constructors are private.
* 
* The singleton may be created with parameters for one of the constructors.
* An arbitrary number (even zero) or arguments may for used for the constructor.
* The instance is create in thread safe manner, using synchronized access to
* the underlying class. The singleton class provides reflection access to private
* constructors.
*
 */

/* @contract
 @ invariant type != null;
 */
public class Singleton<T> {

    private final Class<T> type;
    @GuardedBy("this")
    private T singleton = null;
    /**
     * Lets isCreated read the state without taking the instance lock.
     */
    private final AtomicBoolean created = new AtomicBoolean(false);

    /**
     * Request by class whose instance is to be a singleton
     * @param type
     */
    public Singleton(Class<T> type) {
        this.type = type;
        // Only public constructors are checked; protected or package ones are allowed.
        if (type.getConstructors().length > 0) {
            throw new SingletonException("Public constructor found");
        }
    }
    /*@
     @ ensures \result == created.get();
     @*/
    /**
     * Retrieves state.
     * @return State object
     */
    public boolean isCreated() {
        return created.get();
    }

    /**
     * @param args Arguments to constructor
     * @return Instance of class
     * @throws util.patterns.SingletonException if recreated
     * @throws IllegalArgumentException if no constructor matches arguments
     */

    public synchronized T create(Object... args) throws SingletonException, IllegalArgumentException {
        Set<java.lang.reflect.Constructor> constructors = new LinkedHashSet<Constructor>();
        for (Constructor constructor : type.getDeclaredConstructors()) {
            // Makes private constructors callable through reflection.
            constructor.setAccessible(true);
            constructors.add(constructor);
        }
        if (singleton != null) {
            throw new SingletonException("Attempt to recreate");
        }
        singleton = null;
        for (Constructor constructor : constructors) {
            T creation = null;
            boolean valid = false;
            // Only constructors with matching argument counts are tried; a type mismatch shows up
            // as IllegalArgumentException and that constructor is skipped.
            if(constructor.getParameterTypes().length == args.length){
                try {
                    creation = type.cast(constructor.newInstance(args));
                    valid = true;
                } catch (IllegalArgumentException ex) {
                    valid = false;
                } catch (InvocationTargetException ex) {
    System.out.println("error "+ex.getCause()); 
    ex.getCause().printStackTrace();                 
                    throw new SingletonException("Invocation target "+ex);
                } catch (InstantiationException ex) {
                    throw new SingletonException("Instantiation exception");
                } catch (IllegalAccessException ex) {
                    throw new SingletonException("Not accessible");
                }
            }
            if (valid) {
                // Two constructors accepting the same arguments make the choice ambiguous, so
                // creation fails; the first instance has already been built by then.
                if (singleton != null) {
                    throw new SingletonException("Ambiguous constructors?");
                }
                this.singleton = creation;
                created.set(true);
            }
        }
        if (singleton == null) {
            // Nothing matched, so the state stays uncreated and a later call may try again.
            throw new IllegalArgumentException("Constructor not found for arguments");
        }
        return singleton;
    }

    /**
     * Thread safe access to singleton.
     * @return Instance of class
     * @throws IllegalArgumentException if instance not defined and no constructor without arguments exists
     */
    public synchronized T get() throws NullPointerException {
        if (singleton == null) {
            // The first get with no prior create uses a no-argument constructor, and fails when
            // none exists.
            singleton = create();
        }
        return singleton;
    }
}

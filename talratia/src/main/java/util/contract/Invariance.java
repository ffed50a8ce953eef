package util.contract;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util.exceptions.InternalException;
import util.reflection.ClassFields;
import util.reflection.Fields;

/**
 * Programmed class invariance requires all, by ClassInvariant
 * annotated methods to return "true" after execution.
 * In addition, it runs a check on fields that have been
 * declared @N0, to be not null and both checks
 * contribute to violation of class invariants.
 * Whenever a violation is found, an InvariantException
 * is thrown.
 *
 */
public class Invariance implements Serializable {

    
    private final Object object;
    private final Class<?> cls;
    private final boolean clsSpec;
    private transient List<Method> invariants = new ArrayList<>();
    private transient List<Field> fieldsNotNull = new ArrayList<>();
    private static final long serialVersionUID = 2007010607L;


    public Invariance(final Object obj){

        // Fields are assigned before the checks run, because check() reads object, cls and the
        // lists.
        object = obj;
        this.cls = obj.getClass();
        // Only methods declared directly on cls are collected, so invariant methods inherited from
        // superclasses are not checked.
        initMethods(this.cls);
        // clsSpec must be set before initFields(), which uses it to choose between the class-based
        // and the object-based field lookup.
        clsSpec = false;
        initFields();
        // A violation makes construction itself throw InvariantException.
        check();
    }




    /**
     * A special constructor with knowledge of the class
     * of the object.
     */
    public Invariance(final Class<?> cls, final Object obj){

       object = obj;
       this.cls = cls;
       initMethods(this.cls);
       clsSpec = true;
       initFields();
       check();
    }


    /**
     * The parameter shadows the field, and callers always pass this.cls.
     */
    private void initMethods(final Class<?> cls) {

        for(final Method method : cls.getDeclaredMethods()){
            if (method.getAnnotation(ClassInvariant.class) != null){
                invariants.add(method);
            }
        }

    }


    /**
     * The transient lists are found again after deserialization, so check() can run.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        invariants = new ArrayList<>();
        fieldsNotNull = new ArrayList<>();
        initMethods(cls);
        initFields();
    }

    private void initFields(){
        if (clsSpec){
            fieldsNotNull.addAll( new ClassFields(cls, object).annotated(N0.class));
        }
        else{
            fieldsNotNull.addAll(new Fields(object).annotated(N0.class));
        }
    }



    /**
     * Checks if ALL assertions on the object succeed.
     *
     * @param obj
     * @throws InvariantException if any assertion has failed.
     */
    public static boolean check(final Object obj){

        return new Invariance(obj).check();
    }




    /**
     * Checks a single condition.
     *
     * @param cond
     * @param message
     * @throws InvariantException if cond is false
     */
    public static void check(final boolean cond, final String message){

        if(!cond){
            throw new InvariantException(message);
        }
    }




    /**
     * Checks if ALL assertions on the object succeed.
     *
     * @throws InvariantException if an assertion fails
     */
    public final boolean check(){

       // Method invariants are checked first, and a failure there throws before fields are looked
       // at, so only one kind of failure is reported per call.
       return checkMethods() && checkFields();


    }



    /**
     * Checks assertions on methods. Only those methods that
     * return a boolean will be successful.
     *
     * @throws InvariantException if a method returns false
     */
    private boolean checkMethods() {

        Boolean check;

        List<String> failed = new ArrayList<>();
        boolean valid = true;
        for(final Method method : invariants){
           try{
               method.setAccessible(true);
               // An invariant method must take no arguments and return a Boolean. A null return
               // fails with NullPointerException when unboxed below, and a non-Boolean return
               // fails the cast with ClassCastException.
               check = Boolean.class.cast(method.invoke(object));
           }
           catch(IllegalArgumentException ex){
               throw new InternalException(ex);
           }
           catch(IllegalAccessException ex){
               throw new InternalException(ex);
           }
           catch(InvocationTargetException ex){
               // An exception thrown inside an invariant method is wrapped as InternalException,
               // not reported as a violation.
               throw new InternalException(ex);
           }

           if (!check){
               // All failing methods are gathered before the throw, so one message names every
               // broken invariant.
               failed.add(method.getName());
               valid = false;
           }
        }

        if (!valid){
                throw new InvariantException("Invariance method assertion failed "+failed.toString());
        }

        // Always true when reached, since any failure throws above.
        return valid;
    }






    /**
     * Checks that all fields annotated with N0 are not null.
     *
     * @throws InvariantException if a field is null
     */
    private boolean checkFields() {

        boolean valid = true;
        List<String> failed = new ArrayList<>();

        for(final Field field : fieldsNotNull){
            field.setAccessible(true);

            Object value = null;
            try{
                value = field.get(object);

            }
            catch (IllegalArgumentException ex) {
                throw new InternalException(ex);
            }
            catch (IllegalAccessException ex) {
                throw new InternalException(ex);
            }
            if (value == null){
                // Every null field is listed before throwing, as is done for methods.
                failed.add(field.getName());
                valid = false;


            }
        }

        if (!valid){
                throw new InvariantException("Invariance field assertion failed: "+failed.toString());
        }

        return valid;
    }

}

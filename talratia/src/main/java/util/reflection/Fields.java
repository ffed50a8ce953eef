package util.reflection;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import util.contract.N0;
import util.exceptions.InternalException;

/** For an object, handles their fields.
 * One could imagine this class as an extension to {@link Field}.
 */
public class Fields implements Serializable {

    /** The object to investigate. */
    @N0
    private final Object object;

    /** Ctor.
     * @param object not null
     */
    public Fields(Object object) {
        this.object = object;
    }

    /** Gets all fields declared by the object's class and its superclasses, up to but excluding Object.
     * @return a list of length at least 0
     */
    public List<Field> all() {
        List<Field> fields = new ArrayList<Field>();
        // The runtime class is used, so a subclass instance also yields the subclass's own fields,
        // listed before those of its superclasses.
        Class clss = object.getClass();
        // Interfaces are never reached because getSuperclass() is followed, and the walk stops at
        // Object.
        while(clss != Object.class) {
            // Declared fields include private and static ones; a field hidden by a subclass field
            // of the same name appears once per declaring class.
            Field[] fieldsOfClass = clss.getDeclaredFields();
            for (Field field :  fieldsOfClass) fields.add(field);
            clss = clss.getSuperclass();
        }
        return fields;
    }


    /** Gets all fields which are annotated by a certain type.
     * @param <T>
     * @param annotationType not null
     * @return a list of length at least 0
     */
    public <T extends Annotation> List<Field> annotated(Class<T> annotationType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : all()) {
            if (field.getAnnotation(annotationType) != null) fields.add(field);
        }
        return fields;
    }

    /** Returns the object fields' values.
     * @param <T>
     * @param annotationType to select the fields, not null
     * @return length not null, may be 0
     */
    public <T extends Annotation> List<Object> allValues(Class<T> annotationType) {
        List<Object> values = new ArrayList<Object>();
        for (Field field : annotated(annotationType)) {
            // Needed for private fields, which all() includes; without it get() throws
            // IllegalAccessException.
            field.setAccessible(true);
            Object value = null;
            try {
                // For a static field the object argument is ignored and the shared value is
                // returned.
                value = field.get(object);
            } catch (IllegalArgumentException ex) {
               // Both reflective failures are wrapped as unchecked, so callers see no checked
               // exceptions.
               throw new InternalException(ex);
            } catch (IllegalAccessException ex) {
                throw new InternalException(ex);
            }
            values.add(value);
        }
        return values;
    }
}

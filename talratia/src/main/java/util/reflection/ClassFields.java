package util.reflection;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import util.contract.N0;

/** Behaves like {@link Fields}, but only looks at the fields declared by a given class
 * of the object.
 */
public class ClassFields extends Fields implements Serializable {

    /** The class to investigate. */
    @N0
    private final Class cls;

    /** Ctor.
     * @param cls not null
     * @param object not null, an instance of cls
     */
    public ClassFields(Class<?> cls, Object object) {
        super(object);
        this.cls = cls;
        // The object is checked only after both fields are set, so a mismatched pair fails here
        // rather than later when fields are read through the superclass.
        if ( ! cls.isAssignableFrom(object.getClass())) throw new IllegalArgumentException("Object not in " + cls);

    }

    /** Gets the fields declared by the class only.
     * @return a list of length at least 0
     */
    public List<Field> fields() {
        List<Field> fields = new ArrayList<Field>();
        // Only this class's own declared fields are returned, including private ones; inherited
        // fields are not, unlike Fields.all().
        Field[] fieldsOfClass = cls.getDeclaredFields();
        for (Field field :  fieldsOfClass) fields.add(field);
        return fields;
    }

    /* (non-Javadoc)
     * @see util.reflection.Fields#annotated(java.lang.Class)
     */
    @Override
    public <T extends Annotation> List<Field> annotated(Class<T> annotationType) {
        List<Field> fields = new ArrayList<Field>();
        // Overriding keeps allValues() in the superclass limited to this class's fields, since it
        // calls annotated().
        for (Field field : fields()) {
            if (field.getAnnotation(annotationType) != null) fields.add(field);
        }
        return fields;
    }

}

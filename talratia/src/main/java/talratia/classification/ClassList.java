/*
 * A concrete list type for class definitions, so that serialization can name ClassList.class when
 * saving and loading.
 */
package talratia.classification;

import talratia.classes.ClassDef;

import java.util.ArrayList;

public class ClassList extends ArrayList<ClassDef> {

    public ClassList() {
    }

    public ClassList(int capacity) {
        super(capacity);
    }

}

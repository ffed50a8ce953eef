/*
 * Turns a value set into a single class, as ClassShow does when rebuilding an edited class.
 */
package talratia.classification;

import talratia.classes.SingleClass;
import talratia.classes.ValueSet;

public interface ClassCreator {

    public SingleClass create(ValueSet set);
}

/*
 * Maps each named element to its name string, for derived lists.
 */
package util.name;

import util.lists.Derived;

public class NameFunction implements Derived<Named,String>{

    public String derive(Named elem) {
        return elem.nameString();
    }

}

/*
 * Presents a list of named elements as a list of their name strings, each derived by NameFunction.
 */
package util.name;

import java.io.Serializable;
import java.util.List;

import util.lists.DerivedList;

public class NameList<T extends Named> extends DerivedList<T, String> implements Serializable ,List<String> {

    public NameList(List<T> list) {
        super(list, String.class);
        by(new NameFunction());
    }    
}

package util.serialize;

import java.io.Serializable;

/** A strategy to create a new name for a file based on an object's name. */
public interface ObjectFileNamingStrategy extends Serializable {

    /** Create a new file name.
     * @param oldName current name, not null
     * @return file name for object with given name, not null
     */
    String newName(String oldName);
}

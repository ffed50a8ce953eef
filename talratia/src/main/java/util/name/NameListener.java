package util.name;

import java.io.Serializable;

/**
 * Protocol for registering a listener for name changes.
 *
 * The implementation must register to either MutableName or MutablyNamed.
 *
 */
public interface NameListener extends Serializable{

    /**
     * Signals that element has changed its name. A null signals other replacements.
     * @param named
     */
    void nameChanged(MutablyNamed named);

}

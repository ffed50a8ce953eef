package util.name;

/**
 * Listener which copies changes of an external representation of the name of an object
 * to a MutableName, somewhere deeper in the hierarchy, e.g. derivation.
 *
 */
public class NameCopier implements NameListener{
    private final MutableName name;

    public NameCopier(MutableName name) {
        this.name = name;
    }

    public void nameChanged(MutablyNamed named) {
        // a null element signals other replacements and carries no name to copy
        if (named != null) {
            name.set(named.name());
        }
    }
}

package util.arrays;

/**
 * Interface for contents comparison - for example array content comparison.
 */
public interface ComparableContents {
    /**
     * True when the contents match, independent of object identity.
     */
    public boolean equalContents(Object other);
}

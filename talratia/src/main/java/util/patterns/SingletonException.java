package util.patterns;

/**
 * Exceptions for singleton and related classes. This class is
 * an unchecked exception example.
 *
 */
public class SingletonException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public SingletonException(String msg) {
        super(msg);
    }
}

package util.serialize;

/**
 * Thrown when an object cannot be stored or restored.
 */
public class SerializationException extends RuntimeException
{
    /**
     * Unchecked, so setDirectory() and load() need not declare it.
     */
    public SerializationException(String message)
    {
        super(message);
    }

    public SerializationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/*
 * Unchecked exception that carries only a message text, so callers need not declare it.
 */
package talratia.transformations;

public class TransformationException extends RuntimeException
   {public TransformationException(String text)
      {super(text); }}

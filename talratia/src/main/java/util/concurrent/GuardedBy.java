package util.concurrent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use as a reminder of a lock surrounding the annotated type.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD,ElementType.TYPE,ElementType.METHOD})
public @interface GuardedBy
{
   /**
    * Contains a string describing the guard lock.
    * @return the description of the guard lock
    */
   String value();
}

package util.concurrent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Thread safe element. Variable or type, which does not implement
 * any threads itself is always thread safe. Otherwise,
 * it should be stated if it is thread safe.
 *
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.TYPE})
public  @interface ThreadSafe {
}

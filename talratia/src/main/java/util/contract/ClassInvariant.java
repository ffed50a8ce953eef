package util.contract;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class invariant. Every method annotated with the
 * annotation @ClassInvariant will contain one or more
 * assertions that hold for the SELF object. It will be 
 * checked at runtime
 * so that all these methods return "true" if the
 * object satisfies all invariants.
 *
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public  @interface ClassInvariant {
}

package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Area in grid layout.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD,
		ElementType.TYPE,
		ElementType.LOCAL_VARIABLE
})
public @interface Size {
	/**
	 * Cell span.
	 * @return two values, x size, y size in that order.
	 */
	public int[] value() default {1, 1};
}

package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Position in grid layout.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD,
		ElementType.TYPE,
		ElementType.CONSTRUCTOR,
		ElementType.LOCAL_VARIABLE
})
public @interface Cell {
	/**
	 * Cell position start.
	 * @return two values, x, y in that order.
	 */
	public int[] value() default {0, 0};
}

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
public @interface Cells {
	/**
	 * Cell position start.
	 * @return four values, x, y, and two sizes in that order.
	 */
	public int[] value() default {0,0, 0,0};
}

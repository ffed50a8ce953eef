package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define extra padding in a slot.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD
})
public @interface RenderInsets {
	/**
	 * Define extra padding coordinates in the 
	 * array having the indicated position for each.
	 * @return 0:top, 1:left, 2:right, 3:bottom.
	 */
	public int[] value() default {0,0,0,0};
}

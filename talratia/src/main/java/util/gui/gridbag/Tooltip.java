/*
 * Field annotation that holds tooltip text and is kept at runtime.
 */
package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify tooltip for field.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD
})
public @interface Tooltip {
		// It has no default, so every use must supply the text.
		public String value();
}

/*
 * Field annotation that carries display strings and is kept at runtime so reflection can read
 * them.
 */
package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify external name of field.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD
})
public @interface Text {
		public String value() default "";
		
		public String name() default "";
		
		public String tooltip() default "";
		
		// Only help and font have non-empty defaults; value, name and tooltip default to empty
		// strings.
		public String help() default "Not available";
		
		public String font() default "normalBold";
}

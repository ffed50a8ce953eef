package util.gui.gridbag;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Relative position notation.
 *
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD,
		ElementType.TYPE,
		ElementType.CONSTRUCTOR,
		ElementType.LOCAL_VARIABLE
})
public @interface Translate {
	/**
	 * Relative cell position start.
	 * @return two values, dx, dy in that order.
	 */
	public int[] value() default {0, 0};
	
	// A runtime implementation of the Translate annotation, so offsets can be built and added in
	// code.
	public static class Instance implements Translate, Serializable{
		/**
		 * Relative change in column
		 * position.
		 */
		private final int dx;
		/**
		 * Relative change in row
		 * position.
		 */
		private final int dy;
		public Instance(int dx, int dy) {
			this.dx = dx;
			this.dy = dy;
		}
		public Instance plus(Instance dl) {
			// Adds offsets component-wise: (1,2) plus (3,-1) gives (4,1).
			return new Instance(dx + dl.dx, dy + dl.dy);
		}
		@Override
		public int[] value() {
			// Returns a new array each call, so callers cannot change dx or dy through it.
			return new int[] {dx, dy };
		}
		@Override
		public Class<Annotation> annotationType() {
			// Returns null rather than Translate.class, so any code calling annotationType on an
			// Instance gets null.
			return null;
		}
	}
}

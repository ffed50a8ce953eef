package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define suggested default
 * rendering parameters for this 
 * gui component.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD,
		ElementType.TYPE
})
public @interface Render {
	/**
	 * Specify a weight
	 * that forces the enclosed 
	 * slot to request
	 * greater space in the x dimension.
	 * @return coefficient to apply.
	 */
	public double weightx() default 0;
	
	/**
	 * Specify a weight
	 * that forces the enclosed 
	 * slot to request
	 * greater space in the y dimension.
	 * @return coefficient to apply.
	 */
	public double weighty() default 0;
	
	/**
	 * Specify an anchor description
	 * for side or corner of the slot.
	 * Name must be a field
	 * of java.awt.GridBagConstraints, else
	 * user invocation will throw at that time.
	 * @return string name of anchor selection.
	 */
	public String anchor() default "CENTER";
	
	/**
	 * Specify a fill option
	 * for the this slot.
	 * Name must be a field
	 * of java.awt.GridBagConstraints, else
	 * user invocation will throw at that time.
	 * @return string name of fill selection.
	 */
	public String fill() default "NONE";

	/**
	 * Specify padding
	 * within this slot that is inset
	 * from boundaries.
	 * @return padding amount.
	 */
	public int ipadx() default 0;
	/**
	 * Specify padding
	 * within this slot that is inset
	 * from boundaries.
	 * @return padding amount.
	 */
	public int ipady() default 0;
	
	/**
	 * Specify padding
	 * for outside of slot.
	 * @return padding amounts for { left, right, top, and bottom, } in that order.
	 */
	public int[] insets() default {6, 6, 6, 6};
}

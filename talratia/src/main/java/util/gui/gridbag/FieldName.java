package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Supply external name for JComponentIF.
 * Applied to JComponent field in PanelIF implementer.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
		ElementType.FIELD
})
public @interface FieldName {
	/**
	 * Define the name value differently
	 * for external resource lookup instead 
	 * of named field usually used by default.
	 * @return string descriptor for field.
	 */
	public String value();
}

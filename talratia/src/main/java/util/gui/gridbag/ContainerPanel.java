package util.gui.gridbag;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes a specification field that can act as a root
 * of a list of components, instead of as a component itself.
 * Applied to a field of a class
 * that implements PanelIF.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {
  ElementType.FIELD
})
public @interface ContainerPanel {
  
}

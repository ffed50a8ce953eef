package talratia.estimation;

/**
 * Target estimators that have meaning strictly within the design-based approach.
 * 
 */
public interface DesignBased {
}

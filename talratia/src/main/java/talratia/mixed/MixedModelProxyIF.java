package talratia.mixed;

import talratia.models.ModelProxyIF;

/**
 * Encapsulate mixed model.
 * 
 */
public interface MixedModelProxyIF extends ModelProxyIF<MixedModelResultsIF> {

}

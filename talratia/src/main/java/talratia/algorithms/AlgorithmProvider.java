/*
 * Supplies estimation algorithms by method class, lists the available methods and a default, and
 * offers waiting for permission.
 */
package talratia.algorithms;

import talratia.models.EstimationMethodIF;

import java.util.List;

public interface AlgorithmProvider {
	
	EstimationAlgorithm algorithm(Class<? extends EstimationMethodIF> clazz);

	List<? extends EstimationMethodIF> methods();
	
	EstimationMethodIF defaultMethod();

	void waitForPermission();

}

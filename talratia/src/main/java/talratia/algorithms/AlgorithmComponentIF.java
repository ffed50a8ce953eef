/*
 * Declares a part that can update itself and report its change.
 */
package talratia.algorithms;

public interface AlgorithmComponentIF {
	
	void update() throws Exception;
	
	Changeable<?> change();
}

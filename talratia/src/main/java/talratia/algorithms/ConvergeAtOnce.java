package talratia.algorithms;

/**
 * Sets the convergence state at once to 'converged'.
 */
public class ConvergeAtOnce extends Convergence {

	public ConvergeAtOnce(Algorithm algorithm) {
		// Arguments are passed as given to Convergence; the names of its parameters are not known
		// here.
		super(0., 1, algorithm, false);
	}

	public double convergenceFunction(@SuppressWarnings("unused") Changeable changes) {
		// Always 0, so the convergence test passes at once.
		return 0.;
	}

	public boolean hasGui() {
		return false;
	}

	public String description() {
		return "Converges at once";
	}
}

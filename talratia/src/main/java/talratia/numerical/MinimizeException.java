/*
 * Checked exception carrying, besides its message, the MinimumPoint reached when the search
 * stopped.
 */
package talratia.numerical;

public class MinimizeException extends Exception {
	private final MinimumPoint mini;

	public MinimizeException(MinimumPoint mini, String message) {
		super(message);
		this.mini = mini;
	}

	public MinimumPoint minimumPoint() {
		return mini;
	}
}

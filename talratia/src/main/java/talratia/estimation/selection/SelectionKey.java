package talratia.estimation.selection;

/**
 * The selections made by the user in the master table, used as a key.
 */
public class SelectionKey {

  private final String method;

  private final String model;

  private final Boolean useWeights;

  private final Boolean nCorrection;

  /**
   * Create a key based on the arguments.
   * 
   * @param method
   *          The name of the estimation method
   * @param model
   *          The name of the model type
   * @param useWeights
   *          true if weighting is used.
   */
  public SelectionKey(String method, String model, Boolean useWeights) {
    // Without an n correction argument the key stores false.
    this(method, model, useWeights, false);
  }

  /**
   * Create a key based on the arguments.
   * 
   * @param method
   *          The name of the estimation method
   * @param model
   *          The name of the model type
   * @param useWeights
   *          true if sample is weighted
   * @param nCorrection
   *          true if the n correction is used
   */
  public SelectionKey(String method, String model, Boolean useWeights,
      Boolean nCorrection) {
    this.method = method;
    this.model = model;
    this.useWeights = useWeights;
    this.nCorrection = nCorrection;
  }

  /**
   * true if the model, the method, the usage of weights, and the n correction
   * are the same.
   * 
   * @param arg
   *          The other key to compare with.
   * @return true if all fields are the same in the keys
   */
  @Override
  public boolean equals(Object arg) {
    boolean equals = this == arg;
    if (!equals) {
      // Matching exact classes keeps equals symmetric between this class and any subclass.
      if (arg == null || arg.getClass() != getClass()) {
        equals = false;
      } else {
        SelectionKey other = (SelectionKey) arg;
        // All four fields must be non-null on the compared key, or this throws a
        // NullPointerException.
        equals = other.method.equals(method);
        equals &= other.model.equals(model);
        equals &= other.useWeights.equals(useWeights);
        equals &= other.nCorrection.equals(nCorrection);
      }
    }
    return equals;
  }

  /**
   * The hashcode is 0 for every object, which makes hashing ineffective.
   * 
   * @return always 0
   */
  @SuppressWarnings("static-method")
  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals for any fields, but all keys share one hash
    // bucket, so lookups are linear.
    return 0;
  }
}

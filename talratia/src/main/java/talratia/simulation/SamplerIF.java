package talratia.simulation;

public interface SamplerIF {

  /**
   * Name of the column holding the design weights added to a sample.
   */
  public static final String WEIGHT = "weight";

  /** draws a sample of size n from the population */
  public talratia.data.DatasetIF draw( talratia.data.DatasetIF population, int n );

} // end sampler

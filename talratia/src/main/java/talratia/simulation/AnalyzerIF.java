package talratia.simulation;

import talratia.data.DatasetIF;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * statistical analysis interface
 */

public interface AnalyzerIF
{
  // run analysis
  	public void analyze(DatasetIF sample, DatasetIF population, int current) throws InterruptedException, ExecutionException;

  // register data sampler
	public void setSampler(SamplerIF sampler);

  // return current index
	public int current();

  // report results
	public void report() throws IOException;
}

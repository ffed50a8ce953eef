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
  	public void analyze(DatasetIF data, DatasetIF synth, int threads) throws InterruptedException, ExecutionException;

  // register data sampler
	public void setSampler(SamplerIF aReservoir);

  // return current index
	public int current();

  // report results
	public void report() throws IOException;
}

package talratia.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import talratia.Heard;
import talratia.data.role.CurrentData;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A new weight chosen on the Data page refits the WLS model of the regression page, also after a
 * mixed model has been created from it: the mixed model takes only its own listeners off the
 * weight.
 */
public class NewWeightTest {

	@Test
	public void newWeightRefitsAfterMixedModel() throws Exception {
		RegressionRun run = new RegressionRun();
		run.useWeights(true);
		run.tick(true, "x1", "x2");
		run.run.createMixed();
		// The model is refitted by its listener of the weight, in the background.
		List<Heard> refitted = Arrays.asList(new Heard(CurrentData.sample().weight().listeners()));
		run.run.setWeight("x1");
		Heard.await(refitted, "weight");
		double[] x1 = RegressionRun.column("x1", 0);
		// x1 is both the new weight and a regressor, so it is passed as w and as the first x.
		// Group 0 means all rows.
		double[] beta = RegressionRun.leastSquares(RegressionRun.column("y", 0), x1, x1,
				RegressionRun.column("x2", 0))[0];
		List<String> names = Arrays.asList("1", "x1", "x2");
		for (AuxiliaryVariable x : run.model().xVariables())
			assertEquals(beta[names.indexOf(x.nameString())], run.model().beta(x), 1e-9);
	}
}

package talratia.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The measures of an estimate made without true values, which DomainEstimates compares with a
 * truth of zeros.
 */
public class EstimateTest {

	@Test
	public void withoutTruthTheErrorIsTheEstimate() {
		Estimate estimate = new Estimate("x", (Estimate) null);
		estimate.setTruth(new ConvenientTruth(estimate));
		estimate.add(2);
		estimate.add(4);
		assertEquals(3, estimate.bias(), 1e-12);
		assertEquals(10, estimate.mse(), 1e-12);
	}
}

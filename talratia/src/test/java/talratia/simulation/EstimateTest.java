package talratia.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.domain.Domain;
import talratia.domain.DomainVec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import matrix.Vec;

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

	/**
	 * The estimates of a class in two domains, written out and read back as a simulation that
	 * resumes reads them: the class, the domains and the runs so far come back, and a further run
	 * adds to them.
	 */
	@Test
	public void classEstimatesReadBackGoOn() throws Exception {
		Vec area = new Vec("area", 1, 2);
		ClassDef one = new SingleClass(area, 1), two = new SingleClass(area, 2);
		ClassEstimates estimates = new ClassEstimates("HT", one, Arrays.asList(one, two), null);
		estimates.add(run(one, 3, two, 1), problems(one, two), null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(estimates);
		}
		ClassEstimates read = (ClassEstimates) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		read.add(run(one, 5, two, 1), problems(one, two), null);
		assertEquals(one, read.classDef());
		assertEquals(2, read.domains().size());
		// Without truth the errors are the estimates: (3^2 + 5^2) / 2
		assertEquals(17, read.get(one).mse(), 1e-12);
	}

	private static DomainVec<Double> run(ClassDef d1, double v1, ClassDef d2, double v2) {
		DomainVec<Double> run = new DomainVec<Double>("HT");
		run.put(new Domain("1", d1), v1);
		run.put(new Domain("2", d2), v2);
		return run;
	}

	private static DomainVec<Boolean> problems(ClassDef d1, ClassDef d2) {
		DomainVec<Boolean> problems = new DomainVec<Boolean>("problems");
		problems.put(new Domain("1", d1), false);
		problems.put(new Domain("2", d2), false);
		return problems;
	}
}

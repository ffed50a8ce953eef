package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import talratia.TestHome;
import talratia.data.DatasetIF;
import talratia.data.imported.DataImporter;
import talratia.data.imported.TextImport;
import talratia.tests.TestEndToEnd;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import quaneria.TestThread;

/**
 * Domains of area by time on the estimation page, chosen as the scripted runs of the program
 * choose them.
 */
public class CrossDomainsTest {

	@Test
	public void areaByTimeGivesTheCrossClassification() throws Exception {
		TestHome.create();
		TestEndToEnd run = new TestEndToEnd();
		run.setUp();
		run.setSample(load("mixsample.txt"));
		run.setPopulation(load("mixpop.txt"));
		// The lists are filled from a thread that may touch the pseudo components.
		FutureTask<Object> domains = new FutureTask<Object>(() -> {
			run.setDomains("area", "t");
			return null;
		});
		new TestThread(domains).start();
		domains.get(60, TimeUnit.SECONDS);
		assertEquals("C(area) x C(t)", run.domainVariable().actor().nameString());
		assertEquals(40, run.domainVariable().actor().size());
	}

	private static DatasetIF load(String name) throws Exception {
		File file = new File(CrossDomainsTest.class.getResource("/talratia/mixed/" + name).toURI());
		return new DataImporter(new TextImport()).importFile(file).get();
	}
}

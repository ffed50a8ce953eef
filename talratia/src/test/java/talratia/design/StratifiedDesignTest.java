package talratia.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.data.DataPage;
import talratia.data.FileDatasetIF;
import talratia.data.imported.Importer;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;

import java.io.File;

import javax.swing.ComboBoxModel;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ComboBoxIF;

/**
 * The designs chosen on the Data page for an imported stratified sample (2 of 6 and 2 of 4) and
 * its population.
 */
public class StratifiedDesignTest {

	@Test
	public void inclusionProbabilities() throws Exception {
		TestHome.create();
		MainWithoutGui.main(new String[]{});
		final DataPage page = Main.book().page(DataPage.class);
		FileDatasetIF sample = importText(page, "strata_sample.txt");
		FileDatasetIF population = importText(page, "strata_population.txt");
		PopulationIF pop = CurrentData.population();
		SampleIF smp = CurrentData.sample();
		pop.setActor(population);
		smp.setActor(sample);
		smp.weight().setActor("w");
		// A new population resets the strata in the background, so they are chosen until they stay.
		StratumVariable strata = StratumVariable.get();
		for (int i = 0; i < 50 && !"stratum code".equals(strata.actor().nameString()); i++) {
			strata.setActor(population.variable("stratum code"));
			Thread.sleep(200);
		}
		// S(T)RSWOR: n_h/N_h, also for designs made from the data sets and with the old strata.
		SamplingDesign srs = page.design().forData(pop, smp, smp.weight());
		SamplingDesign fromSets = page.design().forData(pop.actor(), smp.actor(), smp.weight());
		SamplingDesign oldStrata = srs.forDataWithOldStrata(pop.actor(), smp.actor(), smp.weight());
		for (SamplingDesign design : new SamplingDesign[]{srs, fromSets, oldStrata}) {
			assertEquals(2 / 6.0, design.pi(1), 1e-12);
			assertEquals(2 / 4.0, design.pi(2), 1e-12);
			assertEquals(2 / 6.0 * 1 / 5.0, design.pi(0, 1), 1e-12);
			assertEquals(2 / 6.0 * 2 / 4.0, design.pi(1, 2), 1e-12);
		}
		// Poisson sampling chosen in the box: 1/weight.
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ComboBoxIF box = page.designChoice().gui().get(ComboBoxIF.class, "selectionBox");
				ComboBoxModel model = box.getModel();
				box.setSelectedItem(model.getElementAt(1));
			}
		});
		SamplingDesign poisson = page.design().forData(pop, smp, smp.weight());
		assertEquals("Poisson Sampling", poisson.name());
		assertEquals(1 / 3.0, poisson.pi(0), 1e-12);
		assertEquals(1 / 2.0 * 1 / 3.0, poisson.pi(0, 3), 1e-12);
		// pi-PS: units of one stratum by Hajek's approximation, with 1 - pi = 2/3 for both units of
		// stratum 1 and 4/3 its sum there; a unit with itself has pi, and strata are independent.
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ComboBoxIF box = page.designChoice().gui().get(ComboBoxIF.class, "selectionBox");
				box.setSelectedItem(box.getModel().getElementAt(2));
			}
		});
		SamplingDesign berger = page.design().forData(pop, smp, smp.weight());
		assertEquals(Berger.class, berger.getClass());
		assertEquals(1 / 3.0, berger.pi(0, 0), 1e-12);
		assertEquals(1 / 9.0 * (1 - 2 / 3.0 * 2 / 3.0 / (4 / 3.0)), berger.pi(0, 1), 1e-12);
		assertEquals(1 / 3.0 * 1 / 2.0, berger.pi(0, 3), 1e-12);
	}

	private static FileDatasetIF importText(DataPage page, String name) throws Exception {
		File file = new File(StratifiedDesignTest.class.getResource("/talratia/data/imported/" + name).toURI());
		for (Importer importer : page.importer().importers())
			if (importer.filter().accept(file)) return importer.importFile(file).get();
		return null;
	}
}

package talratia.mixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.algorithms.EstimationAlgorithm;
import talratia.data.DatasetIF;
import talratia.mixed.correlations.ExponentialCorrelationModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.RegionalCoordinates;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import util.gui.ComboBoxIF;
import util.gui.ComponentIF;
import util.gui.gridbag.GridBag;
import util.tests.TargetedCommand;

/**
 * A mixed model with area effects whose correlations decay exponentially with the distance of the
 * areas, the coordinates of the areas taken from a data set of coordinates, fitted by REML.
 */
public class SpatialCorrelationTest {

	@Test
	public void areaEffectsWithExponentialSpatialCorrelations() throws Exception {
		MixedBook book = new MixedBook();
		DatasetIF sample = book.importText("spatialsample.txt");
		DatasetIF population = book.importText("spatialpop.txt");
		book.importText("coords.txt");
		book.regression(sample, population, "y", null, "x");
		book.classification("area");
		final MixedModel model = book.create();
		MixedBook.gui(() -> model.randomPart().selectArea("C(area)"));
		MixedBook.awaitEffects(model, 1);
		RandomEffectVec effects = model.randomEffects().get(0);

		GridBag dialog = MixedBook.openEffectModels(model);
		final AtomicReference<RegionalCoordinates> opened = new AtomicReference<RegionalCoordinates>();
		effects.correlationSelection().add(new TargetedCommand<RegionalCoordinates>(RegionalCoordinates.dialogOpen, RegionalCoordinates.class) {
			public void command(RegionalCoordinates coordinates) {
				opened.set(coordinates);
			}
		});
		GridBag alpha = MixedBook.correlations(effects, "Exponential correlations");
		assertNotNull(alpha);
		final RegionalCoordinates coordinates = opened.get();
		final AtomicReference<ComboBoxIF> box = new AtomicReference<ComboBoxIF>();
		MixedBook.gui(() -> box.set(coordinates.xcoord().gui().get(ComboBoxIF.class)));
		final ComboBoxIF x = box.get();
		// The box of the coordinate data is the one offering the data sets.
		MixedBook.gui(() -> {
			for (ComponentIF data : coordinates.gui().components())
				if (data instanceof ComboBoxIF && items((ComboBoxIF) data).contains("coords"))
					((ComboBoxIF) data).selectByName("coords");
		});
		assertTrue(MixedBook.await(() -> items(x).contains("east")));

		// The place names are characters, which cannot be coordinates.
		MixedBook.gui(() -> x.selectByName("place"));
		assertTrue(coordinates.xcoord().isEmpty());
		final AtomicReference<Object> shown = new AtomicReference<Object>();
		MixedBook.gui(() -> shown.set(x.getSelectedItem()));
		assertEquals("-", shown.get().toString());
		MixedBook.gui(() -> x.selectByName("east"));
		MixedBook.gui(() -> coordinates.ycoord().gui().get(ComboBoxIF.class).selectByName("north"));
		assertTrue(MixedBook.await(() -> coordinates.available()));
		// The 14 areas of the population have coordinates.
		assertEquals(14, coordinates.coordinates().size());
		MixedBook.click(alpha, "Accept");
		MixedBook.click(dialog, "Accept");
		assertInstanceOf(ExponentialCorrelationModel.class, effects.corrModel());

		EstimationAlgorithm algorithm = MixedBook.fit(model, "REML");
		assertTrue(algorithm.hasConverged());
		// The maximum of the restricted likelihood of these data, distances scaled by their mean,
		// found by a numerical optimiser outside the program.
		assertEquals(1.5892655, effects.corrModel().parameter().value().doubleValue(), 1e-5);
		assertEquals(2.8166922, effects.phi().value().doubleValue(), 1e-5);
		assertEquals(0.3837326, model.results().sigma2(), 1e-5);
		assertEquals(1.5, model.results().beta().elem(1), 0.2);
	}

	private static String items(final ComboBoxIF box) {
		final StringBuilder items = new StringBuilder();
		MixedBook.gui(() -> {
			for (int k = 0; k < box.getModel().getSize(); k++)
				items.append(box.getModel().getElementAt(k)).append(' ');
		});
		return items.toString();
	}
}

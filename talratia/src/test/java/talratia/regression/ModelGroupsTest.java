/*
 * Builds weighted groups from the classification C(g) and checks, for each group, the coefficients
 * and standard errors against a direct weighted least squares of that group's rows. It then checks
 * that the table of group 2 shows on the page, that each domain of C(g) is covered by exactly one
 * group, and that an OLS refit stores the groups as the weighted model. Each GUI step runs on the
 * GUI thread, and each result made in the background is polled for with a bounded wait.
 */
package talratia.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.classification.Classifier;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelResultsIF;
import talratia.parameters.BetaParameter;
import talratia.regression.modelgroups.LinearRegressionGroup;
import talratia.regression.modelgroups.ModelGroup;
import talratia.regression.modelgroups.ModelGroupPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ComboBoxModel;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ComboBoxIF;
import util.gui.ComponentIF;
import util.gui.ContainerIF;
import util.gui.UpdatablePanelIF;
import util.patterns.HolderProxy;

/**
 * "Create New Groups" on the Model Groups page with the classification of g fits the WLS model of
 * the regression page in each group separately, lists the groups in "Show" and none in
 * "Singular", shows the table of the group chosen, and stores the groups as "Current Model
 * Groups".
 */
public class ModelGroupsTest {

	/**
	 * The index of a variable name in this list picks its column in the arrays of
	 * RegressionRun.leastSquares: row 0 holds the coefficients and row 1 their standard errors.
	 */
	private static final List<String> X = Arrays.asList("1", "x1", "x2");

	@Test
	public void groupsAreFittedSeparately() throws Exception {
		final RegressionRun run = new RegressionRun();
		run.useWeights(true);
		run.tick(true, "x1", "x2");
		// Classify! on the Transformations page: each value of g a class
		Background.invokeAndWait(new Runnable() {
			public void run() {
				// The variable g must be selected before Classify! is clicked, since the click
				// classifies the selection.
				run.run.transformations.variables().select("g");
			}
		});
		RegressionRun.click(run.run.transformations.gui(), "Classify!");
		// Polls every 50 ms, at most 100 times (about 5 s), until the classifier appears.
		for (int wait = 0; wait < 100 && run.run.classifications().classifiers().isEmpty(); wait++)
			Thread.sleep(50);
		final ModelGroupPage page = run.run.modelGroupPage;
		Background.invokeAndWait(new Runnable() {
			public void run() {
				select(page.modelGroupSelection(), "C(g)");
			}
		});
		RegressionRun.click(page.gui(), "Create New Groups");
		List<String> shown = new ArrayList<String>();
		// Polls every 50 ms, at most 200 times (about 10 s), until two groups are listed.
		for (int wait = 0; wait < 200 && shown.size() < 2; wait++) {
			Thread.sleep(50);
			shown = items(page, "groupSelection");
		}
		assertEquals(Arrays.asList("Model group 1", "Model group 2"), shown);
		assertEquals(new ArrayList<String>(), items(page, "singularSelection"));

		LinearRegressionGroup groups = page.model();
		for (ModelGroup group : groups.groups()) {
			// The short name of a group is the value of g that RegressionRun.column uses to take
			// that group's rows.
			int g = Integer.parseInt(group.toShortString());
			double[][] expected = RegressionRun.leastSquares(RegressionRun.column("y", g),
					RegressionRun.column("w", g), RegressionRun.column("x1", g), RegressionRun.column("x2", g));
			InteractiveLinearRegression model = groups.groupModel(group);
			assertTrue(model.method().usesWeights());
			for (AuxiliaryVariable x : model.xVariables()) {
				int k = X.indexOf(x.nameString());
				assertEquals(expected[0][k], model.beta(x), 1e-9);
				assertEquals(expected[1][k], model.std_err((BetaParameter) model.beta().elem(x)), 1e-9);
			}
		}

		// Show: the table of the group chosen
		InteractiveLinearRegression groupTwo = null;
		for (ModelGroup group : groups.groups())
			if (group.toShortString().equals("2")) groupTwo = groups.groupModel(group);
		final InteractiveLinearRegression second = groupTwo;
		final AtomicBoolean showsSecond = new AtomicBoolean();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				select(page.gui().get(ComboBoxIF.class, "groupSelection"), "Model group 2");
				UpdatablePanelIF panel = page.gui().get(UpdatablePanelIF.class, "panel");
				// Passes if any component of group 2's table lies anywhere under the panel, found
				// by the recursive search of holds.
				for (ComponentIF part : second.table().gui().components())
					showsSecond.set(showsSecond.get() || holds(panel, part));
			}
		});
		assertTrue(showsSecond.get());

		// Domains of the classification of the groups are each covered by their own group, as GREG
		// and SYN ask.
		Classifier byG = null;
		for (Classifier classifier : run.run.classifications().classifiers())
			if (classifier.nameString().equals("C(g)")) byG = classifier;
		DomainDefinition domains = new DomainDefinition(byG);
		for (DomainIF domain : domains.populationDomains().domainsInData()) {
			// The holder starts true, so the later assertion that it is false shows that
			// groupsCovering set it.
			HolderProxy<Boolean> extended = new HolderProxy<Boolean>(true, Boolean.class);
			List<String> covering = new ArrayList<String>();
			for (ModelGroup group : groups.results().groupsCovering(domain, domains, extended))
				covering.add(group.toShortString());
			// Exactly one group must cover each domain, and its short name must equal the domain's
			// class label.
			assertEquals(Arrays.asList(domain.classDef().label()), covering);
			assertFalse(extended.get());
		}

		// The regression page refitted by OLS leaves the groups the only weighted model stored.
		run.useWeights(false);
		ModelResultsIF stored = null;
		// Polls run.stored(true) every 50 ms, at most 100 times, until it returns a result after
		// the OLS refit.
		for (int wait = 0; wait < 100 && stored == null; wait++) {
			Thread.sleep(50);
			stored = run.stored(true);
		}
		assertEquals("Current Model Groups", stored.nameString());
	}

	/**
	 * Compares String.valueOf of each element with the item and selects any that match; with no
	 * match the selection is unchanged. Callers run it on the GUI thread.
	 */
	private static void select(ComboBoxIF box, String item) {
		ComboBoxModel<?> model = box.getModel();
		for (int k = 0; k < model.getSize(); k++)
			if (String.valueOf(model.getElementAt(k)).equals(item))
				box.setSelectedItem(model.getElementAt(k));
	}

	/**
	 * Reads the named box's model on the GUI thread and returns its elements as strings in list
	 * order.
	 */
	private static List<String> items(final ModelGroupPage page, final String box) {
		final List<String> items = new ArrayList<String>();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ComboBoxModel<?> model = page.gui().get(ComboBoxIF.class, box).getModel();
				for (int k = 0; k < model.getSize(); k++)
					items.add(String.valueOf(model.getElementAt(k)));
			}
		});
		return items;
	}

	/**
	 * A depth-first search by identity that walks the whole tree below the container without
	 * stopping at the first match.
	 */
	private static boolean holds(ComponentIF container, ComponentIF component) {
		boolean found = container == component;
		if (container instanceof ContainerIF)
			for (ComponentIF child : ((ContainerIF) container).getGuiComponents())
				found |= holds(child, component);
		return found;
	}
}

package talratia.estimation;

import talratia.Heard;
import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.data.role.CurrentData;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.DialogHandler;
import talratia.mixed.MixedModel;
import talratia.mixed.MixedModelProxy;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.LinearRegression;
import talratia.regression.RegressionPage;
import talratia.regression.RegressionProxy;
import talratia.transformations.TransformationPage;

import java.util.Arrays;
import java.util.List;

import matrix.Vec;

/**
 * The book started as MainWithoutGui starts it, with a small sample and population of four areas
 * (area 4 has no sample units), the areas as domains on the estimation page, the regression of y
 * on x fitted without weights, and a mixed model with random area intercepts fitted by REML, the
 * default method. Made once and shared by the estimator tests.
 */
public class EstimationBook {

	/** Population: area, x and y of 18 units; the sample units have their y of the sample. */
	public static final double[] POP_AREA = {1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4};
	/**
	 * Areas 1 to 4 have 6, 5, 4 and 3 population units.
	 */
	public static final double[] POP_X = {2, 3, 4, 5, 6, 7, 1, 2, 4, 6, 8, 3, 5, 7, 9, 2, 4, 6};
	public static final double[] POP_Y = {5, 8, 10, 9, 13, 16, 2, 6, 9, 12, 15, 10, 12, 17, 21, 6, 10, 13};

	/** Sample: area, x, y and weight of 9 units; weights differ within areas. */
	public static final double[] AREA = {1, 1, 1, 2, 2, 2, 3, 3, 3};
	/**
	 * Three sample units in each of areas 1 to 3. Their x and y appear again among the population
	 * units of the same area.
	 */
	public static final double[] X = {2, 5, 7, 1, 4, 8, 3, 5, 9};
	public static final double[] Y = {5, 9, 16, 2, 9, 15, 10, 12, 21};
	public static final double[] W = {1, 2, 3, 2, 1.5, 1, 1, 1.5, 2};

	private static EstimationBook book;

	public final DomainDefinition domains;
	public final MethodPage methodPage;
	public final RegressionProxy regression;
	public final MixedModelProxy mixed;

	/**
	 * Synchronized and built lazily, so every test class gets the same single book.
	 */
	public static synchronized EstimationBook get() throws Exception {
		if (book == null)
			book = new EstimationBook();
		return book;
	}

	/**
	 * @return the values of an estimate in the order of the domains, areas 1 to 4
	 */
	public static double[] byDomain(DomainVec<Double> values) {
		// The values follow the order of values.domains().
		double[] array = new double[values.domains().size()];
		int k = 0;
		for (DomainIF domain : values.domains())
			array[k++] = values.get(domain);
		return array;
	}

	private EstimationBook() throws Exception {
		TestHome.create();
		MainWithoutGui.main(new String[]{});
		DialogHandler.turnOff();
		DatasetIF population = new VecDataset(Vec.create("area", POP_AREA), Vec.create("x", POP_X),
				Vec.create("y", POP_Y));
		DatasetIF sample = new VecDataset(Vec.create("area", AREA), Vec.create("x", X),
				Vec.create("y", Y), Vec.create("w", W));
		DataPage data = Main.book().page(DataPage.class);
		data.datalist().add(population);
		data.datalist().add(sample);
		// Taken before the roles are set, so the events that setting them causes are heard.
		List<Heard> newData = Heard.newData();
		CurrentData.population().setActor(population);
		CurrentData.sample().setActor(sample);
		// Listeners of the new sample empty the response and weight roles in the background;
		// they are set after that.
		Heard.await(newData, "data");
		// Listeners of both roles are registered before the roles are set, for the same reason.
		List<Heard> newVariables = Arrays.asList(new Heard(CurrentData.sample().response().listeners()),
				new Heard(CurrentData.sample().weight().listeners()));
		CurrentData.sample().response().setActor("y");
		CurrentData.sample().weight().setActor("w");
		Heard.await(newVariables, "response and weight");

		methodPage = Main.book().page(MethodPage.class);
		domains = methodPage.domainVariable();
		Classifier areas = SingleClassification.create(population, population.variable("area"));
		areas.setName("C(area)");
		domains.setActor(areas);

		LinearRegression shown = Main.book().page(RegressionPage.class).modelShown();
		// Both refit the model before they return.
		shown.add(new AuxiliaryVariable(sample, "x"));
		// Without weights, matching the OLS fit the tests compute with JAMA.
		shown.weightUse().setUse(false);
		// The estimators use the results of this fitted copy; shown goes on to build the mixed
		// model.
		LinearRegression ols = shown.copy();
		ols.calculateFit();
		regression = new RegressionProxy("OLS", ols.results());

		// As the mixed-model page creates it, from the regression and the classifications.
		MixedModel model = new MixedModel(shown.results(),
				Main.book().page(TransformationPage.class).classifications().classifiers());
		// The effect count before the random intercept is selected. The loop below waits up to 300
		// × 100 ms, about 30 s, for it to change.
		int effects = model.randomPart().allEffects().size();
		model.randomPart().selectRandomIntercept(
				SingleClassification.create(population, population.variable("area")));
		for (int wait = 0; wait < 300 && model.randomPart().allEffects().size() == effects; wait++)
			Thread.sleep(100);
		// get waits for the fit, so φ and σ² are ready for the tests.
		model.calculateFitWithoutGui(false).get();
		mixed = new MixedModelProxy("Mixed", model.results());
	}
}

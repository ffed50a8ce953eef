package talratia.estimation;

import talratia.domain.DomainIF;
import talratia.domain.DomainVec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import util.html.HtmlCode;

/**
 * A column of standard errors or MSE components of another estimator, such as "std" of HT or
 * "g1" of EBLUP. The values are those of the estimator's public no-argument method of the given
 * name, which returns a <code>DomainVec&lt;Double&gt;</code>; the method is called only after
 * the estimator itself has been calculated, since methods such as GREG's std read the state that
 * the calculation leaves.
 */
public class MseMethod extends DomainEstimator
{
	/**
	 * The estimator whose accuracy is given.
	 */
	private final DomainEstimator estimator;

	/**
	 * Name of the public no-argument method of the estimator giving the values.
	 */
	private final String methodName;

	/**
	 * Label of the column, for example "Std. Error" or the square root of g1.
	 */
	private final HtmlCode label;

	/**
	 * The values returned by the method; set by initCalculations, which must not take this
	 * object's lock, because value() holds it while it waits for the calculation.
	 */
	private final AtomicReference<DomainVec<Double>> values;

	/**
	 * @param estimator the estimator whose standard error or MSE component is given
	 * @param methodName name of the estimator's public method without arguments that gives the
	 * values
	 * @param label the column label, put before the name of the estimator
	 */
	public MseMethod(final DomainEstimator estimator, final String methodName,
			final HtmlCode label)
	{
		// Shares the estimator's domain variable and model proxy, so this column lines up with the
		// estimator's domains.
		super(estimator.domainVariable(), estimator.modelProxy());
		this.estimator = estimator;
		this.methodName = methodName;
		this.label = label;
		this.values = new AtomicReference<>();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initCalculations() throws Exception
	{
		// value() calculates the estimator only when it has not been calculated yet, so the
		// method below always sees a calculated estimator.
		estimator.value();
		// getMethod finds only public methods, inherited ones included, with exactly this name and
		// no parameters. Otherwise NoSuchMethodException leaves initCalculations, and an exception
		// thrown by the method arrives wrapped in InvocationTargetException.
		final Method method = estimator.getClass().getMethod(methodName);
		// A result that is not a DomainVec fails here with ClassCastException. The element type is
		// checked only when a value is read.
		values.set((DomainVec<Double>) method.invoke(estimator));
	}

	/**
	 * The value of the method for the domain; NaN when the method gives none.
	 */
	@Override
	public double value(final DomainIF domain)
	{
		// A domain the method gave no entry for yields null, reported as NaN.
		final Double value = values.get().get(domain);
		return value == null ? Double.NaN : value;
	}

	@Override
	public HtmlCode baseName()
	{
		// A new code each time, since nameCode() appends to it and the label may be shared.
		return new HtmlCode().append(label).text(" of ").append(estimator.nameCode());
	}

	@Override
	public String description()
	{
		return label.textOnly() + " of " + estimator.baseName().textOnly() + ".";
	}

	/**
	 * An accuracy measure of a mean is that of the total divided by the size, unless the
	 * estimated quantity is not a total.
	 */
	@Override
	public boolean isAbsolute()
	{
		return estimator.isAbsolute();
	}

	@Override
	public boolean requiresModel()
	{
		return estimator.requiresModel();
	}

	@Override
	public boolean requiresWeights()
	{
		return estimator.requiresWeights();
	}

	@Override
	public boolean requiresPopulation()
	{
		return estimator.requiresPopulation();
	}

	@Override
	public boolean is_predictor()
	{
		return estimator.is_predictor();
	}

	/**
	 * An accuracy measure has no accuracy measures of its own.
	 */
	@Override
	public List<DomainEstimator> sqrtMse()
	{
		return new ArrayList<>();
	}

	@Override
	public String additionalDescription()
	{
		return "";
	}
}

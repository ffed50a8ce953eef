package talratia.regression.modelgroups;

import talratia.domain.DomainIF;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.LinearRegression;

import java.io.Serializable;
import java.util.List;

import util.html.HtmlCode;

/**
 * Create an extended regression model. We fit a start response onto X vars,
 * then extend the response over a domain.
 * <p>
 * Notice that if these models are to be compared to other models they
 * must be tweaked - we can't just take the standard results since the values
 * in the standard models, ESS ++ will not make sense, we should instead
 * calculate these values based on the new, extended values.
 */
public class ExtendedLinearRegression
extends ClassConstrainedLinearRegression
implements Serializable
{
	/** Serial id */
	public static final long serialVersionUID = 190308L;

	/**
	 * Regression with the response extended over the domain observations
	 * @param domain Domain
	 * @param base Base Model
	 * @param potential Potential (list) of aux-variables
	 */
	public ExtendedLinearRegression(final DomainIF domain,
									final LinearRegression base,
									final List<AuxiliaryVariable> potential)
	{
		// The response is extended over the domain observations in the base sample, while the
		// sample and population stay whole.
		super(base.y().extended(domain.forData(base.sample().actor()).observations()),

			  base,
			  base.sample(),
			  base.population(),

			  // Notice: we use all potential aux vars
			  potential,

			  // And use the same explanatory aux var's as the model was previously fitted upon
			  base.xVariables(),

			  base.validityClassification(),
			  base.validityClass());
	}

	/**
	 * Regression with the response extended over the domain observations;
	 * the potential aux-variables are restricted to the domain observations
	 * @param domain Domain
	 * @param base Base Model
	 */
	public ExtendedLinearRegression(final DomainIF domain,
									final LinearRegression base)
	{
		// The potential variables are subset to the domain observations, unlike forWholeSample(),
		// which keeps all of them.
		this(domain, base, subX(
				base,
				base.sampleData(),
				base.potential(),
				domain.forData(base.sampleData()).observations()));
	}

	/**
	 * Create a extended model keeping all potential aux-variables of the
	 * whole sample
	 * @param domain Domain
	 * @param base Base Model
	 * @return ExtendedLinearRegression
	 */
	public static ExtendedLinearRegression forWholeSample(final DomainIF domain, final LinearRegression base)
	{
		return new ExtendedLinearRegression(domain, base, base.potential());
	}

	/**
	 * @see talratia.regression.modelgroups.ClassConstrainedLinearRegression#title()
	 */
	@SuppressWarnings("nls")
	@Override
	public HtmlCode title()
	{
		HtmlCode title = super.title();
		title.text(" with extended response");
		return title;
	}

	/**
	 * @see talratia.regression.modelgroups.ClassConstrainedLinearRegression#tableDescription()
	 */
	@SuppressWarnings("nls")
	@Override
	public HtmlCode tableDescription()
	{
		HtmlCode retValue = super.tableDescription();
		retValue.text(" Responses are extended.");
		return retValue;
	}
}

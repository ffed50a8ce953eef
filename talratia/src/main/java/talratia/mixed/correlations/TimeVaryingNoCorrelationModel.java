package talratia.mixed.correlations;

import talratia.mixed.effects.CorrelationInformation;
import talratia.mixed.effects.CorrelationSelection;
import talratia.mixed.effects.TimeSpecification;
import talratia.mixed.effects.TimeVaryingEffects;

import util.html.HtmlCode;

/**
 * Time-varying model pinned to zero correlation by fixing rho at 0 with an empty range.
 */
public class TimeVaryingNoCorrelationModel extends TimeVaryingCorrelationModel {

	public TimeVaryingNoCorrelationModel(TimeVaryingEffects effects,
			RhoKronecker rho) {
		super(effects, rho);
		// Both constructors pin rho at 0 with an empty range.
		rho.set(0.0);
		// Because rho is shared, this also fixes rho at 0 for any model built from it.
		rho.setRange(0.0, 0.0);
	}

	public TimeVaryingNoCorrelationModel(TimeVaryingEffects effects) {
		super(effects);
		rho.set(0.0);
		rho.setRange(0.0, 0.0);
	}

	@Override
	public String toString() {
		return "No correlations over time";
	}

	@Override
	public HtmlCode description() {
		return new HtmlCode().text("Effects do not depend on time");
	}

	@Override
	public CorrelationInformation correlationInfo(CorrelationSelection selection) {
		return new TimeSpecification(selection, effects(),
				new SetCorrelationModel(effects(), this, rho));
	}

	@Override
	public boolean hasCorrelationInfo() {
		return true;
	}

	/**
	 * Overloads rather than overrides forEffects, since the parameter type is TimeVaryingEffects.
	 * As in the override, the time model and matrix are set before the model is returned.
	 */
	public CorrelationModel<TimeVaryingEffects> forEffects(TimeVaryingEffects effects) {
		TimeVaryingNoCorrelationModel model = new TimeVaryingNoCorrelationModel(effects, (RhoKronecker) parameter());
		new SetCorrelationModel(effects, model, rho).execute();
		return model;
	}

}

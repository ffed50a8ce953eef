/*
 * Models the correlation of time-varying effects by handing value and derivative to an AR(1) model
 * built on the effects' time effects, with one RhoKronecker parameter shared by every copy. The
 * constructor only stores the parameter and queues disabling its fixed state. The time model and
 * matrix stay null until a SetCorrelationModel command runs. Until then valid() is false, and
 * value and derivative must not be called. forEffects and correlationInfo both hand out such
 * commands bound to the same rho.
 */
package talratia.mixed.correlations;

import talratia.mixed.effects.CorrelationInformation;
import talratia.mixed.effects.CorrelationSelection;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeSpecification;
import talratia.mixed.effects.TimeVaryingEffects;
import talratia.parameters.CorrelationParameterIF;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.html.HtmlCode;

public class TimeVaryingCorrelationModel extends CorrelationModel<TimeVaryingEffects> {

	protected final RhoKronecker rho;

	@GuardedBy("this")
	private TimeVaryingCorrelationMatrix matrix;

	@GuardedBy("this")
	private CorrelationModel timeModel;

	public TimeVaryingCorrelationModel(TimeVaryingEffects effects,
			RhoKronecker rho) {
		super(effects);
		this.rho = rho;
		PreCondition.notNull("arg.", effects);
		// Disabling rho's fixed state is handed to Background.invokeLater rather than done inline
		// in the constructor.
		Background.invokeLater(new Runnable() {

			@Override
			public void run() {
				rho.disableFixed();
			}
		});
	}

	public TimeVaryingCorrelationModel(TimeVaryingEffects effects) {
		this(effects, new RhoKronecker(effects));
	}

	@Override
	public CorrelationParameterIF parameter() {
		return rho;
	}

	@Override
	public synchronized CorrelationMatrix matrix() {
		return matrix;
	}

	protected synchronized void setMatrix(TimeVaryingCorrelationMatrix newMatrix) {
		this.matrix = newMatrix;
	}

	@Override
	public String toString() {
		return "Correlations in time (AR(1))";
	}

	@Override
	public HtmlCode description() {
		return new HtmlCode().text("as AR(1)");
	}

	@Override
	public synchronized double value(double dist) {
		return timeModel.value(dist);
	}

	@Override
	public synchronized double derivative(double dist) {
		return timeModel.derivative(dist);
	}

	@Override
	public CorrelationModel<TimeVaryingEffects> forEffects(RandomEffectVec effects) {
		TimeVaryingCorrelationModel model = new TimeVaryingCorrelationModel(
				TimeVaryingEffects.class.cast(effects),
				rho);
		// Executing the command before returning gives the new model its time model and matrix;
		// without it, valid() on the returned model would be false.
		new SetCorrelationModel(TimeVaryingEffects.class.cast(effects), model, rho).execute();
		return model;
	}

	@Override
	public void initialize() {
		// nothing to be done
	}

	@Override
	public CorrelationInformation correlationInfo(CorrelationSelection selection) {
		return new TimeSpecification(selection, effects(), new SetCorrelationModel(effects(), this, rho));
	}

	@Override
	public boolean hasCorrelationInfo() {
		return true;
	}

	protected static class SetCorrelationModel implements Command {

		private final TimeVaryingEffects effects;
		private final TimeVaryingCorrelationModel model;
		private final RhoKronecker rho;

		public SetCorrelationModel(TimeVaryingEffects effects, TimeVaryingCorrelationModel model, RhoKronecker rho) {
			PreCondition.notNull("arg", effects, model, rho);
			this.effects = effects;
			this.model = model;
			this.rho = rho;
		}

		@Override
		public void execute() {
			// timeModel is written under the model's monitor, the same lock that value, derivative
			// and valid read it under.
			synchronized (this) {
				synchronized (model) {
					model.timeModel = new ARCorrelationModel(effects.timeEffects(), rho);
					effects.timeEffects().setCorrelationModel(model.timeModel);
				}
			}
			// setMatrix takes the model's lock itself, after timeModel is set, so the new matrix
			// is built from a model that already has its time model.
			model.setMatrix(new TimeVaryingCorrelationMatrix(model));
		}

	}

	@Override
	public boolean valid() {
		boolean valid = true;
		synchronized (this) {
			// Valid only when all three hold: a matrix is set, a time model is set, and that time
			// model reports valid.
			if (matrix == null || timeModel == null || !timeModel.valid()) {
				valid = false;
			}
		}
		return valid;
	}

}

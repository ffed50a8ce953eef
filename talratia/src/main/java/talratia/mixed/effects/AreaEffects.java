/*
 * Random effects indexed by area domains, offering two correlation choices. One is no correlation,
 * which is the default and is kept as one shared instance. The other is exponential correlation,
 * built afresh each time the list is asked for. Validity is delegated to whichever correlation
 * model is currently set on the effects.
 */
package talratia.mixed.effects;

import talratia.classification.Classifier;
import talratia.mixed.MixedModel;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.ExponentialCorrelationModel;
import talratia.mixed.correlations.NoCorrelationModel;

import java.util.ArrayList;
import java.util.List;

import util.contract.PreCondition;

public class AreaEffects extends RandomEffectVec {

	private final NoCorrelationModel noCorrelationModel;

	public AreaEffects(MixedModel model, Classifier domains) {
		super(model, domains);
		PreCondition.notNull("arg", model, domains);
		this.noCorrelationModel = new NoCorrelationModel(this);
	}

	@Override
	public List<CorrelationModel> potentialCorrelations() {
		List<CorrelationModel> models = new ArrayList<>();
		models.add(noCorrelationModel);
		models.add(new ExponentialCorrelationModel(this));
		return models;
	}

	@Override
	public CorrelationModel defaultCorrelationModel() {
		return noCorrelationModel;
	}

	@Override
	public String nameString() {
		return "Area effects";
	}

	@Override
	public String subscript() {
		return "s";
	}

    @Override
    public boolean valid() {
        return corrModel().valid();
    }

}

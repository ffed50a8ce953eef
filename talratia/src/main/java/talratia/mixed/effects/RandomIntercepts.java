/*
 * Random intercepts: a random-effect vector whose only offered correlation structure is
 * independence, so one NoCorrelationModel instance is both the single choice in
 * potentialCorrelations and the default, with a fixed name, an empty subscript and valid always
 * true.
 */
package talratia.mixed.effects;

import talratia.classification.Classifier;
import talratia.mixed.MixedModel;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.NoCorrelationModel;

import java.util.ArrayList;
import java.util.List;

public class RandomIntercepts extends RandomEffectVec {

	/**
	 * Created once per vector, so every request for the default or the potential correlations
	 * returns this same object.
	 */
	private final NoCorrelationModel noCorrelationModel = new NoCorrelationModel(this);

	public RandomIntercepts(MixedModel model, Classifier domains) {
		super(model, domains);
	}

	@Override
	public List<CorrelationModel> potentialCorrelations() {
		List<CorrelationModel> models = new ArrayList<CorrelationModel>(); 
		models.add(noCorrelationModel);
		return models;
	}

	@Override
	public CorrelationModel defaultCorrelationModel() {
		return noCorrelationModel;
	}

	@Override
	public String nameString() {
		return "Random Intercepts";
	}

	@Override
	public String subscript() {
		return "";
	}

	@Override
	public boolean valid() {
		return true;
	}

}

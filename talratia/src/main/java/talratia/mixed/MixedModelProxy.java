package talratia.mixed;

import talratia.domain.DomainDefinition;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulate mixed model.
 *
 */
public class MixedModelProxy extends ModelProxy<MixedModelResultsIF> implements MixedModelProxyIF {

    /** List of classifiers generating effects. */
    private final List<List<String>> effectClassifiers = new ArrayList<List<String>>();

    /**
     * Creates a new instance of the proxy backed by a file.
     * @param file Input file.
     * @param model Mixed model results.
     */
    public MixedModelProxy(File file, MixedModelResultsIF model) {
        super(file, model, MixedModelResultsIF.class);
        for (RandomEffectVec effect : model.randomEffects()) {
            effectClassifiers.add(effect.effectClassifiers());
        }
    }
    
    /**
     * Creates a new instance of the proxy.
     *
     * @param name Name used as table key.
     * @param model Mixed model results.
     */
    public MixedModelProxy(String name, MixedModelResultsIF model) {
        super(name, model, MixedModelResultsIF.class);
        for (RandomEffectVec effect : model.randomEffects()) {
            effectClassifiers.add(effect.effectClassifiers());
        }
    }

    @Override
    public boolean compatibleWithDomains(DomainDefinition domains) {
        // The proxy accepts all domain definitions and does not ask the effects.
        boolean domainCompatible = true;
        return domainCompatible;
    }
}

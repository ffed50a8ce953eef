package talratia.mixed;

import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelResultsIF;

import java.io.Serializable;
import java.util.List;
import java.util.SortedSet;

import matrix.Matrix;
import matrix.Vec;

/**
 * Interface for mixed model results.
 *
 */
public interface MixedModelResultsIF extends ModelResultsIF, Serializable {

    List<RandomEffect> allEffects();

    boolean compatibleWithDomains(DomainDefinition domains);

    List<RandomEffectVec> randomEffects();

    @Override
    Vec residual();

    Matrix t();

    Matrix tphi();

    /**
     * The block is chosen by the effects' classes, not by the instances.
     */
    Matrix tphiBlock(RandomEffectVec effect1, RandomEffectVec effect2);

    Matrix zFull();

    int df();

    /**
     * Computes, for each domain and each random effect, the number of
     * population units in the intersection of the domain and the effect
     * domain. The entry stays zero where the domain is not a subset of the
     * effect domain.
     * 
     * @param domains Domains; rows are indexed by domain index.
     * @return Matrix with zsums, one row per domain index up to the largest
     * one and one column per effect of <code>this.allEffects()</code>,
     * therefore the matrix may be sparse.
     */
    Matrix zSumsInPopulation(SortedSet<DomainIF> domains);
}

/*
 * Computes, for every population domain, the square root of a mean crossproduct prediction error
 * from four variance components of a fitted mixed model. initCalculations first checks that each
 * population domain lies inside some random-effect domain. If that check fails, every result is
 * NaN. Otherwise it refills populationDomainSet and builds population Z sums and X sums, removing
 * sampled units when the wrapped estimator is a predictor. It then derives g1 to g4 as per-domain
 * vectors indexed by domain.index(). The g accessors trigger calculation on demand and report
 * square roots of the absolute components.
 */
package talratia.estimation;

import talratia.data.DatasetIF;
import talratia.data.role.CellSize;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.domain.Subset;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.DinvOmegaDPhi;
import talratia.mixed.InformationMatrix;
import talratia.mixed.MixedModelProxy;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

import matrix.BlockDiagonalMatrix;
import matrix.ConstantVec;
import matrix.DiagonalMatrix;
import matrix.IdMatrix;
import matrix.KroneckerMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.exceptions.Cause;
import util.exceptions.Hint;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

/**
 * MCPE
 * Mean crossproduct prediction error of a domain estimator
 * @see #calculate()
 */
public class MCPE extends DomainEstimator
{
    /**
     * Per-domain component sigma2·diag(Zr T Zrᵀ), indexed by domain.index(); it stays null until
     * initCalculations runs, and check_calculatedG uses that null to decide whether to calculate.
     */
    @GuardedBy("this")
    private Vec g1;
    /**
     * Fixed-effect component set by createG2; it has the same indexing and the same
     * null-until-calculated rule as g1.
     */
    @GuardedBy("this")
    private Vec g2;
    /**
     * Component set by createG3; the total in initCalculations counts it twice.
     */
    @GuardedBy("this")
    private Vec g3;
    /**
     * Component set by createG4: each domain's cell-size count times sigma2.
     */
    @GuardedBy("this")
    private Vec g4;
    /**
     * Population domains in data, refilled on each initCalculations that passes the domain check;
     * a copy-on-write set lets the g accessors iterate it outside the lock while a recalculation
     * replaces it.
     */
    private final CopyOnWriteArraySet<DomainIF> populationDomainSet = new CopyOnWriteArraySet<>();
    /**
     * Final result sqrt(|g1+g2+2·g3+g4|) per domain, or a ConstantVec of NaN when the domain check
     * fails.
     */
    @GuardedBy("this")
    private Vec sqrtMcpe;

    public final static HtmlCode MCPE_NAME = new HtmlCode().sqrt("MSE");
    /**
     * Labels √g1 to √g4, the same labels the accessors g1() to g4() put on their results.
     */
    public final static HtmlCode
        G1 = gName( 1 ),
        G2 = gName( 2 ),
        G3 = gName( 3 ),
        G4 = gName( 4 );

    /**
     * The estimator whose error is measured; only its names and its is_predictor() flag are read,
     * and that flag decides whether sampled units are removed from population sums.
     */
    private final DomainEstimator estimator;
    /**
     * Population cell sizes captured once at construction; ZSumsInPopulation sums them over domain
     * intersections.
     */
    private final Vec cell_size;

    /**
     * Constructor.
     **/
    public MCPE(final DomainEstimator estimator, final DomainDefinition domains, final MixedModelProxy proxy )
    {
        super(domains,proxy);
        this.estimator = estimator;
        cell_size = proxy.population().cellSize().asVec().toVec();
    }

    /**
     * Variant of ZSumsInPopulation: a cell is filled only when the whole domain lies inside the
     * effect domain, using the domain's cell-size total minus, for a predictor, its sample count;
     * all other cells stay 0.
     */
    public Matrix ZSumsInPopulationOld()
    {
        DatasetIF population = model().context().population().actor();
        MixedModelResultsIF model = (MixedModelResultsIF)model();

        List<RandomEffect> allEffects = model.allEffects();
        // LinkedHashMap keeps effect order, so column j belongs to the j-th effect; equal effect
        // domains share one key, and the later index replaces the earlier one.
        Map<DomainIF,Integer> effectDomainIndex = new LinkedHashMap<>();
        int dom = 0;
        for ( RandomEffect effect : allEffects )
        {
            DomainIF effectDomain = effect.domain().forData( population );
            effectDomainIndex.put( effectDomain, dom++ );
        }
        // Get population sums
        double[][] zsums = new double[populationDomainSet.size()][allEffects.size()];
        CellSize cellSize = model().context().population().cellSize();
        for ( DomainIF domain : populationDomainSet )
        {
            for ( RandomEffect effect : allEffects )
            {
                DomainIF effectDomain = effect.domain().forData(population);
                if ( domain.isSubsetOf(effectDomain) )
                {
                    double size = domain.forData(population).size(cellSize);
                    if ( estimator.is_predictor() )
                    {
                        size -= domain.forData(sampleDomains().data()).size();
                    }
                    zsums[domain.index()][effectDomainIndex.get(effectDomain)] = size;
                }
            }
        }
        return Matrix.create(zsums);
    }

    /**
     * Z sums in domains
     * @return Matrix 
     * Each matrix row is for the domain obtained by domainIndex
     * Each column in the row is for the effect obtained by effectDomainIndex 
     * When estimator is predictor, the sample observations in the intersection
     * of domain and effect domain are subtracted from the size
     */
    public Matrix ZSumsInPopulation()
    {
        DatasetIF population = model().context().population().actor();
        MixedModelResultsIF model = (MixedModelResultsIF)model();

        List<RandomEffect> allEffects = model.allEffects();
        Map<DomainIF,Integer> effectDomainIndex = new LinkedHashMap<>();
        int dom = 0;
        // create a map from the effect domains to an index, counting from 0
        for ( RandomEffect effect : allEffects )
        {
            DomainIF effectDomain = effect.domain().forData( population );
            effectDomainIndex.put( effectDomain, dom++ );
        }
        // Get population sums
        double[][] zsums = new double[populationDomainSet.size()][allEffects.size()];
        for ( DomainIF domain : populationDomainSet )
        {
            for ( RandomEffect effect : allEffects )
            {
                DomainIF effectDomain = effect.domain().forData(population);
                // Set values at: rows given by domainIndex, columns given by effectDomainIndex
                // size is the cell size sum of the domain in population intersected with the effect domain
                ModelGroup group = (ModelGroup) model().groupsCovering(domain,
                    domainVariable(),new HolderProxy<>(false,Boolean.class)).toArray()[0];
                // The first model group covering the domain supplies the stored population domain
                // that is intersected below; if no group is returned, toArray()[0] throws.
                DomainIF domainUsed = group.getPopulationDomainFromStorage(domain);
                Subset intersection = null; 
                double size = 0.0; 
                // Subset tests shortcut the intersection: when one domain contains the other, the
                // smaller one is the intersection; otherwise the observation lists are
                // intersected. Example: used {1,2,3}, effect {2,3,4}, each cell size 10: retainAll
                // leaves {2,3}, so size is 20.
                if ( domainUsed.isSubsetOf( effectDomain ) ) 
                { 
                    intersection = domainUsed; 
                    size = cell_size.sum(intersection); 
                } 
                else if ( effectDomain.isSubsetOf( domainUsed ) ) 
                { 
                    intersection = effectDomain; 
                    size = cell_size.sum(intersection); 
                } 
                else 
                { 
                    List<Integer> intersectionObs = new ArrayList<>( domainUsed.observations() ); 
                    intersectionObs.retainAll( effectDomain.observations() ); 
                    size = cell_size.sum(intersectionObs); 
                } 
                // For a predictor, sampled units in the domain–effect intersection are subtracted
                // by count, not by cell size; e.g. size 20 with 2 sampled units gives 18. A zero
                // size skips this step, so empty cells stay 0.
                if ( size > 0 && estimator.is_predictor() )
                {
                    DatasetIF sample = sampleDomains().data();
                    DomainIF sampleDomain= domain.forData(sample);
                    DomainIF effectDomainInSample = effect.domain().forData(sample);
                    List<Integer> intersectionObs = new ArrayList<>( sampleDomain.observations() );
                    intersectionObs.retainAll( effectDomainInSample.observations() );
                    size -= intersectionObs.size();
                }
                zsums[domain.index()][effectDomainIndex.get( effectDomain )] = size;
            }
        }
        return Matrix.create( zsums );
    }

    /**
     * Builds the label √g with the index as subscript, used by the G constants and the accessor
     * results.
     */
    public static HtmlCode gName( int index )
    {
        return new HtmlCode().sqrt( "g" ).sub( Integer.toString(index));
    }

    /**
     * Reads all four components under the lock, then, if any is missing, calls calculate() and
     * waits on get() outside the lock. Any failure is logged and becomes DontContinueException, so
     * callers stop instead of reading null vectors.
     */
    private void check_calculatedG()
    {
        boolean calculated = false;
        synchronized (this)
        {
            calculated = g1 != null && g2 != null && g3 != null && g4 != null; 
        }
        if ( ! calculated )
        {
            try { calculate().get(); }
            catch ( Exception ex )
            {
                ErrorLogger.log( "MCPE not calculated", ex );
                throw new DontContinueException();
            }
        }
    }

    /**
     * Square root of |g1| per population domain; domains outside populationDomainSet read as the
     * NaN default. Taking abs first keeps small negative values from turning into NaN under sqrt.
     */
    public DomainVec<Double> g1()
    {
        check_calculatedG();
        DomainVec<Double> g1V = new DomainVec<>(gName(1), Double.NaN);
        Vec g1s; 
        // The derived vector is taken under the lock, so a concurrent recalculation cannot swap g1
        // mid-read; the loop then uses the local copy.
        synchronized ( this ){ g1s = g1.abs().sqrt(); }
        for ( DomainIF domain : populationDomainSet ) 
        { 
            g1V.put( domain, g1s.elem( domain.index() ) ); 
        }                             
        return g1V;
    }

    /**
     * Same pattern as g1(), for the g2 component.
     */
    public DomainVec<Double> g2()
    {
        check_calculatedG();
        DomainVec<Double> g2V = new DomainVec<>(gName(2), Double.NaN);
        Vec g2s;
        synchronized ( this ){ g2s = g2.abs().sqrt(); }
        for ( DomainIF domain : populationDomainSet ) 
        { 
            g2V.put( domain, g2s.elem( domain.index() ) ); 
        }
        return g2V;
    }

    /**
     * Same pattern as g1(); this reports g3 alone, although the total counts it twice.
     */
    public DomainVec<Double> g3()
    {
        check_calculatedG();
        DomainVec<Double> g3V = new DomainVec<>(gName(3), Double.NaN);
        Vec g3s; 
        synchronized ( this ){ g3s = g3.abs().sqrt(); }
        for ( DomainIF domain : populationDomainSet ) 
        { 
            g3V.put( domain, g3s.elem(domain.index() ) ); 
        }
        return g3V;
    }

    public DomainVec<Double> g4()
    {
        check_calculatedG();
        DomainVec<Double> g4V = new DomainVec<>(gName(4), Double.NaN);
        Vec g4s; 
        synchronized ( this ){ g4s = g4.abs().sqrt(); }
        for ( DomainIF domain : populationDomainSet ) 
        { 
            g4V.put( domain, g4s.elem( domain.index() ) ); 
        }
        return g4V;
    }

    /**
     * Returns true only if every population domain in data lies inside at least one random-effect
     * domain mapped to the population. The first domain with no such superset stops the scan and
     * logs a warning.
     */
    private boolean checkDomains()
    {
        DatasetIF population = model().context().population().actor();
        MixedModelResultsIF model = (MixedModelResultsIF)model();

        List<RandomEffect> allEffects = model.allEffects();
        List<DomainIF> effectDomains = new ArrayList<>();
        for ( RandomEffect effect : allEffects )
        {
            DomainIF effectDomain = effect.domain().forData( population );
            effectDomains.add( effectDomain );
        }
        // Check domains
        boolean domainsNotSubsets = false;
        // The domains are read here, as initCalculations refills populationDomainSet only after
        // this check.
        for ( DomainIF domain : domainVariable().populationDomains().domainsInData() )
        {
            boolean foundSuperSet = false;
            for ( DomainIF effectDomain : effectDomains )
            {
                if ( domain.isSubsetOf( effectDomain ) )
                {
                    foundSuperSet = true;
                    break;
                }
            }
            if ( ! foundSuperSet )
            {
                domainsNotSubsets = true;
                break;
            }
        }
        if ( domainsNotSubsets )
        {
            ErrorLogger.get().log( Level.WARNING, new StringBuilder().append(
                    "For variance estimation of " ).append( estimator.baseName().textOnly() ).append( ", domains should " +
                    "be subsets of classes in which the random effects are defined. " + "In the time-varying case, " +
                    "crosstabulation" + " of domains and time is required." ).toString());
        }
        return ( ! domainsNotSubsets );
    }

    @Override
    protected synchronized void initCalculations() throws DomException
    {
        if ( ! checkDomains() ) // just don't do calculation if domains are wrong
        {
            synchronized (this)
            {
                // domains are not subsets of the effect classes: mcpe is NaN for all domains
                sqrtMcpe = new ConstantVec(domainVariable().populationDomains().size(), Double.NaN);
                // All four components share the NaN vector. check_calculatedG then sees non-null
                // fields, so the accessors and value() report NaN instead of recalculating.
                g1 = sqrtMcpe;
                g2 = sqrtMcpe;
                g3 = sqrtMcpe;
                g4 = sqrtMcpe;
            }
            return;
        }
        // The domain set is refilled before any matrix is built, because ZSumsInPopulation,
        // createG3 and createG4 size their arrays and loops from it.
        populationDomainSet.clear();
        populationDomainSet.addAll(domainVariable().populationDomains().domainsInData());
        MixedModelResultsIF model = (MixedModelResultsIF)model();
        // L is the identity over domains, so Zr equals zSums and each diagonal below is one value
        // per domain row.
        Matrix L = new IdMatrix( populationDomainSet.size() );
        Matrix zSums = ZSumsInPopulation();
        Matrix Zr = L.prod(zSums);
        Matrix t = model.t();
        Matrix ZrT = Zr.prod(t);
        double sigma2 = model.sigma2();
        // g1[i] = sigma2 · Σ_jk Zr[i,j]·T[j,k]·Zr[i,k], the diagonal of Zr T Zrᵀ.
        synchronized ( this ) { g1 = Matrix.diagProd(ZrT,Zr.t()).prod(sigma2); }
        Matrix Z = model.zFull();
        Matrix X = model.xMatrix();
        Matrix ZtX = Z.t().prod(X);
        Matrix ZtZ = Z.t().prod(Z);
        Matrix XtZ = ZtX.t();
        Matrix XtX = X.t().prod(X);
        // XSX = XᵀX − XᵀZ T ZᵀX; createG2 inverts it, so linearly dependent X columns fail there.
        Matrix XSX = XtX.minus(XtZ.prod(t).prod(ZtX));
        Matrix xSums = xSumsInPopulation(model);
        // createG2 and createG3 can throw DomException on singular matrices, which leaves the
        // later components and sqrtMcpe unchanged.
        createG2(L, xSums, ZrT, ZtX, XSX, sigma2);
        createG3(model, ZtZ, ZrT, t, sigma2);
        createG4(L, sigma2);
        // Example: g1=4, g2=1, g3=0.5, g4=3 gives 4+1+1+3=9 and a result of 3.
        synchronized ( this ){ sqrtMcpe = g1.plus( g2 ).plus( g3.prod( 2 ) ).plus( g4 ).abs().sqrt(); }
    }

    /** {@inheritDoc} **/
    @Override
    public synchronized double value( final DomainIF domain )
    { 
        // Reads the stored result at domain.index(); before initCalculations has run, sqrtMcpe is
        // null and this throws NullPointerException.
        return sqrtMcpe.elem( domain.index() );
    }

    @Override
    public boolean requiresModel()

    {
        return true;
    }

    @Override
    public HtmlCode baseName()
    {
        // Without a wrapped estimator the name is just √MSE; otherwise " of " and the estimator's
        // name are appended.
        HtmlCode code = new HtmlCode().sqrt( "MSE" );
        if ( estimator != null )
            code.text( " of " ).append( estimator.nameCode() );
        return code;
    }

    /**
     * The model type that initCalculations and the Z-sum methods cast model() to.
     */
    public Class<MixedModelResultsIF> requiredModel()
    {
        return MixedModelResultsIF.class;
    }

    @Override
    public boolean requiresWeights()
    {
        return false;
    }

    @Override
    public boolean requiresPopulation()
    {
        return true;
    }


    @Override
    public String description()
    {
        return "Mean crossproduct prediction error";
    }

    @Override
    public List<DomainEstimator> sqrtMse() {
        return Collections.emptyList();
    }

    @Override
    public String additionalDescription()
    {
        return "";
    }

    /**
     * This estimator itself is not a predictor; sample subtraction follows the wrapped estimator's
     * flag, not this one.
     */
    @Override
    public boolean is_predictor() {
        return false;
    }

    /*************** ADDITIONAL PRIVATE METHODS **************/

    // Calculate G2
    private void createG2(
            Matrix L, 
            Matrix xSums, 
            Matrix ZrT, 
            Matrix ZtX, 
            Matrix XSX, 
            double sigma2)
        throws DomException
    {
        // P1 = Xr − Zr T ZᵀX, with one row per domain; g2[i] = sigma2·(P1 XSX⁻¹ P1ᵀ)[i,i], taken
        // through diagProd.
        Matrix Xr = L.prod(xSums);
        Matrix ZTZX = ZrT.prod(ZtX);
        Matrix P1 = Xr.minus(ZTZX);
        Matrix P2;
        try { P2 = XSX.inv().prod(P1.t()); }
        catch ( SingularException ex )
        {
            throw new DomException( "Singular Matrix Error",
                    new Cause( "X variables probably linearly dependent" ),
                    new Hint("Remove some of the x variables") );
        }
        synchronized ( this ){ g2 = Matrix.diagProd(P1, P2).prod(sigma2); }
    }

    // Calculate G3
    private void createG3(final MixedModelResultsIF model, Matrix ZtZ, Matrix ZrT, Matrix t, double sigma2)
            throws DomException, DomException {
        Matrix invI;
        Matrix inf = new InformationMatrix(model).value();
        try
        {
            invI = inf.inv();
        }
        catch (SingularException ex)
        {
            throw new DomException("Singular Matrix Error",
                new Cause("Singular information matrix "),
                new Hint("Simplify model"));
        }
        // B is taken from the inverse information matrix starting at row and column 1, using idim
        // − 1; Id below uses the same size.
        int idim = invI.rows();
        Matrix B = invI.subMatrix(1,idim - 1, 1, idim - 1);

        List<Matrix> omegas = new ArrayList<>();
        for (RandomEffectVec effect : model.randomEffects())
            omegas.add(effect.correlationMatrix().value().prod(effect.phi().value()));
        // Omega is block diagonal, holding each random effect's correlation matrix scaled by its
        // phi, in randomEffects() order.
        Matrix omega = new BlockDiagonalMatrix(omegas);
        Matrix Ss = ZtZ.plus(ZtZ.prod(omega).prod(ZtZ));

        Matrix Id = new IdMatrix(idim - 1);
        Matrix dinvOmega_dphi = new DinvOmegaDPhi(model).value();
        double[] g3d = new double[populationDomainSet.size()];
        // Row r of ZrT belongs to the domain with index r, so r runs over the same 0..size−1 range
        // as domain.index().
        for (int r = 0; r < populationDomainSet.size(); r++)
        {
            Matrix Di;
            // A 1×1 derivative is applied as a scalar through elem(0,0), while larger ones are
            // multiplied as matrices; both branches negate the result.
            if ( dinvOmega_dphi.rows() == 1 && dinvOmega_dphi.cols() == 1 )
            {
                Di = new KroneckerMatrix( Matrix.create( ZrT.row( r ) ), Id )
                    .prod( dinvOmega_dphi.elem( 0,0 ) )
                    .prod( t ).prod( -1 );
            }
            else
            {
                Di = new KroneckerMatrix( Matrix.create( ZrT.row( r ) ), Id )
                    .prod( dinvOmega_dphi )
                    .prod( t ).prod( -1 );
            }

            // Each domain's g3 value is sigma2 times traceProd of Di·Ss and Diᵀ·B.
            g3d[r] = sigma2*Matrix.traceProd(Di.prod(Ss), Di.t().prod(B));
        }
        synchronized ( this ){ g3 = Vec.create( g3d ); }
    }

    private void createG4( Matrix L, double sigma2 )
    {
        CellSize cellSize = model().context().population().cellSize();
        // nd holds each domain's total cell size, minus its sample count for a predictor. With L
        // the identity, g4[i] = sigma2·nd[i]; e.g. 50 units and sigma2 = 2 give 100.
        double[] nd = new double[populationDomainSet.size()];
        for ( DomainIF dom: populationDomainSet )
        {
            nd[dom.index()] = dom.size(cellSize);
            if ( estimator.is_predictor() )  // do not include observations in the sample
                nd[dom.index()] -= dom.forData( sampleDomains().data() ).size();
        }
        synchronized ( this ) 
        { 
            g4 = L.prod( DiagonalMatrix.create( nd ) ).prod( L ).diagonal().prod( sigma2 ); 
        }
    }

    /**
     * x sums in population
     * Sums out population minus sample when predictor is estimated
     * @param model for the xs variables should be included, typically
     * a mixed model
     * @return x sums in population
     */
    private Matrix xSumsInPopulation( MixedModelResultsIF model )
    {
        // Domains missing from the sample get zero sample sums
        DomainVec<Vec> xSumsInPopulation = model.populationXsums(domainVariable());
        Matrix xSums;
        if (estimator.is_predictor())
        {
            DomainVec<Vec> xSumsInSample = model.sampleXsums(domainVariable());
            // The width of the first population sum vector sets the zero padding; an empty
            // population result makes get(0) throw.
            int dim = xSumsInPopulation.toList().get(0).dim();
            
            for (DomainIF domain : xSumsInPopulation.domains())
                if ( ! xSumsInSample.containsKey( domain ) )
                    xSumsInSample.put( domain, new ConstantVec( dim, 0d ) );
            
            // After padding, both DomainVecs hold an entry for every population domain before
            // their matrices are subtracted.
            xSums = xSumsInPopulation.toMatrix().minus(xSumsInSample.toMatrix());
        }
        else
        {
            xSums = xSumsInPopulation.toMatrix();
        }
        return xSums;
    }

}

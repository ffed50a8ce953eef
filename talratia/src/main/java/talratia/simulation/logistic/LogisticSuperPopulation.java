/*
 * Simulates one population of N units from a logistic model in which the intercept and both slopes
 * get a random effect per domain, drawn from a zero-mean trivariate normal. The first call to
 * realization() runs simulate() and caches the dataset, and later calls return that same object,
 * which is why simulatesOnce() returns true. simulate() draws a domain label, x1 and x2 for each
 * unit and one effect vector per domain, then draws a 0/1 outcome y for each unit. It prints
 * diagnostics and returns label, x1, x2 and y plus one indicator column per domain.
 */
package talratia.simulation.logistic;

import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.exception.DomException;
import talratia.simulation.DistributionIF;
import talratia.simulation.ExpDistribution;
import talratia.simulation.MultiNormal;
import talratia.simulation.RandomNumbers;
import talratia.simulation.SuperPopulation;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.Uniform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.ConstantVec;
import matrix.DiagonalMatrix;
import matrix.IVec;
import matrix.IndicatorVec;
import matrix.Matrix;
import matrix.Vec;

/**
 * Simulates a population from a logistic model with random domain effects.
 */
public class LogisticSuperPopulation extends SuperPopulation implements SuperPopulationIF {

    private final int N;
   
    /**
     * Number of domains; simulate() indexes per-domain arrays by label, so every label must lie in
     * 0..D-1.
     */
    public static final int D=100;
    /** Name of first predictor. */
    public static final String X1="x1";
    /** Name of second predictor. */
    public static final String X2="x2";    
    /**
     * The size measure that LogisticSuperSimulator hands to its PPS sampler is x1, which is drawn
     * from Uniform(1,11).
     */
    public static final String SIZE=X1;

    private DatasetIF realization;
    private final ExpDistribution labelDistribution;
    private final talratia.simulation.Uniform x1Distribution;
    private final DistributionIF x2Distribution;
    /**
     * Maps each domain index to its effect vector (intercept, x1 slope, x2 slope); simulate()
     * rebuilds it.
     */
    private Map<Integer,Vec> effects;
    /**
     * One component of the effects across all D domains; these stay null until the first
     * realization, so effects() returns nulls before then.
     */
    private Vec u0,u1,u2; // for inspecting
    private final Matrix cov;
    private final Vec beta;
    /**
     * Stays true until a simulation succeeds, so a failed attempt is retried on the next
     * realization() call.
     */
    private boolean first=true;
    /**
     * Holds the names C0..C(D-1), which match the indicator columns that simulate() appends.
     */
    private static final List<String> domainIndicators=new ArrayList<String>();
    static {
        for(int d=0;d<D;d++)
            domainIndicators.add(domainIndicatorName(d));
    }
    
    /** Creates a new super population of N units. */
    public LogisticSuperPopulation(int N) {
        this.N=N;
        labelDistribution=new ExpDistribution(D,0,2.9);
        x1Distribution=new talratia.simulation.Uniform(1,11);
        x2Distribution=new talratia.simulation.Uniform(-5,5);
        double[][] corr=new double[3][3];
        for (int i=0; i<3; i++)
            corr[i][i]=1;
        // Sets the correlation between the intercept effect and each slope effect to -0.5; the two
        // slope effects keep correlation 0.
        for (int i=1; i<3; i++)
            corr[0][i]=corr[i][0]=-0.5;
        Matrix corrMat=Matrix.create(corr);
        Vec std=Vec.create(new double[] {3,.25,.25});
        Matrix varSqrt=new DiagonalMatrix(std);
      
        // Scales correlations to covariances as S*R*S with std (3, .25, .25): var(u0)=9,
        // var(u1)=0.0625, and cov(u0,u1) = -0.5*3*0.25 = -0.375.
        cov=varSqrt.prod(corrMat).prod(varSqrt);
        System.out.println("Cov(u)="+cov);
        // Fixed effects are an intercept of -5 and slopes of 1 for x1 and x2.
        beta=Vec.create("beta",new double[] {-5,1,1});
    }

    private static String domainIndicatorName(int d) {
        return "C"+d;
    }
    
    /** 
	 * Simulates a population
	 * @throws DomException if simulation fails to meet one of the regularity conditions.
	 * @return a new Population simulated from this model 
	 */	
    private DatasetIF simulate() throws DomException {
        IVec label=simulatedLabels(N,"Label",labelDistribution);
        System.out.println("domain frequencies: "+label.frequencies());
        Vec x1=simulate(N,X1,x1Distribution);
        Vec x2=simulate(N,X2,x2Distribution);
        effects=new HashMap<Integer,Vec>();
        MultiNormal n=new MultiNormal(new ConstantVec(3,0.0),cov,RandomNumbers.generator());
        double[] u0d=new double[D];
        double[] u1d=new double[D];
        double[] u2d=new double[D];        
        for(int d=0;d<D;d++) {
            Vec effect=n.realization();
            effects.put(d,effect);
            System.out.println("Effects in "+d+": "+effect);
            u0d[d]=effect.elem(0);
            u1d[d]=effect.elem(1);
            u2d[d]=effect.elem(2);            
        }
        u0=Vec.create(u0d);
        u1=Vec.create(u1d);
        u2=Vec.create(u2d);
        System.out.println("var u0 "+u0.var());
        System.out.println("var u1 "+u1.var());
        System.out.println("var u2 "+u2.var());
        System.out.println("corr u0 u1 "+u1.corr(u0));   
        System.out.println("corr u0 u2 "+u2.corr(u0));               
        System.out.println("corr u1 u2 "+u2.corr(u1));                       
                    
        int yd[]=new int[N];
        int yfr[]=new int[D];
        int dn[]=new int[D];
        talratia.simulation.Uniform q=new talratia.simulation.Uniform(0,1);
        for(int k=0;k<N;k++) {
            int d=label.elemObject(k);
            Vec ud=effects.get(d);
            // Linear predictor with domain-specific coefficients; with zero effects, x1=5 and x2=0
            // give -5+5+0 = 0.
            double muk=beta.elem(0)+ud.elem(0)+(beta.elem(1)+ud.elem(1))*x1.elem(k)+(beta.elem(2)+ud.elem(2))*x2.elem(k);
            // Inverse logit; a predictor of 0 gives probability 0.5.
            double prob=Math.exp(muk)/(1+Math.exp(muk));
            // Bernoulli draw: y is 1 exactly when the uniform draw falls below prob.
            yd[k]=q.realization()<prob?1:0;
            yfr[d]+=yd[k];
            dn[d]++;
        }
        IVec y=IVec.create(yd);
        y.setName("y");
        System.out.println("y mean: "+((double)y.sum().intValue()/(double)N));
        for(int d=0;d<D;d++) {
            System.out.println("y=1 fr in "+d+" "+(double)yfr[d]);
        }
        for(int d=0;d<D;d++) {
            // For a domain with no units this is 0.0/0, which prints NaN rather than throwing.
            System.out.println("y prop fr in "+d+" "+(double)yfr[d]/dn[d]);
        }
        for(int d=0;d<D;d++) {
            System.out.println("populatin size of "+d+" "+dn[d]);
        }        
        for(int d=0;d<D;d++) {
            System.out.println("y0 prop fr in "+d+" "+(double)(dn[d]-yfr[d])/dn[d]);
        }
        for(int d=0;d<D;d++) {
            System.out.println("y0 fr in "+d+" "+(dn[d]-yfr[d]));
        }
        for(int d=0;d<D;d++) {
            System.out.println("y=1 fr in "+d+" "+yfr[d]);
        }
        
        
        System.out.println("corr(x1,x2)="+x1.corr(x2));
        System.out.println("corr(x1,y)="+x1.corr(y.toVec()));
        System.out.println("corr(x2,y)="+x2.corr(y.toVec()));
        VecDataset pop=new VecDataset(label,x1,x2,y);
        for(int d=0;d<D;d++) {
            // Builds a 0/1 column marking the units whose label equals d, named to match
            // domainIndicators().
            Vec v=new IndicatorVec(label,d);
            v.setName(domainIndicatorName(d));
            pop.add(v);
        }
        return pop;
    }
    
    /** Returns a realization of the SuperPopulation as a DatasetIF. 
     * This object can be used to generate further Datasets using a 
     * Sampler.
     * @return the realization
     */
    public DatasetIF realization() {
        if (first) {
            try {
                realization=simulate();
                first=false;
            }
            catch (DomException ex) {
                            // After a failure realization stays null and first stays true, so this
                            // call returns null.
                            Logger.getLogger("global").log(Level.SEVERE,null,ex);
            }
        }
        return realization;    
    }
    
    public Vec beta() {
        return beta;
    }
    
    public List<Vec> effects() {
        return Arrays.asList(new Vec[] {u0,u1,u2});
    }
    
    
    /** Declares whether or not the simulator is capable of generating 
     * only a single realization of the SuperPopulation. For a SuperPopulation
     * which can only simulate once, every valid simulation will use the 
     * same realization, and every simulation is a plain bootstrap.
     * @return true if the SuperPopulations generates only a single realization.
     */
    
    public boolean simulatesOnce() {
        return true;
    }
    
    public String label() {
        return "Label";
    }
    
     /**
      * Returns the shared static list itself, so any change by a caller affects every user.
      */
     public static List<String> domainIndicators() {
        return domainIndicators;
    }
  
    /** Returns a list of predictor names.
     */
    public List<String> x() {
        return Arrays.asList(new String[] {X1,X2});
    }

}

/*
 * Generates one synthetic finite population of N units spread over D domains and caches it for the
 * rest of the run. The first realization() call runs simulate(). simulate() draws three correlated
 * random effects per domain, then x1, x2 and a domain label for each unit. It builds y from a
 * linear predictor with a domain-specific intercept and slopes, plus noise. The effects, x1 and
 * the coefficient vector are kept in fields, so ppsX() and effects() return null until that first
 * call has succeeded.
 */
package talratia.simulation.informative;

import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.exception.DomException;
import talratia.simulation.ExpDistribution;
import talratia.simulation.MultiNormal;
import talratia.simulation.Normal;
import talratia.simulation.RandomNumbers;
import talratia.simulation.SuperPopulation;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.Uniform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.ConstantVec;
import matrix.DiagonalMatrix;
import matrix.IVec;
import matrix.Matrix;
import matrix.Vec;

public class InfoSuperPopulation extends SuperPopulation implements SuperPopulationIF {
    /**
     * Population size; fixes the length of x1, x2, the labels and y.
     */
    private final int N;
    public static final int D = 100;
    public static final String X1 = "x1";
    public static final String X2 = "x2";
    private DatasetIF realization;
    private final ExpDistribution labelDistribution;
    private final Uniform x1Distribution;
    private final Uniform x2Distribution;
    private Vec u0;
    private final Vec beta;
    private boolean first = true;  // false: use previous simulated values
    private Vec x1;
    private Vec x2;
    
    public  InfoSuperPopulation(int N)  {
       this.N = N;
       labelDistribution = new ExpDistribution(D,0,2.9);
       x1Distribution = new Uniform(1,11);
       x2Distribution = new Uniform(-5,5);
       beta = Vec.create("beta",new double[] {1,1,1});
        
   }   

   @Override
   protected Vec ppsX() {
       return x1;
    }

    /** 
     * Simulate Super Population
     */
    private DatasetIF simulate() throws DomException {
       // Correlation matrix of (u0,u1,u2): ones on the diagonal, -0.5 between u0 and each slope
       // effect, and 0 between u1 and u2 because corr[1][2] is never set.
       double[][] corr = new double[3][3];
       for (int i=0; i< 3; i++)
           corr[i][i] = 1.0;
       for (int i=1; i< 3; i++) {
           corr[0][i] = -0.5;
           corr[i][0] = -0.5;
       }
       Matrix corrMat = Matrix.create(corr);

       Vec std = Vec.create(new double[] {1.0,0.125,0.125});       
       Matrix varSqrt = new DiagonalMatrix(std);
       // cov = S·R·S with S = diag(1, 0.125, 0.125); e.g. var(u1) = 0.125² = 0.015625 and
       // cov(u0,u1) = 1·(-0.5)·0.125 = -0.0625.
       Matrix cov = varSqrt.prod(corrMat).prod(varSqrt);

       Map<Integer,Vec> effects = new HashMap<>();
       MultiNormal n = new MultiNormal(
                                     new ConstantVec(3,1.0), 
                                      cov,
                                      RandomNumbers.generator());
       
       double[] u0d = new double[D];
       double[] u1d = new double[D];
       double[] u2d = new double[D];
       // One draw per domain index 0..D-1, and effects is keyed by those indices; labels used
       // later must fall in that range, otherwise effects.get returns null in the unit loop below.
       for (int d=0; d < D; d++) {
          Vec effect = n.realization();
          effects.put(d, effect);
          System.out.println("Effects in "+d+": "+effect);
          u0d[d] = effect.elem(0);
          u1d[d] = effect.elem(1);
          u2d[d] = effect.elem(2);
       }
       // Only u0 is kept in a field, and effects() reports it as the true domain effect.
       u0 = Vec.create(u0d);
       Vec u1 = Vec.create(u1d);
       Vec u2 = Vec.create(u2d);
       System.out.println("var u0 "+u0.var());
       System.out.println("var u1 "+u1.var());
       System.out.println("var u2 "+u2.var());
       System.out.println("corr u0 u1 "+u1.corr(u0));
       System.out.println("corr u0 u2 "+u2.corr(u0));
       System.out.println("corr u1 u2 "+u2.corr(u1));
        
       x1 = simulate(N,X1,x1Distribution);
       IVec label = simulatedLabels(N,"Label",labelDistribution);
       System.out.println("domain frequencies: "+label.frequencies());
       List<Integer> frList = new ArrayList<>(label.frequencies().values());
       Collections.sort(frList);
       System.out.println("domain frequencies sorted: "+frList);
       x2 = simulate(N,X2,x2Distribution);
       double[] yd = new double[N];

       Normal eps = new Normal(0,D);
       // Example with beta = (1,1,1), ud = (0.8, 0.1, -0.05), x1 = 5, x2 = 2: muk = 1.8 + 1.1·5 +
       // 0.95·2 = 9.2, before eps is added.
       for (int k=0; k< N; k++) {
          int d = label.elemObject(k);    
          Vec ud = effects.get(d);
          double muk = beta.elem(0)+ud.elem(0)+(beta.elem(1)+ud.elem(1))*x1.elem(k)
                         +(beta.elem(2)+ud.elem(2))*x2.elem(k);
          yd[k] = muk+eps.realization();
       }
       Vec y = Vec.create("y",yd);
       System.out.println("y mean: "+y.mean());
       System.out.println("corr(y,x1)= "+y.corr(x1));
       System.out.println("corr(y,x2)= "+y.corr(x2));
       System.out.println("corr(x1,x2)= "+x1.corr(x2));
       return new VecDataset(label,x1,x2,y);
    }

   @Override
   public DatasetIF realization() {
      // If simulate() throws, first stays true and realization stays null, so the caller gets null
      // and the next call tries again.
      if (first)  {
	try {   
	   realization = simulate();
	   first = false;
	} catch (DomException ex) {
	    Logger.getLogger("global").log(Level.SEVERE, null, ex);
	}
      }
      return realization;
   }

   @Override
   public List<Vec> effects() {
       return Collections.singletonList(u0);
   }

   @Override
   public Vec beta() {
      return beta;
   }

   @Override
   public String label() {
      return "Label";
   }

   @Override
   public List<String> x() {
      return Arrays.asList(new String[] {X1,X2});   
   }

   @Override
   public boolean simulatesOnce() {
       return true;
   }
}

/*
 * Runs a resumable Monte Carlo study in which each iteration takes a population realization from
 * the super population, draws a sample of size n from it, passes both to the analyzer, and reports
 * every hundredth iteration and at the last. The analyzer, the random generator and the population
 * are each wrapped in a SerializerProxy in the temporary directory. If the analyzer's file already
 * exists at construction, all three are reloaded and the loop resumes after the analyzer's last
 * completed iteration. Construction itself runs the loop up to K.
 */
package talratia.simulation;

import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.directory.Tmp;
import talratia.exception.DontContinueException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.exceptions.InternalException;
import util.serialize.ObjectFile;
import util.serialize.SerializerProxy;

/**
 * Combines population generator and data analyser.
 *
 */
public class SuperSimulator implements Serializable {

    protected SuperPopulation superPop;
    /**
     * Iteration counter, numbered from 1; it holds the next iteration to run, not the last one
     * done.
     */
    private int curr = 1;
    private AnalyzerIF analyzer;
    private final SamplerIF sampler;
    private final SerializerProxy<AnalyzerIF> ofile;
    private final SerializerProxy<Random> gfile;
    private final SerializerProxy<SuperPopulationIF> pfile;
    /**
     * Names under which the analyzer, generator and population proxies are stored.
     */
    private static final String OBJ = "Simulator";
    private static final String GEN = "Generator";
    private static final String POP = "Population";
    private final SuperPopulationIF superPopulation;
    private final int N;
    private final int n;
    private final int K;
    private static final int INTERVAL = 100;
    public static final long serialVersionUID = 190308L;

    /**
     * Constructor.
     *
     * Parameters are generator of super population, sampler and analyser. N is
     * size of population; n size of sample, and K number of iteration.
     */
    public SuperSimulator(SuperPopulationIF superPopulation, SamplerIF sampler, AnalyzerIF analyzer, int N, int n, int K) throws Exception {
        this.N = N;
        this.n = n;
        this.K = K;
        this.sampler = sampler;
        // Rejects a sample as large as the population; for example N=1,000,000 with n=10,000
        // passes.
        if (n >= N) {
            throw new IllegalArgumentException("n>=N");
        }
        // The temporary directory is set before any proxy is created or checked for existence.
        ObjectFile.setDirectory(new Tmp().dir().getAbsolutePath());
        this.analyzer = analyzer;
        ofile = new SerializerProxy<AnalyzerIF>(OBJ, analyzer, AnalyzerIF.class);
        gfile = new SerializerProxy<Random>(GEN, RandomNumbers.generator(), Random.class);
        pfile = new SerializerProxy<SuperPopulationIF>(POP, superPopulation, SuperPopulationIF.class);

        try {
            // On resume the reloaded generator is installed through RandomNumbers, and curr
            // becomes the analyzer's current() plus one, so with current()=300 the loop restarts
            // at 301. Any failure while loading is rethrown unchecked.
            if (ofile.exists()) {
                System.out.println("   reading object file " + ofile.nameString());
                ofile.load();
                analyzer = ofile.get();
                gfile.load();
                Random rand = gfile.get();
                RandomNumbers.setGenerator(rand);
                pfile.load();
                superPopulation = pfile.get();
                curr = analyzer.current() + 1;
                System.out.println("   reading current from file:" + curr);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // The final population field is assigned only here, after the parameter may have been
        // replaced by the reloaded copy.
        this.analyzer = analyzer;
        this.superPopulation = superPopulation;

        simulate(K);

    }

    /**
     * Builds an analyzer by reflection from a class name; the class needs a public constructor
     * taking a SuperPopulationIF, and the sampler is attached after creation. Every reflective
     * failure is logged at SEVERE and null is returned, so callers must check the result.
     */
    protected static AnalyzerIF findAnalyzer(String analyzerName, SuperPopulationIF pop, SamplerIF sampler) {
        AnalyzerIF analyzer = null;
        try {
            @SuppressWarnings("unchecked")

            Class cls = Class.forName(analyzerName);
            Constructor con = cls.getConstructor(SuperPopulationIF.class);
            if (con == null) {
                throw new InternalException("Null constructor");
            }
            analyzer = (AnalyzerIF) con.newInstance(pop);
            analyzer.setSampler(sampler);
        } catch (InstantiationException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        return analyzer;
    }

    public int N() {
        return N;
    }

    public int n() {
        return n;
    }

    public int K() {
        return K;
    }

    private void simulate(int k) throws Exception {
        /**
         * Runs the iterations from curr up to k, reporting every INTERVAL
         * iterations and at the last one.
         */
        while (curr <= k) {
            System.out.println("   current iteration " + curr + "/" + K());
            System.out.println("---- simulate once: " + superPopulation.simulatesOnce());
            DatasetIF population = superPopulation.realization();
            DatasetIF sample = sampler.draw(population, n);

            System.out.println("sample variables " + sample.nameList());

            System.out.println("   current iteration obtained sample");
            analyzer.analyze(sample, population, curr);
            // Reports use K() rather than the loop bound k; with K=250 they fall at iterations
            // 100, 200 and 250.
            if (curr % INTERVAL == 0 || curr == K()) {
                analyzer.report();
            }

            // After each iteration the sample and the actor of the current sample held in
            // CurrentData are deleted, so the next iteration starts without them.
            curr++;
            sample.delete();
            clear();
        }
    }

    private void clear() {
        CurrentData.sample().actor().delete();
    }

    /**
     * Writes the same three proxies the constructor reloads; a failure prints the stack trace and
     * raises DontContinueException.
     */
    private void save() {
        try {
            ofile.save();
            pfile.save();
            gfile.save();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DontContinueException();
        }
    }
}

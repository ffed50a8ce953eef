/*
 * Logistic analyzer whose model uses x1 as its only covariate, with no domain terms.
 */
package talratia.simulation.logistic;

import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

public class AnalyzerX1 extends LogisticAnalyzer {
    public  AnalyzerX1(SuperPopulationIF pop) {
        super(pop);
    }

      @Override
    public String name() {
        return "Model contains X1";
    }
    
    @Override
    protected List<String> xVariables() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove names from it.
        return Arrays.asList(new String[] {"x1"});
    }

    protected Regression regressionModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

/*
 * Logistic analyzer whose model uses x1 and x2 as covariates, with no domain terms.
 */
package talratia.simulation.logistic;

import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

public class AnalyzerX12 extends LogisticAnalyzer {
    public  AnalyzerX12(SuperPopulationIF superPop) {
        super(superPop);
    }

      @Override
    public String name() {
        return "Model contains X1 and X2";
    }
    
    @Override
    protected List<String> xVariables() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove names from it.
        return Arrays.asList(new String[] {"x1","x2"});
    }

    protected Regression regressionModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

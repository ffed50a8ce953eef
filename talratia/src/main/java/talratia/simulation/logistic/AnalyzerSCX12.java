/*
 * Logistic analyzer whose covariates are the domain indicators without the first one, followed by
 * x1 and x2.
 */
package talratia.simulation.logistic;

import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

public class AnalyzerSCX12 extends LogisticAnalyzer {
    public AnalyzerSCX12(SuperPopulationIF pop) {
        super(pop);
    }

     @Override
    public String name() {
        return "Model contains X1, X2 and domain intercepts";
    }

    @Override
    protected List<String> xVariables() {
        // Working on a copy keeps remove(0) from touching the list that domainIndicators()
        // returns; only the first indicator name is dropped.
        List<String> list = new ArrayList<>();
     list.addAll(LogisticSuperPopulation.domainIndicators());
        list.remove(0);
       list.add("x1");
       list.add("x2");
        return list;  
    }

    protected Regression regressionModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

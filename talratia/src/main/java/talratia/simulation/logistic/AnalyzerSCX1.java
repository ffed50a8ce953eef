/*
 * Logistic analyzer whose covariates are the domain indicators, all but the first, plus x1.
 */
package talratia.simulation.logistic;

import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

public class AnalyzerSCX1 extends LogisticAnalyzer {
    public AnalyzerSCX1(SuperPopulationIF pop) {
        super(pop);
    }

     @Override
    public String name() {
        return "Model contains X1 and domain intercepts";
    }

    @Override
    protected List<String> xVariables() {
        // Copying into a new ArrayList means remove(0) alters only this copy, not the list that
        // domainIndicators() returns.
        List<String> list = new ArrayList<>();
     list.addAll(LogisticSuperPopulation.domainIndicators());
        list.remove(0);
       list.add("x1");
        return list;  
    }

    protected Regression regressionModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

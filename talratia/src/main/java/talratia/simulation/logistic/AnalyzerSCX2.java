/*
 * Logistic analyzer whose covariates are the domain indicators, all but the first, plus x2.
 */
package talratia.simulation.logistic;

import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

public class AnalyzerSCX2 extends LogisticAnalyzer {
    public AnalyzerSCX2(SuperPopulationIF pop) {
        super(pop);
    }

     @Override
    public String name() {
        return "Model contains X2 and domain intercepts";
    }

    @Override
    protected List<String> xVariables() {
        // Copying into a new ArrayList means remove(0) alters only this copy, not the list that
        // domainIndicators() returns.
        List<String> list = new ArrayList<>();
     list.addAll(LogisticSuperPopulation.domainIndicators());
        list.remove(0);
       list.add("x2");
        return list;  
    }

    protected Regression regressionModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

/*
 * Entry point that installs a PseudoComponentFactory and shows Main. It then constructs a
 * LogisticSuperSimulator with the AnalyzerSCX1 analyzer and K=2, wrapping any exception in
 * InternalException.
 */
package talratia.simulation.logistic;

import talratia.Main;

import quaneria.PseudoComponentFactory;

import util.exceptions.InternalException;
import util.gui.ComponentFactoryProxy;

/**
 * Main entry point for calibration simulation for logistic regression model.
 */
public class ModelCalibrationSimulation {
    
    public static void main(String[] args) {
        ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
        new Main().show();
        
        try {
            new LogisticSuperSimulator("talratia.simulation.logistic.AnalyzerSCX1",2);
        }
        catch (Exception ex) {
            throw new InternalException(ex);
        }
        
    }
    
    
}

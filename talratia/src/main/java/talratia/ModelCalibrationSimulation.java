/*
 * Starts the application with pseudo components, then builds a logistic simulator from a class
 * name and the argument 1000; any exception it throws is rethrown as an InternalException.
 */
package talratia;

import talratia.simulation.logistic.LogisticSuperSimulator;

import quaneria.PseudoComponentFactory;

import util.exceptions.InternalException;
import util.gui.ComponentFactoryProxy;

/**
 * Calibrates a model by simulation.
 *
 */
public class ModelCalibrationSimulation {

	public static void main(String[] args) {
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		new Main().show();
		try {
			new LogisticSuperSimulator("talratia.simulation.logistic.AnalyzerSCX12", 1000);
		} catch(Exception ex) {
			throw new InternalException(ex);
		}
	}
}

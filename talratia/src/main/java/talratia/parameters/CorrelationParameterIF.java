package talratia.parameters;

import talratia.algorithms.AlgorithmComponentIF;

import util.gui.gridbag.Gui;

/**
 * A parameter used for defining the spatial correlations of random effects.
 * <p>
 * Correlation parameters are defined as algorithm components for
 * estimation of fitted models. 
 */
public interface CorrelationParameterIF 
  extends ParameterIF, AlgorithmComponentIF, Gui {
}

package talratia.parameters;

import talratia.models.EstimationMethodIF;
import talratia.models.ModelIF;
import talratia.regression.AuxiliaryVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.ClassInvariant;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.html.HtmlCode;

/**
 * A collection of the parameters associated to the mean components.
 * One parameter is associated to each component of the auxiliary 
 * variables of the model.
 */
public class Beta extends ParameterVec<BetaParameter> {

  
  //-------------------------------- Fields ---------------------------------//
  
  @N0 @GuardedBy ("this ") private ModelIF model;
  /**
   * Built only to check the class invariants; it is not read elsewhere in this class.
   */
  private final Invariance invariance;
  
  
  //----------------------------- Constructor -------------------------------//

  
  /**
   * @param model The model whose identity is returned by parameters 
   * associated to beta.  
   */
  public Beta(ModelIF model) {
    // One BetaParameter is created per component of each auxiliary variable, so a variable with
    // three components yields three betas.
    super (
      new HtmlCode().beta().toString(), 
      createComponents(model.x().xVariables(), model)
    );
    this.model = model;
    // This map is local and is discarded after the loop.
    Map<String, BetaParameter> map = new LinkedHashMap<>();
    for (BetaParameter beta: components()) {
      map.put(beta.x(), beta);
    }
    invariance = new Invariance (Beta.class, this);
  }

  
  /**
   * The copy belongs to the given model but starts from this object's current values.
   */
  public synchronized Beta copy (ModelIF model) {
    Beta copy = new Beta(model);
    copy.set (value());
    return copy;
  }
  
  
  public synchronized Beta copy () {
    Beta copy = new Beta(model);
    copy.set (value());
    return copy;
  }
  
  
  private static List<BetaParameter> createComponents (
    List<AuxiliaryVariable> xlist, ModelIF model
  ) {
    List<BetaParameter> components = new ArrayList<>();
    int index = 0;
    // Indices run over all components in order, so the subscripts continue across variables: with
    // variables of 1 and 2 components they are 0, 1, 2.
    for (AuxiliaryVariable v: xlist){
      for (AuxiliaryVariable component: v.components()) {
        components.add (new BetaParameter (index++, component, model));
      }
    }
    return components;
  }
  
  
  /**
   * Matches by name, and the last match wins; null if no component carries the variable's name.
   */
  public ParameterIF elem (AuxiliaryVariable var) {
    ParameterIF elem = null;
    for (BetaParameter p: components()) {
      if (p.x().equals(var.nameString())) {
        elem = p;
      }
    }
    return (elem);
  }


  /**
   * @return A list where each item identifies one component of {@code beta}. 
   */
  public List<String> x () {
    List<String> list = new ArrayList<>();
    for (BetaParameter beta: components()) {
      list.add(beta.x());
    }
    return list;
  }
  
  
  /**
   * Change the model owning this object from its current one to 
   * {@code newModel}.
   * @param newModel A new model. 
   */
  public synchronized void changeOwningModel (ModelIF newModel) {
    model = newModel;
  }
  
  
  //------------------------ Calculate and update -------------------------//

  
  
  /**
   * @return a vector with the new beta values, in the same order as 
   * that of the regression variables and components.
   */
  @Override
  public synchronized Vec calculate () {
    EstimationMethodIF useMethod = model.method();
    Vec updated = value (useMethod);                                            PreCondition.notNull("var", model, model.x(), model.x().variables(), updated);
  
    int k = 0;
    // An empty vector leaves the components unchanged.
    if (updated.dim() > 0) {                                                    
      for (BetaParameter p: components()) {
        p.set (updated.elem(k++));
      }                    
    }
    // Checked after the update: every single-component model variable must still map to a component.
    for (AuxiliaryVariable x: model.x().xVariables()) {
      PostCondition.checkR (x.components().size() != 1 || elem(x) != null, "element not defined for " + x);
    }
    return (updated);
  } 
  
  
  protected Vec value (EstimationMethodIF method) {
    return method.beta();
  }
  

  public String idHeader() {
    return "x variable";
  }


  /**
   * @return {@code true} if every single-component variable of the model
   * has a parameter.
   */
  @ClassInvariant
  private synchronized boolean modelVariablesFound () {
    boolean found = true;
    for (AuxiliaryVariable var: model.x().xVariables()) {
      // Multi-component variables are skipped, because their components carry their own names.
      if (var.components().size() == 1){
        found &= elem (var) != null;
      }
    }
    return found;
  }
  
  
  public ParameterIF elem (String name) {
    ParameterIF elem = null;
    for (BetaParameter p: components()) {
      if (p.x().equals(name)) {
        elem = p;
      }
    }
    return (elem);
  }
  
}

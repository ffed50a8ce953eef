/*
 * Estimates domain totals by summing model fitted values over the population, from either a linear
 * regression or a mixed model chosen through the model proxy. The constructor checks for a mixed
 * model and only then builds an MCPE, which supplies the mixed-model MSE and its g1 to g4 parts.
 * value() collects the model groups that cover a domain and sums their population fits. With the
 * extended-response switch on, it uses the extended groups over the whole population instead.
 * std() gives the regression-based standard error, and gui() lazily shows the switch only for
 * non-mixed models.
 */
package talratia.estimation;

import components.buttons.EditableBoolean;

import talratia.classes.ValidClass;
import talratia.domain.Domain;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelProxy;
import talratia.mixed.MixedModelResultsIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import matrix.ConstantVec;
import matrix.DiagonalMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

/**
 *
 * <p>Synthetic (SYN) method. This class works either with a linear regression
 * or with a mixed model.</p>
 */

public class SYN extends DomainEstimator implements ModelBased, Gui {
  /**
   * Label for the root-MSE column that sqrtMse() uses in the non-mixed case.
   */
  public final static HtmlCode MSE = (new HtmlCode()).sqrt("MSE");
  private final MCPE mcpe;
  /**
   * Domains whose estimate came from extended groups. Each value() call appends, so a domain can
   * appear more than once.
   */
  private final List<DomainIF> extended_used;
  /**
   * Holds the extended-response switch that value() and the GUI read.
   */
  private final AtomicReference<EditableBoolean> useExtendedResponse;
  private GridBag grid;

  public SYN(DomainDefinition domains,
             ModelProxyIF<? extends ModelResultsIF> proxy) {
    super(domains, proxy);
    // mcpe is built only for mixed models and stays null otherwise.
    if (mixed()) {
      mcpe=new MCPE(this,domainVariable(),MixedModelProxy.class.cast(modelProxy()));
    } else {
      mcpe=null;
    }
    useExtendedResponse=new AtomicReference<>();
    useExtendedResponse.set(new EditableBoolean("Use Extended Domain Responses", false,
        "Fit models to responses that are zero outside each domain"));
    extended_used=new ArrayList<>();
  }

  @Override
  public synchronized GridBag gui(){
    // Synchronized lazy build, so the grid is created once and reused on later calls.
    if(grid==null) grid=new GridFactory(new GuiBuilder()).create();
    return(grid);
  }

  private class GuiBuilder implements GridBuilder{
    @Override
    public void build(GridBag grid) {
      // Mixed models get no switch. For others it is enabled only when the model supports extended
      // responses.
      if(!(model() instanceof MixedModelResultsIF)){
        useExtendedResponse.get().setEnabled(model().supportsExtendedResponse());
        grid.addNextRow(useExtendedResponse.get().gui(),0);
      }
    }
  }

  @Override
  public boolean requiresModel() {
    return true;
  }

  @Override
  public boolean requiresWeights() {
    return model().methodUsesWeights();
  }

  @Override
  public boolean requiresPopulation() {
    return true;
  }

  @Override
  public synchronized void initCalculations() { }

  public void setExtended(boolean extended){
    useExtendedResponse.get().set(extended);
  }

  @Override
  public double value(DomainIF domain) {
    double value = 0.0;
    HolderProxy<Boolean> extended=new HolderProxy<>(Boolean.valueOf(false),Boolean.class);
    Collection<ModelGroup> useGroups=new ArrayList<>();
    // In extended mode every group is evaluated on an "all" domain rather than the requested one.
    if(useExtendedResponse.get().value()){
      useGroups.addAll(model().extendedGroupsCovering(domain,domainVariable()));
      extended.set(true);
    } else {
      useGroups.addAll(model().groupsCovering(domain,domainVariable(),extended));
      // Reset after the call, so in this branch each group is evaluated on the requested domain
      // itself.
      extended.set(false);
    }
    for(ModelGroup group: useGroups){
      DomainIF useDomain;
      if(extended.get()){
        useDomain=new Domain("all",new ValidClass());
      } else {
        useDomain=domain;
      }
      // The domain estimate is the sum over groups, for example group fits of 40 and 60 give 100.
      // With no covering groups the result is 0.0.
      value += group.populationFitSum(useDomain);
    }
    if(extended.get()){
      extended_used.add(domain);
    }
    return value;
  }

  @Override
  public HtmlCode baseName(){
    HtmlCode name=(new HtmlCode());
    if(mixed()){
      name.text("EBLUP(").mu().text(")");
    } else {
      name.text("SYN");
    }
    // Weighted fits get a trailing W, such as SYNW.
    if(model().methodUsesWeights()) name.text("W");
    return(name);
  }

  @Override
  public String description(){
    if(mixed()){
      return("EBLUP estimator of the conditional expectation of domain total given random effects; sum of fitted values.");
    } else {
      return("Sum of fitted values from the linear regression model.");
    }
  }

  @Override
  public List<DomainEstimator> sqrtMse(){
    List<DomainEstimator> list=new ArrayList<>();
    // Mixed models report the MCPE estimate and its four components. Regression reports one
    // standard-error entry.
    if(mixed()){
      list.add(mcpe);
      list.add(new MseMethod(this,"g1",MCPE.G1));
      list.add(new MseMethod(this,"g2",MCPE.G2));
      list.add(new MseMethod(this,"g3",MCPE.G3));
      list.add(new MseMethod(this,"g4",MCPE.G4));
    } else {
      list.add(new MseMethod(this,"std",MSE));
    }
    return(list);
  }

  /**
   * Standard error of each domain total: sqrt of diag(Xs (X'WX)^-1 sigma2 Xs'), where Xs holds the
   * population X sums with one row per domain.
   */
  public DomainVec<Double> std(){
    Matrix xs=model().populationXsums(domainVariable()).toMatrix();
    DomainVec<Double> std=new DomainVec<>(new HtmlCode().sqrt("Var").text(" of ").append(nameCode()),Double.NaN);
    Vec stdVec=null;
    try {
      DiagonalMatrix w=null;
      Matrix x=model().xMatrix();
      if(model().methodUsesWeights()){ // if model uses weights
        w=new DiagonalMatrix(model().weights());
      } else {
        // With no weights, W is the identity with one entry per row of X.
        w=new DiagonalMatrix(new ConstantVec(x.rows(),1.0));
      }
      // A singular X'WX throws here, which skips the rest of the try block.
      Matrix covb=w.weightedProd(x,x).inv().prod(model().sigma2());
      Matrix var=xs.prod(covb).prod(xs.t());
      // abs() guards against small negative diagonal entries before sqrt.
      stdVec=var.diagonal().abs().sqrt();
    } catch (SingularException ex) {
      ErrorLogger.get().log(Level.INFO, "Variance of SYN not estimated");
    }
    // without an estimate every domain keeps the NaN default
    if(stdVec!=null){
      int k=0;
      // Assumes the rows of xs follow the iteration order of populationDomainSet().
      for(DomainIF domain: populationDomainSet()){
        std.put(domain,stdVec.elem(k++));
      }
    }
    return(std);
  }

  @Override
  public String additionalDescription(){
    return("");
  }

  @Override
  public boolean is_predictor(){
    return false;
  }

  public DomainVec<Double> g1(){
    return(mcpe.g1());
  }

  public DomainVec<Double> g2(){
    return(mcpe.g2());
  }

  public DomainVec<Double> g3(){
    return(mcpe.g3());
  }

  public DomainVec<Double> g4(){
    return(mcpe.g4());
  }
}

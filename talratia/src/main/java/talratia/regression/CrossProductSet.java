package talratia.regression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import matrix.Matrix;
import matrix.Vec;

/**
 * Collection of cross products for a given data set, either between the
 * specified regression var lists or between one regression var and y.
 * Cross products are first calculated and then recalled from the collection.
 * Upon creation and update, cross products between regression var and y are
 * calculated as well.
 * 
 */
public class CrossProductSet implements Serializable {
  /**
   * Cross products between variables.
   */
  private ConcurrentHashMap<CrossProduct,Double> map;
  
  /** Cross products of Y and regression variables */
  private ConcurrentHashMap<YCrossProduct,Double> yprod;
  
  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;
  
  /**
   * Make an empty cross product matrix with no associated measurement to Y.
   */
  public CrossProductSet() {
    map = new ConcurrentHashMap<CrossProduct, Double>();
    yprod = new ConcurrentHashMap<YCrossProduct, Double>();
  }
  
  /**
   * Make a cross product matrix for a certain ArrayList of variables and Y.
   * The constant corresponding to the variables is added to them.
   * 
   * @param variables Regression variables for which cross products are required.
   * @param yvec Response variable.
   */
  public CrossProductSet(List<AuxiliaryVariable> variables, Vec yvec) {
    this();
    List<AuxiliaryVariable> vars = new ArrayList<AuxiliaryVariable>(variables);
    if (!vars.isEmpty()) {
      // The intercept built from the first variable is added, so every constant cross product is
      // cached. An empty list gets no constant.
      vars.add(vars.get(0).correspondingConstant());
    }
    updateMaps(vars, yvec);
  }
  
  public void print() {
    System.out.println("CrossProductset");
    System.out.println("map="+map);
    System.out.println("yprod="+yprod);
  }
  
  /**
   * Recalculate the maps for the given variables and, if present, Y.
   */
  private void updateMaps(List<AuxiliaryVariable> variables, Vec yvec) {
    // Entries are rebuilt from scratch, so values from a previous variable set are dropped.
    map.clear();
    for (int a = 0; a < variables.size(); a++) {
      for (int b = 0; b < variables.size(); b++) {
        CrossProduct cp = new CrossProduct(variables.get(a), variables.get(b));
        // The check avoids recomputing when the list holds duplicate or equal variables.
        if (!map.containsKey(cp)) {
          map.put(cp, cp.value());
        }
      }
    }
    yprod.clear();
    // A null y leaves the y products empty. They are then filled on demand by get.
    if (yvec != null) {
      for (int a = 0; a < variables.size(); a++) {
        if (variables.get(a) != null) {
          YCrossProduct cp = new YCrossProduct(variables.get(a), yvec);
          if (!yprod.containsKey(cp)) {
            yprod.put(cp, cp.value());
          }
        }
      }
    }
  }
    
  /**
   * Get the cross product of two particular variables. The function first check whether
   * the corresponding calculation was already performed. If not, this is done and the
   * value is added to the occurrence map.
   * 
   * @param a First variable of the required cross product.
   * @param b Second variable of the required cross product.
   * @return Cross product value
   */
  public double get(AuxiliaryVariable a, AuxiliaryVariable b) {
    CrossProduct cp = new CrossProduct(a, b);
    double value = 0d;
    // Check then put is not atomic, so two threads may both compute the value. The result is the
    // same, so only time is lost.
    if (!map.containsKey(cp)) {
       map.put(cp, cp.value());
     } 
    value = map.get(cp);
    return value;
  }
  
  /**
   * Return cross products as a symmetric matrix. If the required cross products are not among the
   * set of stored cross products, these are first calculated with
   * {@link #get(AuxiliaryVariable, AuxiliaryVariable)}.
   * 
   * @param variables Variables for which cross products are needed.
   * @return Matrix of cross products.
   */
  public Matrix get(List<AuxiliaryVariable> variables) {
    List<AuxiliaryVariable> accepted = new ArrayList<AuxiliaryVariable>(variables);
    double[][] mat = new double[accepted.size()][accepted.size()];
    for (int a = 0; a < accepted.size(); a++) {
      for (int b = 0; b < accepted.size(); b++) {
        // get adds the cross product to the map when absent
        mat[a][b] = get(accepted.get(a), accepted.get(b));
      }
    }
    return Matrix.create(mat);
  }
  
  /**
   * Get the cross product of a particular regression variable and Y.
   * 
   * @param aux Variable of which the cross product is needed.
   * @param y Response variable.
   * @return Resulting cross product value.
   */
  public double get(AuxiliaryVariable aux, Vec y) {
    YCrossProduct cp = new YCrossProduct(aux, y);
    double value = 0d;
    if (!yprod.containsKey(cp)) {
      yprod.put(cp, cp.value());
    }
    value = yprod.get(cp);
    return value;
  }
  
  /**
   * Cross product of Y with a collection of regression variables. It uses the
   * method for single regression variable iteratively and accumulates the cross products
   * in a vector.
   * 
   * @param aux Variables of which the cross products are needed.
   * @param y Response variables.
   * @return Vector containing the cross product of each variable with Y.
   */
  public Vec get(List<AuxiliaryVariable> aux, Vec y) {
    // One slot per variable, matching the cross-product matrix.
    double[] value = new double[aux.size()];
    int k = 0;
    for (AuxiliaryVariable x : aux) {
      value[k++] = get(x, y);
    }
    return Vec.create(value);
  }

  /**
   * Recalculate the cross products for another combination of regression variables. 
   * 
   * @param potential New combination of variables.
   */
  public void update(List<AuxiliaryVariable> potential, Vec y) {
    updateMaps(potential, y);
  }

  public void addAll(CrossProductSet set) {
    // Entries from the other set replace equal keys held here.
    map.putAll(set.map);
    yprod.putAll(set.yprod);
  }
  
  /**
   * Represent the cross product map as string.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(map.toString());
    builder.append(yprod.toString());
    return builder.toString();
  }
}

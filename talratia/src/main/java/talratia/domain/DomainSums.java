/*
 * Sums a vector per domain, storing each domain's total keyed by domain, with NaN as the missing
 * value.
 */
package talratia.domain;

import java.io.Serializable;
import java.util.Iterator;

import matrix.IVec;
import matrix.Vec;

import util.html.HtmlCode;

public class DomainSums extends DomainVec<Double> implements DomainVecIF<Double>, Serializable{
  
  public static final long serialVersionUID = 190308L;

  public DomainSums(HtmlCode name) {
    super(name);
  }
  
  public DomainSums(String name) {
    super(name);
  }

  public DomainSums(HtmlCode name,  Double missing) {
    super(name, missing);
  }
  
  public DomainSums(HtmlCode name, DomainList domains, String varName) {
    this(name, domains, domains.data().variable(varName).toVec());
  }
  
  public DomainSums(HtmlCode name, DomainList domains, Vec vec) {
    super(name, Double.valueOf(Double.NaN));
    IVec indices = domains.indices();
    int max = (int) indices.max();
    // Slots run from zero to the largest index. vec is read in step with the domain iterator, so
    // element k goes to observation k's domain. Example: indices 0, 1, 0 with values 1, 2, 3 give
    // sums 4 and 2.
    double[] sums = new double[max+1];
    Iterator<DomainIF> iterator = domains.iterator();
    if (vec != null) {
      for(Number elem : vec) {
        int index = iterator.next().index();
        sums[index] += elem.doubleValue();
      }
      // Store the sum of each domain present in the data
      for(DomainIF domain : domains.domainsInData()) {
        put(domain, sums[domain.index()]);
      }
    }
  }
}

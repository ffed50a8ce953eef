/*
 * Per-observation access to domains over one data set: get maps an observation to its domain,
 * domainsInData gives the distinct ones, and forData rebuilds the list for another set.
 */
package talratia.domain;

import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.exception.DomException;

import java.util.List;
import java.util.SortedSet;

import matrix.IVec;

public interface DomainListIF  extends Iterable<DomainIF> {
  
  public abstract DatasetIF data();
  
  public abstract IVec indices();
  
  public abstract List<Integer> indices(DomainIF domain, DatasetIF data);
    
  public abstract SortedSet<DomainIF> domainsInData();
  
  public abstract DomainList forData(DatasetIF set) throws DomException;
  
  public abstract List<String> classifiers();
    
  public abstract DomainIF get(int obs);
  
  public abstract int size();
  
  public abstract Classifier classification();
}

/*
 * Masks a vector with a boolean subset of the same length, reading elements outside the subset as
 * zero while keeping the full dimension and the vector's name.
 */
package matrix;

import util.contract.PreCondition;

public class FilteredVec extends Vec{
    private final Vec vec;
    private final BVec subset;

    /**
     * Both arguments must be non-null and of equal dimension.
     */
    public FilteredVec(Vec vec, BVec subset){
	super(vec.dim());
	PreCondition.notNull("arg", vec, subset);
	if(vec.dim()!=subset.dim())
	    throw new IllegalArgumentException("Dimensions");
	this.vec=vec;
	this.subset=subset;
	setName(vec.name());
    }

    public int dim(){
	return vec.dim();
    }

    public double [] copy(){
	double [] retValue=new double[dim()];
	for(int k=0; k<dim(); k++)
	    retValue[k]=elem(k);
	return retValue;
    }

    /**
     * Takes absolute values of the underlying vector and keeps the same mask.
     */
    public Vec abs(){
	return new FilteredVec(vec.abs(), subset);
    }

    /**
     * Equal only to another FilteredVec whose vector and mask are both equal.
     */
    public boolean equals(Object arg){
	boolean equals=this==arg;
	if(!equals){
	    if(arg==null || arg.getClass()!=getClass())
		equals=false;
	    else{
		FilteredVec argv=(FilteredVec) arg;
		equals=argv.vec.equals(vec) && argv.subset.equals(subset);
	    }
	}
	return equals;
    }

    public int hashCode(){
	return vec.hashCode()+subset.hashCode();
    }

    public double elem(int k){
	return subset.elem(k) ? vec.elem(k) : 0;
    }
}

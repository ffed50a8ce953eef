/*
 * Represents a boolean vector by the sorted positions of its true elements. Each element read is a
 * binary search over those positions, and data expands them into a full array of length dim.
 */
package matrix;

import java.util.Arrays;
import java.util.List;

//implementation by means of ordered index of active elements
//may not always be the most effective implementation
public class Indicator extends BVec{
    private final int [] indices;
    private final int dim;

    /**
     * Rejects a position at or beyond dim; the positions are copied and sorted, and a repeated
     * position still reads as true.
     */
    public Indicator(List<Integer> list, int dim){
	for(int elem : list)
	    if(elem>=dim)
		throw new IllegalArgumentException("Dimension incompatibility");
	indices=new int[list.size()];
	int k=0;
	for(int elem : list)
	    indices[k++]=elem;
	Arrays.sort(indices);
	this.dim=dim;
    }

    public int hashCode(){
	return dim;
    }

    public int dim(){
	return dim;
    }

    public boolean [] data(){
	boolean [] retValue=new boolean[dim];
	for(int k=0; k<dim; k++)
	    retValue[k]=elem(k);
	return retValue;
    }

    public boolean equals(Object arg){
	boolean equals=this==arg;
	if(!equals){
	    if(arg==null || arg.getClass()!=getClass())
		equals=false;
	    else
		equals=equalContents(arg);
	}
	return equals;
    }

    public boolean elem(int k){
	return Arrays.binarySearch(indices, k) >=0;
    }
}

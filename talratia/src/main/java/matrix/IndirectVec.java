/*
 * Builds a vector whose element k is base at position pointer(k), so its length is that of
 * pointer, and works on base directly where it can.
 */
package matrix;

import java.util.Map;

import util.contract.PreCondition;

/**
 * Vector representation of a categorical variable (a factor in R)
 */
public class IndirectVec extends Vec{
    private final BaseVec base;
    private final IVec pointer;

    public IndirectVec(BaseVec base, IVec pointer){
	super(pointer.dim());
	PreCondition.notNull(base, pointer, "args");
	this.base=base;
	this.pointer=pointer;
    }

    public Vec t(){
	IndirectVec transpose=new IndirectVec(base, pointer);
	if(isVertical())
	    transpose.rotate();
	return transpose;
    }

    /**
     * Each distinct position is multiplied by how often pointer uses it: base [1.5, 4] with
     * pointer [0, 1, 1, 0, 1] gives 2·1.5 + 3·4 = 15.
     */
    public Double sum(){
	Map<Integer, Integer> fr=pointer.frequencies();
	double sum=0;
	for(Map.Entry<Integer, Integer> entry: fr.entrySet()){
	    int key=entry.getKey().intValue();
	    int f=entry.getValue().intValue();
	    sum+=f*base.elem(key);
	}
	return sum;
    }

    public double elem(int k){
	return base.elem(pointer.elemObject(k));
    }

    /**
     * Scales only base and reuses pointer.
     */
    public Vec prod(double d){
	return new IndirectVec(base.toVec().prod(d), pointer);
    }

    //works fast only if the pointer is exactly the same object
    protected Vec plus(IndirectVec vec){
	// The same pointer object means the positions line up, so the bases are added; otherwise the
	// general element sum runs.
	if(vec.pointer==pointer)
	    return new IndirectVec(base.toVec().plus(vec.base.toVec()), pointer);
	else
	    return super.plus(vec);
    }

    public Vec plus(Vec vec){
	if(vec instanceof IndirectVec)
	    return plus((IndirectVec)vec);
	else
	    return super.plus(vec);
    }

    /**
     * Taken over every element of base, whether or not pointer refers to it.
     */
    public double min(){
	return base.toVec().min();
    }

    public double max(){
	return base.toVec().max();
    }

    public boolean equals(Object arg){
	return super.equals(arg);
    }

    public int hashCode(){
	return 0;
    }
}

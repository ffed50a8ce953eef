/*
 * Presents a 0/1 vector marking where base equals a given value, computed on each read.
 */
package matrix;

import java.util.List;

public class IndicatorVec extends Vec{
    private final BaseVec base;
    private final double value;

    public IndicatorVec(BaseVec base, double value){
	super(base.dim());
	this.base=base;
	this.value=value;
    }

    /**
     * Uses exact double comparison: base [2, 5, 2] with value 2 reads as [1, 0, 1].
     */
    public double elem(int k){
	return base.elem(k)==value ? 1.0 : 0.0;
    }

    /**
     * Takes the sub-vector of base first and wraps it with the same value, keeping this name.
     */
    public Vec sub(List<Integer> elements){
	Vec sub=new IndicatorVec(base.toVec().sub(elements), value);
	sub.setName(nameString());
	return sub;
    }

    public Vec toVec(){
	return this;
    }

    public boolean equals(Object arg){
	return super.equals(arg);
    }

    public int hashCode(){
	return 0;
    }
}

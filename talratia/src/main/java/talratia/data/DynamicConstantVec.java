/*
 * A constant double vector whose length each subclass gives through dim(); delete never removes it
 * and always returns false.
 */
package talratia.data;

import matrix.ConstantVec;

public abstract class DynamicConstantVec extends ConstantVec {

    public DynamicConstantVec(final double value) {
        super(0, value);
    }   

    @Override
    public abstract int dim();

    public boolean delete(final DatasetIF data) {
        return false;
    }
    
    
}

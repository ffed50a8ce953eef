/*
 * Shows a method's double result multiplied by a fixed coefficient; for example, 0.25 with
 * coefficient 100 shows as 25.0.
 */
package talratia.output;

import java.util.List;

public class ScaledDoubleColumn<T> extends DoubleColumn<T>{
    private final double coefficient;
    
    public ScaledDoubleColumn( String name, String methodName, List<T> list, double coefficient) {
        
        super( name, methodName, list);
        this.coefficient= coefficient;
    }
    
    public ScaledDoubleColumn( String name, List<T> list, double coefficient) {
        
        super( name, list );
        this.coefficient= coefficient;
    }
    
    @Override
    protected Double value(T elem){
        return super.value( elem)*coefficient;
    }
}

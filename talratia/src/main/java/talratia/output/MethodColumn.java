/*
 * Fills a table column by calling a named public no-argument method on each list element through
 * reflection. The method is looked up once, from the class of the first element, and any call that
 * fails gives the default value instead.
 */
package talratia.output;

import components.tables.ListTableColumn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

import util.comparators.DefaultComparator;
import util.exceptions.InternalException;

public class MethodColumn<T, V> extends ListTableColumn<T, V>{
    private final Method method;
    private final V defValue;
    
    public MethodColumn( String name, String methodName, List<T> list, V defValue){
        
        super(name, list, false, defValue);
        
        this.defValue= defValue;
        
        // This check comes after super() because Java requires that call first, and the first
        // element is needed to find the method.
        if ( list.isEmpty() ) throw new IllegalArgumentException("Empty list");
        
        try {
            method= list.get(0).getClass().getMethod(methodName);
        } catch (SecurityException ex) {
            throw new InternalException(ex);
        } catch (NoSuchMethodException ex) {
            throw new IllegalArgumentException(
                "Method "+methodName+" not found in "+list.get(0).getClass()  );
        }
    }
    
    public MethodColumn( String name, List<T> list, V defValue){
        this( name, name, list, defValue);
    }
    
    @Override
    protected V value(T elem){
        
        V value= defValue;
        
        try {
            // An element whose class is unrelated to the first element's class makes invoke throw
            // IllegalArgumentException, so that element shows the default value.
            value= (V) method.invoke(elem);
        } catch (IllegalArgumentException ex) {
            value= defValue;
        } catch (InvocationTargetException ex) {
            value= defValue;
        } catch (IllegalAccessException ex) {
            value= defValue;
        }
        
        return value;
    }

    public Comparator<? super V> getComparator() {
        return new DefaultComparator<V>((Class<? extends V>) defValue.getClass() );
    }
   
}

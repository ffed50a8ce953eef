package talratia.output;

import java.util.List;

// This class displays a string in a table
public class StringColumn<T> extends MethodColumn<T, String> {
    /**
     * An empty string is the fallback when the reflective call fails.
     */
    private static final String DEFAULT= "";
    
    public StringColumn(String name, String methodName, List<T> list){
        
        // The list must not be empty, because MethodColumn reads the method from its first
        // element.
        super(name, methodName, list, StringColumn.DEFAULT);
    }
    
    // The name is also the name of the method called
    public StringColumn(String name, List<T> list){
        
        super(name, list, StringColumn.DEFAULT);
    }
}

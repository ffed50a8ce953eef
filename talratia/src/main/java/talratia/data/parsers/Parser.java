package talratia.data.parsers;

import java.util.Iterator;

/**
 * The parser used to calculate the type
 * of a SAS variable out of the actual
 * values.
 */
public interface Parser {

    /**
     * Returns the narrowest type able to hold every value.
     */
    Class<?> type(Iterator<String> iterator);
    
}

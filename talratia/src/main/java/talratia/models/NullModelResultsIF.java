/*
 * Marker type that extends ModelResultsIF and adds no members.
 */
package talratia.models;

public interface NullModelResultsIF extends ModelResultsIF{
    
}

/*
 * Classifies a variable as numerical, character or unknown.
 */
package talratia.data.parsers;

public enum SasType {
    NUMERICAL, CHARACTER, UNKNOWN;
}

/*
 * Empty marker interface with no members, implemented by CalculatedWeights in this package.
 */
package talratia.data.role;

public
interface AcceptableWeight {
}

package talratia.design;

/**
 * A sum over an index subset of per-observation terms.
 */
public interface WeightedSum {

    /**
    *
    * @param i observation index
    * @return term of the observation
    */
    public double term(int i);

    public Iterable<Integer> subset();
}

package talratia.data;

import matrix.ConstantVec;

/**
 * A constant zero variable used as a placeholder.
 **/
public class NullVariable extends ConstantVec {

    private static final String NOT_DEFINED = "Undefined";
    
    /**
     * Creates a vector with the given dimension and name.
     * 
     * @param name Name for the thing.
     * @param dim Its dimension.
     **/
    public NullVariable(String name, int dim) {
        // Every element is the constant 0; only the dimension and name vary.
        super(dim, 0);
        setName(name);
    }

    /**
     * Creates a default dimension 1 vector with the given name.
     * 
     * @param name The name to use.
     **/
    public NullVariable(String name) {
        this(name, 1);
    }

    /**
     * Creates a default default NullVariable.
     **/
    public NullVariable() {
        this(NOT_DEFINED, 1);
    }

    /**
     * Creates a NullVariable with a given dimension with the canonical
     * name for the class.
     * 
     * @param dim Its dimension.
     **/
    public NullVariable(int dim) {
        this(NOT_DEFINED, dim);
    }

    @Override
    public String toString() {
        return nameString();
    }


    @Override
    public boolean equals(Object arg) {
        // Equality ignores the name: two null variables of the same dimension are equal, and
        // hashCode uses only the dimension to match.
        boolean equals = this == arg;
        if (! equals) {
            if (arg != null && arg.getClass() == getClass()) {
                equals = ((NullVariable) arg).dim() == dim();
            } else {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return dim();
    }
}

package talratia.data;

import java.util.List;

import matrix.BaseVec;

/**
 * A variable that is made of several other variables.
 */
public interface CompositeVariable {

    /**
     * Returns the list of component variables.
     * @return the component list.
     */
    public List<BaseVec> components();
}

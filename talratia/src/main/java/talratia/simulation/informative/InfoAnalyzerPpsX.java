/*
 * Fixed-effects variant of the informative analyzer whose only regressor is x1. It overrides
 * externalization, but both methods only delegate to the superclass. Its three-argument
 * constructor passes the population and the name on and ignores K.
 */
package talratia.simulation.informative;

import talratia.simulation.SuperPopulationIF;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;

public class InfoAnalyzerPpsX
                    extends InfoAnalyzer {

  public InfoAnalyzerPpsX() {}

  public InfoAnalyzerPpsX(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerPpsX(SuperPopulationIF superPop) {
    super(superPop);
  }
  
  @Override
  public String name() {
    return "pps-X, ei satunnaisefekteja";
  }

  @Override
  public boolean fixedEffects() { 
    return true;
  }

  @Override
  protected List<String> xVariables() {
    return Arrays.asList("x1");
  }

  /**
   * Adds nothing to the serialized form; the fields written and read are exactly the superclass's.
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
  }
}

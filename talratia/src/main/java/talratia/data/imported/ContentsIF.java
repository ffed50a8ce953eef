package talratia.data.imported;

import talratia.data.parsers.SasType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import util.tests.Commandable;

/**
 * Variable entries of a data file
 */
public interface ContentsIF extends Commandable {

  /**
   * Create this contents
   *
   * @return contents
   */
  public Future<ContentsIF> create();

  /**
   * Contains given variable under currently included variables
   *
   * @param variableName
   * @return true if contains variable
   */
  public boolean contains(String variableName);

  /**
   * @return list of variables
   */
  public List<String> variables();

  /**
   * @return list of currently included variables
   */
  public List<String> includedVariables();

  /**
   * @return map of variable names to variable types
   */
  public Map<String, SasType> types();
}

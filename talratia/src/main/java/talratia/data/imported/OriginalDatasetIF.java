package talratia.data.imported;

import talratia.exception.DomException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Original data file and its variable files
 */
public interface OriginalDatasetIF {

  /**
   * @return data file
   */
  public File file();

  /**
   * Should process file into variables
   *
   * @return folder for variable files
   * @throws IOException
   */
  public File folder() throws IOException, DomException;

  /**
   * @return VariableFileIF corresponding to <code>variable</code>
   * @throws IOException, DomException
   */
  public VariableFileIF data(String variable) throws IOException, DomException;

  /**
   * Should process file into variables
   *
   * @return list of these variable files
   * @throws IOException, DomException
   */
  public List<VariableFileIF> data() throws IOException, DomException;
}

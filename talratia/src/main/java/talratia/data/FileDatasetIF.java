/*
 * A dataset that also reports its storage folder and the path of its original file.
 */
package talratia.data;

import java.io.File;

public interface FileDatasetIF extends DatasetIF {

    File folder();


    String originalFilePath();


}

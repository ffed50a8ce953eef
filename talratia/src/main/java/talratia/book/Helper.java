/*
 * Source of one page's help: an introduction and theory, each read by Help as a File or HtmlCode,
 * and three maps from item title to content.
 */
package talratia.book;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public interface Helper extends Serializable{
    
    public Object introduction() throws IOException ;
            
            
    public Object theory() throws IOException ;

    public boolean hasFiles();
            
    public Map<String,?> howTo()throws IOException;

    public Map<String, ?> explainGui()  throws IOException;

    public Map<String, ?> explain()  throws IOException;
    
}

/*
 * Supplies the HTML title and description that TableTitle renders.
 */
package talratia.output;

import util.html.HtmlCode;

public interface TitleSource 
{
   public HtmlCode title();
   public HtmlCode description();
}

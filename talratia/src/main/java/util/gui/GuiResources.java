/*
 * Hands out shared AWT fonts and colours for the user interface through two small accessor
 * objects, one for fonts and one for colours. The fonts and colours are built once as static
 * constants, so every accessor instance returns the same Font and Color objects. The colour side
 * can also blend two colours, either evenly or by a weight.
 */
package util.gui;

import java.awt.Color;
import java.awt.Font;

public class GuiResources
{
  private GuiResources(){}
  
  /**
   * Each call creates a fresh FontW, but its getters return the same static Font objects, so the
   * instance carries no state of its own.
   */
  public static FontW     font(){return new FontW();}
  
  public static ColorW    color(){return new ColorW();}
  
  public static class FontW
  {
    public static final String BASE  = "Arial";
    public static final int    SIZE  = 12;
    
    /**
     * With SIZE at 12 this is 11, and the header sizes below work out to 14 (SIZE + 2) or 18 (SIZE
     * + 6) points.
     */
    private static final int SMALL  = SIZE  - 1;
    
    private static final Font NORMAL_FONT        = new Font(BASE,Font.PLAIN,SIZE);
    private static final Font NORMAL_BOLD_FONT   = new Font(BASE,Font.BOLD,SIZE);
    private static final Font EMBEDDED_FONT      = new Font(BASE,Font.ITALIC,SMALL);
    private static final Font HEADER_FONT        = new Font(BASE,Font.PLAIN,SIZE + 2);
    private static final Font LARGE_HEADER_FONT  = new Font(BASE,Font.PLAIN,SIZE + 6);
    private static final Font PAGE_TITLE_FONT    = new Font(BASE,Font.PLAIN,SIZE + 6);
    private static final Font BOLD_TITLE_FONT    = new Font(BASE,Font.BOLD,SIZE + 6);
    private static final Font TITLE_FONT         = new Font(BASE,Font.PLAIN,SIZE + 2);
    private static final Font LIST_TITLE_FONT    = new Font(BASE,Font.BOLD,SIZE + 2);
    
    public Font embedded(){        return EMBEDDED_FONT;}
    public Font normal(){          return NORMAL_FONT;}
    public Font header2(){         return HEADER_FONT;}
    public Font header1(){         return LARGE_HEADER_FONT;}
    public Font pageTitle(){       return PAGE_TITLE_FONT;}
    public Font smallTitle(){      return TITLE_FONT;}
    /**
     * Returns the 18-point bold font, the same size as pageTitle and header1.
     */
    public Font smallBoldTitle(){  return BOLD_TITLE_FONT;}
    public Font listTitle(){       return LIST_TITLE_FONT;}
    public Font normalBold(){      return NORMAL_BOLD_FONT;}
  } 
  
  public static class ColorW
  {
    private static final Color WARNING_COLOR = Color.orange;
    private static final Color ERROR_COLOR   = Color.red;
    private static final Color EMBEDDED_COLOR = Color.lightGray;
    
    private ColorW(){}
    
    public ColorW color(){return new ColorW();}
    
    public Color error(){return ERROR_COLOR;}
    
    public Color warning(){return WARNING_COLOR;}
    
    public Color embedded(){return EMBEDDED_COLOR;}
    
    public Color mix(Color c1, Color c2)
    {
      // Integer division truncates, so mixing red 255 with red 0 gives 127.
      final int red   = (c1.getRed()   + c2.getRed())/2;
      final int green = (c1.getGreen() + c2.getGreen())/2;
      final int blue  = (c1.getBlue()  + c2.getBlue())/2;
      return new Color(red,green,blue);
    }
    
    /**
     * lambda weights c1 and 1 - lambda weights c2; with lambda 0.25, reds 200 and 100 give 50 + 75
     * = 125. A lambda outside 0 to 1 can push a channel outside 0 to 255, and the Color
     * constructor then throws IllegalArgumentException.
     */
    public Color mix(Color c1, Color c2, double lambda)
    {
      double q1 = lambda;
      double q2 = 1 - lambda;
      
      final int red   = (int)(q1 * c1.getRed()   + q2 * c2.getRed());
      final int green = (int)(q1 * c1.getGreen() + q2 * c2.getGreen());
      final int blue  = (int)(q1 * c1.getBlue()  + q2 * c2.getBlue());
      return new Color(red,green,blue);
    }
  }
}

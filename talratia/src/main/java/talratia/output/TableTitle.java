/*
 * Shows a table's title, and optionally its description, as HTML built from a TitleSource. The
 * first gui() call builds one of two components. It builds a multi-line text component when the
 * description has text, or otherwise a single left-aligned label. sourceChanged() later rewrites
 * that component's text from the source.
 */
package talratia.output;

import talratia.Main;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingConstants;

import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.TextIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

public class TableTitle implements TableOrnament
{
   private final AtomicReference<TextIF> component;  
   private GridBag grid;
   private final TitleSource source;  
   private final AtomicBoolean large;
   private final AtomicBoolean useDescription;
   
   /**
    * Line width handed to HtmlCode.linebreak for wrapping the title text.
    */
   public static final int LINE = 90; 
   public static final int USE_DESCRIPTION = 11; 
   public static final int OMIT_DESCRIPTION = 13; 
   
   
   public TableTitle(TitleSource source)
   { this(source, USE_DESCRIPTION); }
   
   
   public TableTitle(TitleSource source, int style)
    {
       this.source = source;
       component = new AtomicReference<>(null);
       large = new AtomicBoolean(0 < source.description().textOnly().length());
       // Only OMIT_DESCRIPTION hides the description; any other style value, USE_DESCRIPTION or
       // not, shows it.
       useDescription = new AtomicBoolean((style !=OMIT_DESCRIPTION));
    }
   
   
   @Override public boolean maxWidth()
   { return true; }
   
   
   @Override public boolean below()
   { return false; }
   
   
   public void sourceChanged()
   {
      // Does nothing before gui() has built the component. The component type chosen at build time
      // is kept even if the description later changes between empty and non-empty.
      if (null!=component.get() && null!=text())
         component.get().setText(text().toString());
   }
   
   
   private HtmlCode text()
   {
      HtmlCode text = new HtmlCode();
      text.linebreak(LINE, Main.frame());
      large.set(0 < source.description().textOnly().length());
      
      // For example, a non-empty description with USE_DESCRIPTION yields an 18-point bold centred
      // title and a 12-point description paragraph. An empty description, or OMIT_DESCRIPTION,
      // yields only a 16-point title.
      if (large.get() && useDescription.get())
      {     
         text.font("Arial",18,"center").bold(source.title());
         text.font("Arial",12,"left").p().append(source.description());
      }
       
      else
         text.font("Arial",16,"left").append(source.title());
    
      return text;
   }
   
   
   @Override public synchronized GridBag gui()
   {
      if (grid==null)
         grid = new GridFactory(new GuiBuilder()).create();
      return grid;
   }
   
   
   private class GuiBuilder implements GridBuilder
   {
      @Override public void build(GridBag grid)
      {
         HtmlCode text = text();
         if (large.get())
            component.set(grid.create(text));
         
         else
         {
            LabelIF label = grid.create(LabelIF.class);
            label.setText(text.toString());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            component.set(label);
         }
 
         component.get().setName("title");
         grid.add(component.get(), "component", 
                  new Rendering(0,0).setSize(5,1).setFill("BOTH")
                                    .setAnchor("SOUTHWEST"));
      }
   }
}

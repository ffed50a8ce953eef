/*
 * Editor pane that keeps its text, font and editable flag in plain fields instead of drawing
 * anything. Text and font may only be touched on the thread that ComponentFactoryProxy.checkThread
 * enforces. The editable flag is atomic and has no thread check. Loading a page by URL is not
 * supported.
 */
package quaneria;

import java.awt.Font;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import util.concurrent.ThreadConfined;
import util.gui.ComponentFactoryProxy;
import util.gui.EditorPaneIF;
import util.html.HtmlCode;

public class EditorPaneImpl extends ComponentImpl implements util.gui.EditorPaneIF
{
    
@ThreadConfined("EDT") private String text;
/**
 * Starts editable, and can be read or changed from any thread.
 */
private final AtomicBoolean editable = new AtomicBoolean(true);
@ThreadConfined("EDT") private Font font;

    public EditorPaneImpl() {
    }
    
    /**
     * The text comes from the HTML code's appendable string, and the font stays null until setFont
     * is called.
     */
    public EditorPaneImpl(util.html.HtmlCode code) {
	this.font = null;
	setText(code.toAppendableString());
    }
    
/**
 * Final because the constructor calls it, so a subclass cannot override behaviour that runs before
 * it is fully built.
 */
@Override public final void setText(String text)
   {
   ComponentFactoryProxy.checkThread();
   this.text = text;
   }

@Override public String getText()
   {
   ComponentFactoryProxy.checkThread();
   return text;
   }

@Override public void setFont(Font font)
   {
   ComponentFactoryProxy.checkThread();
   // A null font is rejected with "in proxy: null", but getFont can still return null if no font
   // was ever set.
   if(font == null) throw new ProxyException("null");
   this.font = font;
   }

@Override public Font getFont()
   {
   ComponentFactoryProxy.checkThread();
   return font;
   }

@Override public void setEditable(boolean edit)
   {
   editable.set(edit);
   }

@Override public boolean isEditable()
   {
   return editable.get();
   }

@Override public String toString()
   {
   // Goes through getText, so toString has the same thread check.
   return "EditorPane: " + getText();
   }

@Override public void setPage(URL toURL) throws IOException
   {
   throw new UnsupportedOperationException("Not supported yet.");
   }
}

/*
 * Label that stores its text, icon and horizontal alignment, with each read and write behind
 * ComponentFactoryProxy.checkThread. Alignment starts as LEADING and may only be set to one of
 * five SwingConstants values. Nothing is rendered.
 */
package quaneria;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import util.concurrent.ThreadConfined;
import util.gui.ComponentFactoryProxy;
import util.gui.LabelIF;
import util.html.HtmlCode;

public class LabelImpl extends ComponentImpl implements util.gui.LabelIF
{
@ThreadConfined("EDT") private String label;
@ThreadConfined("EDT") private Icon icon;
@ThreadConfined("EDT") private int alignment;
/**
 * The only alignments setHorizontalAlignment accepts.
 */
private static final List<Integer> alignments = Arrays.asList(new Integer[]{
    SwingConstants.LEFT,
    SwingConstants.CENTER,
    SwingConstants.RIGHT,
    SwingConstants.LEADING,
    SwingConstants.TRAILING});
    
public LabelImpl()
   {
   // no label this time
   alignment = SwingConstants.LEADING;
   }
   
public LabelImpl(String text)
   {
   label = text;
   alignment = SwingConstants.LEADING;
   }
   
/**
 * The label text is the HtmlCode's toString result.
 */
public LabelImpl(util.html.HtmlCode code)
   {
   this(code.toString());
   }

@Override public void setText(String text)
   {
   ComponentFactoryProxy.checkThread();
   label = text;
   }

@Override public String getText()
   {
   ComponentFactoryProxy.checkThread();
   return label;
   }

@Override public void setHorizontalAlignment(int alignment)
   {
   ComponentFactoryProxy.checkThread();
   // The int is autoboxed for the lookup, so for example SwingConstants.TOP, which is not in the
   // list, fails with "in proxy: argument: 1" and leaves the old alignment.
   if(!alignments.contains(alignment)) throw new ProxyException("argument: " + alignment);
   this.alignment = alignment;
   }

@Override public int getHorizontalAlignment()
   {
   ComponentFactoryProxy.checkThread();
   return alignment;
   }

@Override public void setIcon(Icon icon)
   {
   ComponentFactoryProxy.checkThread();
   this.icon = icon;
   }

@Override public Icon getIcon()
   {
   ComponentFactoryProxy.checkThread();
   return icon;
   }

@Override public String toString()
   {
   // Goes through getText, so toString has the same thread check.
   return "Label " + getText();
   }
}

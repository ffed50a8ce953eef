/*
 * Declares the component operations GUI code uses through the interface rather than a concrete AWT
 * or Swing type. It covers enablement, tooltip and name, colors and font, preferred, maximum,
 * minimum and current size, visibility, layout and border, painting, focus, and focus, component
 * and mouse listeners. It extends Originator and Serializable, so every interface built on it is
 * serializable.
 */
package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.border.Border;

import util.concurrent.Originator;

public interface ComponentIF extends Originator, Serializable {

    public void setEnabled(boolean enabled);

    public boolean isEnabled();

    public void setToolTipText(String text);

    public String getToolTipText();

    public void setName(String name);

    public String getName();

    public void setForeground(Color fg);

    public Color getForeground();

    public void setBackground(Color bg);

    public Color getBackground();

    public void setFont(Font f);

    public Font getFont();

    public void setPreferredSize(Dimension preferredSize);

    public Dimension getPreferredSize();

    public void setMaximumSize(Dimension maximumSize);

    public Dimension getMaximumSize();

    public void setMinimumSize(Dimension minimumSize);

    public void setSize(Dimension size);

    public Dimension getSize();

    public void setVisible(boolean aFlag);

    public boolean isVisible();

    public boolean isShowing();

    public void setLayout(LayoutManager mgr);

    public LayoutManager getLayout();

    public void setBorder(Border border);

    public void revalidate();

    public void setOpaque(boolean isOpaque);

    public boolean requestFocusInWindow();

    public void print(Graphics g);

    /**
     * Declared without a modifier, but as an interface member it is public anyway.
     */
    void paint(Graphics g);

    public void addFocusListener(FocusListener l);

    public void removeFocusListener(FocusListener l);

    public void addComponentListener(ComponentListener l);

    public void removeComponentListener(ComponentListener l);

    public void addMouseListener(MouseListener l);

    public void removeMouseListener(MouseListener l);

    public void useMouse(MouseEvent evt);

    public Dimension getMinimumSize();
}

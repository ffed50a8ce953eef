/*
 * Wraps a Number together with a shared Formatter, so the text is produced anew on each formatted
 * or toString call and picks up any later format change without new objects. Numeric conversions
 * go to the wrapped number unchanged, so code that reads the wrapper as a Number sees the raw
 * value. The single static Renderer draws such values in a JTable as right-aligned labels styled
 * like the table's default String cells.
 */
package talratia.output;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import util.gui.GuiResources;

public class FormattedNumber extends Number
  {
        private final Number number;
        private final Formatter formatter;

        /**
         * The renderer has no fields, so one instance is shared by all tables.
         */
        private static final TableCellRenderer renderer = new Renderer();
        
        public FormattedNumber(Number number, Formatter formatter)
          {
                this.number = number;
                this.formatter = formatter;
          }
        public String formatted()
          {
                return formatter.format(number);
          }
        public static TableCellRenderer renderer()
          {
                return renderer;
          }

        private static class Renderer implements TableCellRenderer, Serializable
          {
                    public final static long serialVersionUID = 190308;
        
                public Component getTableCellRendererComponent(JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column)
                  {
                        // A fresh label is made on each call, so one cell's settings never carry
                        // over to another.
                        JLabel label = new JLabel();
			
                        if (value instanceof FormattedNumber)
                          {
                                FormattedNumber number = (FormattedNumber)value;
                                String string = number.formatted();
                                TableCellRenderer def = table.getDefaultRenderer(String.class);
                                label.setText(string);
                                label.setFont(GuiResources.font().normal());						
                                // The default String renderer is asked only so its border can be
                                // borrowed, which keeps this label matching the table's other
                                // cells.
                                JLabel stringLabel = (JLabel)def.getTableCellRendererComponent(table, string, isSelected, hasFocus, row, column);

                                if(isSelected)
                                  {
                                        label.setForeground(table.getSelectionForeground());
                                        label.setBackground(table.getSelectionBackground());
                                  }
                                else
                                  {
                                        label.setForeground(Color.black);
                                        label.setBackground(Color.white);
                                  }
                                label.setBorder(stringLabel.getBorder());
                                // The label must be opaque for the background colours set above to
                                // be painted.
                                label.setOpaque(true);
                                label.setHorizontalAlignment(JLabel.RIGHT);
                          }
                        else
                          {
                                // Other values, with null shown as ".", are drawn entirely by the
                                // default String renderer.
                                String val = value == null ? "." : value.toString();
                                label = (JLabel)table.getDefaultRenderer(String.class).getTableCellRendererComponent(table,
                                    val,
                                    isSelected,
                                    hasFocus,
                                    row,
                                    column);
                          }
                        return label;
                  }
          }

        public String toString()
          {
                return formatted();
          }
        public long longValue()
          {
                // Number conversions ignore the formatter and go straight to the wrapped value.
                return number.longValue();
          }
        public int intValue()
          {
                return number.intValue();
          }
        public float floatValue()
          {
                return number.floatValue();
          }
        public double doubleValue()
          {
                return number.doubleValue();
          }
  }

/*
 * Builds a table column titled "t" whose rows are auxiliary variables and whose cell values come
 * from the container's t method for each variable. Numeric cells are drawn by the table's own
 * number renderer, with a bold font when the magnitude exceeds TLARGE. Any other value is drawn as
 * text. Sorting uses an AbsoluteComparator.
 */
package talratia.regression.table;

import components.tables.ListTableColumn;

import talratia.output.FormattedNumber;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.TContainer;

import java.awt.Component;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import util.comparators.AbsoluteComparator;
import util.gui.GuiResources;

public class TColumnModel extends ListTableColumn<AuxiliaryVariable, Double>
  implements Serializable {

  private final TContainer model;

  private static final String NAME = "t";
  private static final double TLARGE = 2;
  public static final long serialVersionUID = 190308L;


  public TColumnModel(TContainer model, List<AuxiliaryVariable> potential ) {
    super(NAME, potential, false, Double.NaN);
    this.model = model;
  }


  @Override
  protected AuxiliaryVariable transform( Double value, int rowIndex ) {
    return null;
  }


  @Override
  protected Double value( AuxiliaryVariable elem ) {
    return model.t(elem);
  }


  @Override
  public Component getTableCellRendererComponent( JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column ) {
    JLabel label = null;
    if (value instanceof Number) {
      // Prefer the renderer registered for FormattedNumber, and fall back to the plain Number
      // renderer when the table has none for that class.
      TableCellRenderer def = table.getDefaultRenderer(FormattedNumber.class);
      if (def == null) {
        def = table.getDefaultRenderer(Number.class);
      }
      label = (JLabel) def.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column);
      double val = ((Number) value).doubleValue();
      // Strict comparison on the magnitude: -2.5 and 3.1 are bold, while exactly 2.0 or -2.0 stays
      // in the normal font.
      label.setFont( Math.abs(val) > TLARGE  ? GuiResources.font().normalBold() :
        GuiResources.font().normal() );
    } else {
      TableCellRenderer def = table.getDefaultRenderer(String.class);
      // A null cell shows "?" so the string renderer never receives null.
      String string = value == null ? "?" : value.toString();
      label = (JLabel) def.getTableCellRendererComponent(table, string,
          isSelected, hasFocus, row, column);
    }
    return label;
  }


  @Override
  public Comparator<? super Double> getComparator() {
    return new AbsoluteComparator();
  }


  @Override
  public boolean useToString() {
    return false;
  }

}

/*
 * Supplies the "Variable" column, which shows each auxiliary variable's nameString and sorts names
 * with AuxNameComparator. One JLabel created in the constructor renders every cell. Each render
 * call resets its text, colours, enabled state and font from the table, so no state carries over
 * from the previous cell.
 */
package talratia.regression.table;

import components.tables.ListTableColumn;

import talratia.regression.AuxNameComparator;
import talratia.regression.AuxiliaryVariable;

import java.awt.Component;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import util.contract.Invariance;
import util.contract.N0;

public class NameColumnModel extends ListTableColumn<AuxiliaryVariable, String> implements Serializable{

	
	private static final String NAME = "Variable";

	/**
	 * A single label is reused for all cells, so every call to getTableCellRendererComponent must
	 * fully reset its appearance.
	 */
	@N0 private final JLabel renderer;
	
	private final Invariance invariance;
	

	
	
	public NameColumnModel(List<AuxiliaryVariable> potential){
		super(NAME, potential, false, " ");
		
		this.renderer = new JLabel();
		// A JLabel is not opaque by default, and without this the selection background set during
		// rendering would not be painted.
		this.renderer.setOpaque(true);
		
		this.invariance = new Invariance(this);
	}
	
	
	public Comparator<String> getComparator(){
		return new AuxNameComparator();
	}
	
	public boolean useToString(){return true;}

	protected String value(AuxiliaryVariable elem) {		
		return elem.nameString();
	}
	
	
	
	protected AuxiliaryVariable transform(String value, int rowIndex) {
		return null;					
	}
	
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int column){		
		StringBuilder s = new StringBuilder();
		// A null cell value renders as empty text rather than the string "null".
		if(value != null){
			s.append(value.toString());
		}
		renderer.setText(s.toString());
		
		// Colours come from the table each time, so a row that was selected earlier does not keep
		// its highlight on the shared label.
		if(isSelected){
			renderer.setBackground(table.getSelectionBackground());
			renderer.setForeground(table.getSelectionForeground());
		}else{
			renderer.setBackground(table.getBackground());
			renderer.setForeground(table.getForeground());
		}
		
		renderer.setEnabled(table.isEnabled());
		renderer.setFont(table.getFont());
	    
		return renderer;
	}
	
		
	
	private static final long serialVersionUID = 140507L;
	
	

}

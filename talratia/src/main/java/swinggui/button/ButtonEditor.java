package swinggui.button;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import util.gui.ButtonIF;
import util.gui.ComponentFactoryProxy;
import util.gui.GuiResources;
import util.gui.gridbag.GridBag;

/**
 * The editor and renderer component for table cells holding a button.
 */
class ButtonEditor extends AbstractCellEditor 
	implements TableCellEditor, ActionListener, TableCellRenderer 
{
    /**
     * One JButton renders every cell; each call restyles it from the cell's value before
     * returning it. A second JButton serves only the cell being edited.
     */
    private final JButton renderer;
    private final JButton editor;
    private ButtonIF currentButton;

    public ButtonEditor()
    {
    	renderer = new JButton();
    	renderer.setFont(GuiResources.font().normal());
    	renderer.setEnabled(true);
    	renderer.addActionListener(this);
    	editor = new JButton();
    	editor.setFont(GuiResources.font().normal());
    	editor.setEnabled(true);
    	editor.addActionListener(this);
        // Placeholder so getCellEditorValue has a button to read before any cell has been edited.
        currentButton = new GridBag().create(ButtonIF.class);
        currentButton.setText("Update");
    }

    /**
     * Returns the text of the current button
     */
	@Override
	public Object getCellEditorValue() 
	{
    	ComponentFactoryProxy.checkThread();

    	return currentButton.getText();
	}


	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, 
		boolean isSelected,	int row, int column) 
	{
    	ComponentFactoryProxy.checkThread();
    	
    	// The cell value must be a ButtonIF; anything else throws ClassCastException here.
    	ButtonIF button = ButtonIF.class.cast(value);
    	// Remembered so that a click on the editor component is forwarded to the button of the
    	// edited cell.
    	currentButton = button;
    	editor.setText(button.getText());
    	editor.setToolTipText(button.getToolTipText());
    	editor.setBackground(button.getBackground());
    	
		return editor;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
    	ComponentFactoryProxy.checkThread();
    	// The click goes to the cell's own button first, then editing ends so the table returns to
    	// rendering.
    	currentButton.doClick();
		fireEditingStopped();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) 
	{
    	ComponentFactoryProxy.checkThread();

    	// Unlike the editor, rendering leaves currentButton unchanged, so painting other cells
    	// cannot redirect a click.
    	ButtonIF button = ButtonIF.class.cast(value);
    	renderer.setText(button.getText());
    	renderer.setToolTipText(button.getToolTipText());
    	renderer.setBackground(button.getBackground());
    	
		return renderer;
	}
}

package quaneria;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import util.gui.ComponentFactoryProxy;
import util.gui.RenderingTableModel;
import util.gui.TableIF;

public class TableImpl extends ComponentImpl 
	implements TableIF{

	private TableModel model;
	
	private JTable delegate;
	
	private int rowHeight;
	
	private Map<Class<?>, TableCellRenderer> renderers;
	
	private ListSelectionModel selectionModel;
	
	private int[] selected;
	
	private RowSorter<? extends TableModel> sorter;
	
	
	/**
	 * Leaves every field null, so the methods that use the renderers, selection, sorter or JTable
	 * need one of the model constructors.
	 */
	public TableImpl(){

	}
	
	public TableImpl(TableModel model){
		
		ComponentFactoryProxy.checkThread();
		this.model = model;
		renderers =
			new HashMap<Class<?>, TableCellRenderer>();
		selected = new int[0];
		// A JTable creates no row sorter by default, so after this constructor the JTable has no
		// sorter while getRowCount already uses this one.
		sorter =
			new TableRowSorter<TableModel>(model);
		delegate = 
			new JTable(model);
	}
	
	public TableImpl(RenderingTableModel model){

		// Runs the TableModel constructor first, so the renderer map, sorter and JTable exist
		// before the loop and setRowSorter use them.
		this((TableModel)model);
		ComponentFactoryProxy.checkThread();
		
		for (int k = 0; k < model.getColumnCount(); k++){
			
			String name = model.getColumnName(k);
			
			// Each column's renderer is looked up by the column's name and passed to the
			// name-based overload.
			setDefaultRenderer(name, model.renderer(name));
		}
		
		setRowSorter(model.sorter());
		delegate.setRowSorter(model.sorter());
	}
	@Override
	public void validate(){
		
		
	}
	
	@Override
	public void repaint(){
		
		
	}
	
	@Override
	public void setRowHeight(int h){
		
		ComponentFactoryProxy.checkThread();
		rowHeight = h;
	}
	
	@Override
	public int getRowHeight(){
		
		ComponentFactoryProxy.checkThread();
		return rowHeight;
	}
	
	@Override
	public void setAutoResizeMode(int mode){
		
		
	}
	
	@Override
	public Color getGridColor(){
		
		ComponentFactoryProxy.checkThread();
		return Color.gray;
	}
	
	@Override
	public JTableHeader getTableHeader(){
		
		return null;
	}
	
	@Override
	public void setDefaultRenderer(
			Class<?> columnClass, 
			TableCellRenderer renderer){
		
		ComponentFactoryProxy.checkThread();
		renderers.put(columnClass, renderer);
	}
	
	@Override
	public TableCellRenderer getDefaultRenderer(Class<?> columnClass){
		
		ComponentFactoryProxy.checkThread();
		return renderers.get(columnClass);
	}
	
	@Override
	public ListSelectionModel getSelectionModel(){
		
		ComponentFactoryProxy.checkThread();
		return selectionModel;
	}
	
	@Override
	public void setSelectionModel(ListSelectionModel newModel){
		
		ComponentFactoryProxy.checkThread();
		selectionModel = newModel;
	}
	
	@Override
	public TableModel getModel(){
		
		ComponentFactoryProxy.checkThread();
		return model;
	}
	
	@Override
	public void setBorder(Border border){
		
		
	}
	
	@Override
	public void doLayout(){
		
		
	}
	
	@Override
	public final void setDefaultRenderer(String columnName, TableCellRenderer renderer){
		
	}
	
	@Override
	public int[] getSelectedRows(){
		
		ComponentFactoryProxy.checkThread();
		// Returns a copy, so callers cannot change the stored selection.
		return selected.clone();
	}
	
	@Override
	public void setRowSelectionInterval(int index0, int index1){
		
		ComponentFactoryProxy.checkThread();
		// Stores every index from index0 to index1 inclusive, e.g. (2, 4) gives {2, 3, 4}. index0
		// must not exceed index1: (4, 2) gives a length of -1 and throws
		// NegativeArraySizeException, and (3, 2) stores an empty selection.
		selected =
			new int[index1 - index0 + 1];
		int ind = 0;
		for (int k = index0; k <= index1; k++)
			selected[ind++] = k;
	}

	public void configureEnclosingScrollPane(){
		
	}
	
	@Override
	public void setPreferredScrollableViewportSize(Dimension size){
		
	}
	
	@Override
	public int getRowCount(){
		
		ComponentFactoryProxy.checkThread();
		// Counts rows in view order through the held sorter, so a filter on it lowers the count.
		return sorter.getViewRowCount();
	}
	
	@Override
	public boolean print(){
		
		return false;
	}
	
	@Override
	public boolean print(JTable.PrintMode mode){
		
		return false;
	}

	public void setVisibleRowCount(int visibleRowCount){
		
		
	}
	
	@Override
	public void tableChanged(TableModelEvent e){
		
		
	}

	@Override
	public void setModel(TableModel model) {

		ComponentFactoryProxy.checkThread();
		this.model = model;	
		delegate.setModel(model);
		sorter =
			new TableRowSorter<TableModel>(model);
		// The new sorter goes onto the JTable only if the JTable already had one; otherwise the
		// JTable keeps no sorter while getRowCount uses the new one.
		if (delegate.getRowSorter() != null)
			delegate.setRowSorter(sorter);
	}

	@Override
	public void selectAll() {

		
	}
	
	@Override
	public void clearSelection(){
		
		
	}
	
	@Override
	public boolean print(
			JTable.PrintMode mode, 
			MessageFormat header, 
			MessageFormat foot){
		
		return false;
	}
	
	@Override
	public void setDefaultEditor(
			Class<?> columnClass, 
			TableCellEditor editor){
		
		
	}
	
	@Override
	public String toString(){
		
		return "A table";
	}
	
	@Override
	public TableColumnModel getColumnModel(){
		
		return null;
	}
	/**
	 * @return the sorter
	 */
	@Override
	public RowSorter<? extends TableModel> getRowSorter() {
		
		ComponentFactoryProxy.checkThread();
		return sorter;
	}

	/**
	 * @param sorter the sorter to set
	 */
	@Override
	public final void setRowSorter(RowSorter<? extends TableModel> sorter) {
		
		// Because this method is final, the call from the RenderingTableModel constructor always
		// reaches this body. It sets the sorter here and on the JTable together.
		ComponentFactoryProxy.checkThread();
		this.sorter = sorter;
		delegate.setRowSorter(sorter);
	}
	
	@Override
	public void useMouse(MouseEvent evt){
		
		ComponentFactoryProxy.checkThread();
		super.useMouse(evt);
	}
	
	@Override
	public int convertColumnIndexToModel(int viewColumnIndex){
		
		ComponentFactoryProxy.checkThread();
		return delegate.convertColumnIndexToModel(viewColumnIndex);
	}
	
	@Override
	public int convertRowIndexToModel(int viewRowIndex){
		
		ComponentFactoryProxy.checkThread();
		// Converts through the JTable's sorter, not the held one; with no sorter on the JTable the
		// index comes back unchanged.
		return delegate.convertRowIndexToModel(viewRowIndex);
	}
	
	@Override
	public Object getValueAt(int row, int column){
		
		ComponentFactoryProxy.checkThread();
		// row and column are view indices; the JTable maps them to model indices through its row
		// sorter and column model before reading the model.
		return delegate.getValueAt(row, column);
	}

	@Override
	public void removeAll() {
		
		throw new UnsupportedOperationException("Not supported yet.");
	}


	

}

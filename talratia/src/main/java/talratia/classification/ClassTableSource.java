/*
 * Gives serialization access to the class table: its rows as a list, the table component as the
 * dialog parent, and wholesale replacement by a loaded list.
 */
package talratia.classification;

import talratia.classes.ClassDef;

import java.util.List;

import util.gui.TableIF;

public interface ClassTableSource {

	public void replaceClassesBy(ClassList list);
	
	public TableIF classTable();
	
	ClassDef get(int row);
	
	int[] getSelectedRows();
	
	void addAll(List<? extends ClassDef> clist);
	
	void replace(int[] indices, ClassDef cls);
	
	List<ClassDef> asList();
	
}

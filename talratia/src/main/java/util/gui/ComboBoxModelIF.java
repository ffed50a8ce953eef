/*
 * Extends ComboBoxModel with an optional prompt item of type T, plus the renderer and editor that
 * display that model.
 */
package util.gui;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.ListCellRenderer;

public interface ComboBoxModelIF<T> extends ComboBoxModel {

    public void setPrompt(T content);

    public void removePrompt();

    public boolean hasPrompt();

    public T prompt();

    public ListCellRenderer renderer();

    public ComboBoxEditor editor();

    public boolean isPrompt(Object obj);
}

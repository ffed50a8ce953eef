/*
 * Declares the factory through which GUI code builds components by interface type, optionally with
 * a string, Action, component or model, and shows message and confirm dialogs whose content a
 * GridBag initializer sets up. It also carries the threading rules: checkThread,
 * isEventDispatchThread and the invoke methods let callers test for the GUI thread, or move work
 * onto it, through the same object. ComponentFactoryProxy holds the current instance that other
 * code reaches.
 */
package util.gui;

import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Action;
import javax.swing.table.TableModel;

import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.tests.TargetedCommand;

public interface ComponentFactory {

    public DialogIF createUndecorated(DialogModel model);

    public <T extends ComponentIF> T create(Class<T> type);

    public <T extends ComponentIF> T create(Class<T> type, String model);

    public <T extends ComponentIF> T create(Class<T> type, Action action);

    public <T extends ComponentIF> T create(Class<T> type, ComponentIF component);

    public <E> ListIF<E> create(ListModelIF<E> model);

    public DialogIF create(DialogModel model);

    public ComboBoxIF create(ComboBoxModelIF model);

    public TableIF create(TableModel model);

    public TableIF create(RenderingTableModel model);

    public EditorPaneIF create(HtmlCode code);

    /**
     * The dialog methods declare HeadlessException for environments without a display.
     */
    public void showMessageDialog(ComponentIF parent,
            Object message, String title, int messageType,
            TargetedCommand<GridBag> initializer) throws HeadlessException;

    public int showConfirmDialog(ComponentIF parent,
            Object message, String Title, int optionType,
            TargetedCommand<GridBag> initializer) throws HeadlessException;

    public int showConfirmDialog(ComponentIF parent,
            Object message, String Title, int optionType, int messageType,
            TargetedCommand<GridBag> initializer) throws HeadlessException;

    public void checkThread();

    public void invokeAndWait(Runnable runnable) throws InterruptedException,
            InvocationTargetException;

    public void invokeLater(Runnable runnable);

    public boolean isEventDispatchThread();
}

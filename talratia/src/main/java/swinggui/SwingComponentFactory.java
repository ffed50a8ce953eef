/*
 * Supplies Swing implementations of the GUI component interfaces. It maps each interface to a
 * Swing class for the AbstractComponentFactory superclass, and builds model-based lists, combo
 * boxes, tables, editor panes and dialogs directly. JOptionPane dialogs are shown through
 * Background.invokeAndWait, and each confirm dialog's result comes back through an AtomicInteger.
 * The thread methods wrap SwingUtilities: checkThread rejects any thread other than the event
 * dispatch thread, and both invoke methods run the task inline when already on it.
 */
package swinggui;

import java.awt.Component;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import swinggui.button.SwingButton;
import swinggui.button.SwingCheckBox;
import swinggui.button.SwingRadioButton;
import swinggui.dialog.SwingDialog;
import swinggui.list.SwingComboBox;
import swinggui.list.SwingList;
import swinggui.panel.SwingPanel;
import swinggui.panel.SwingScrollPane;
import swinggui.panel.SwingSplitPane;
import swinggui.panel.SwingTabbedPane;
import swinggui.panel.SwingUpdatablePanel;
import swinggui.table.SwingTable;
import swinggui.text.SwingEditorPane;
import swinggui.text.SwingLabel;
import swinggui.text.SwingTextField;

import util.concurrent.Background;
import util.gui.AbstractComponentFactory;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.ComponentFactory;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.EditorPaneIF;
import util.gui.GuiException;
import util.gui.LabelIF;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.PanelIF;
import util.gui.RadioButtonIF;
import util.gui.RenderingTableModel;
import util.gui.ScrollPaneIF;
import util.gui.SplitPaneIF;
import util.gui.TabbedPaneIF;
import util.gui.TableIF;
import util.gui.TextFieldIF;
import util.gui.UpdatablePanelIF;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.tests.TargetedCommand;

public class SwingComponentFactory extends AbstractComponentFactory implements ComponentFactory {
	
	/**
	 * Creates a new object.
	 */
	public SwingComponentFactory() {
		// The interface-to-class map is handed to the superclass; how it is used is defined there.
		super(classes());	
	}
	
	public static Map<Class<? extends ComponentIF>, Class<?>> classes() {
		// A LinkedHashMap keeps the entries in the insertion order below, and a new map is built
		// on every call.
		Map<Class<? extends ComponentIF>, Class<?>> classes = new LinkedHashMap<Class<? extends ComponentIF>, Class<?>>();
		classes.put(ButtonIF.class, 				SwingButton.class);
		classes.put(CheckBoxIF.class, 				SwingCheckBox.class);
		classes.put(RadioButtonIF.class, 			SwingRadioButton.class);
		classes.put(ComboBoxIF.class, 				SwingComboBox.class);
		classes.put(TextFieldIF.class, 				SwingTextField.class);
		classes.put(ListIF.class, 					SwingList.class);
		classes.put(EditorPaneIF.class, 			SwingEditorPane.class);
		classes.put(TabbedPaneIF.class, 			SwingTabbedPane.class);
		classes.put(ScrollPaneIF.class, 			SwingScrollPane.class);
		classes.put(SplitPaneIF.class, 				SwingSplitPane.class);
		classes.put(PanelIF.class, 					SwingPanel.class);
		classes.put(LabelIF.class,					SwingLabel.class);
		classes.put(UpdatablePanelIF.class,			SwingUpdatablePanel.class);
		return classes;
	}

	@Override
	public <E> ListIF<E> create(ListModelIF<E> model) {
		return new SwingList<E>(model);
	}

	@Override
	public ComboBoxIF create(ComboBoxModelIF model) {
		return new SwingComboBox(model);
	}

	@Override
	public TableIF create(TableModel model) {
		return new SwingTable(model);
	}

	@Override
	public TableIF create(RenderingTableModel model) {
		return new SwingTable(model);
	}

	@Override
	public EditorPaneIF create(HtmlCode code) {
		return new SwingEditorPane(code);
	}

	@Override
	public DialogIF create(DialogModel model) {
		return new SwingDialog(model);
	}

	@Override
	public DialogIF createUndecorated(DialogModel model) {
		boolean undecorated = true;
		// Passes true as the undecorated flag of the two-argument SwingDialog constructor.
		return new SwingDialog(model, undecorated);
	}

	/**
	 * @param parentComponent
	 * @param message
	 * @param title
	 * @param messageType
	 * @throws java.awt.HeadlessException
	 */
	@Override
	public void showMessageDialog(final ComponentIF parentComponent, final Object message, final String title, final int messageType, TargetedCommand<GridBag> command) throws HeadlessException {
		// The modal dialog runs inside the waited task, so the caller blocks until the user closes
		// it.
		Background.invokeAndWait(new Runnable(){
			@Override
			public void run() {
				// Component.class.cast throws ClassCastException when parentComponent is not an
				// AWT Component; a null parent casts to null and JOptionPane then uses its default
				// frame.
				JOptionPane.showMessageDialog(Component.class.cast(parentComponent), message, title, messageType);
			}
		});
	}

	@Override
	public int showConfirmDialog(final ComponentIF parentComponent, final Object message, final String title, final int optionType, final TargetedCommand<GridBag> command) throws HeadlessException {
		// Carries the chosen option out of the task; it is read only after invokeAndWait returns,
		// so it holds the dialog result, e.g. JOptionPane.YES_OPTION (0).
		final AtomicInteger ret = new AtomicInteger();
		Background.invokeAndWait(new Runnable(){
			@Override
			public void run() {
				ret.set(JOptionPane.showConfirmDialog(Component.class.cast(parentComponent), message, title, optionType));
			}
		});
		return ret.get();
	}

	@Override
	public int showConfirmDialog(final ComponentIF parentComponent, final Object message, final String title, final int optionType, final int messageType, TargetedCommand<GridBag> command)
			throws HeadlessException {
		// Same hand-off as the other overload, but messageType is also passed to JOptionPane so it
		// can choose the dialog's icon.
		final AtomicInteger ret = new AtomicInteger();
		Background.invokeAndWait(new Runnable(){

			@Override
			public void run() {
				ret.set(JOptionPane.showConfirmDialog(Component.class.cast(parentComponent), message, title, optionType, messageType));
			}
		});
		return ret.get();
	}
	
	@Override
	public void checkThread() {
		// Throws GuiException on any thread other than the event dispatch thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new GuiException("Not correct thread");
		}		
	}

	@Override
	public void invokeLater(Runnable task) {
		// On the event dispatch thread the task runs at once instead of being queued, so it
		// finishes before the caller's next statement.
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	@Override
	public void invokeAndWait(Runnable task) throws InterruptedException,
			InvocationTargetException {

		// SwingUtilities.invokeAndWait throws an Error when called from the event dispatch thread,
		// so the task runs inline there instead.
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			// Exceptions thrown by the task come back wrapped in InvocationTargetException, and an
			// interrupt while waiting throws InterruptedException.
			SwingUtilities.invokeAndWait(task);
		}
	}

	@Override
	public boolean isEventDispatchThread() {
		return SwingUtilities.isEventDispatchThread();
	}
}

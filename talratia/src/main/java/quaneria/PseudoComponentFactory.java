package quaneria;

import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.table.TableModel;

import util.concurrent.Submitter;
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
import util.patterns.DynamicProxyFactory;
import util.tests.TargetedCommand;

public class PseudoComponentFactory extends AbstractComponentFactory 
		implements ComponentFactory {

	/**
	 * There is one dispatcher per factory, so every proxy this factory makes shares the same
	 * worker thread, and isEventDispatchThread compares the caller against that thread.
	 */
	private final Submitter submitter = new PseudoDispatcher();
	
	public PseudoComponentFactory(){

		super(classes());
	}
	
	/**
	 * Builds a new LinkedHashMap on each call and keeps insertion order; its 13 entries pair each
	 * component interface with its pseudo implementation.
	 */
	public static Map<Class<? extends ComponentIF>, Class<?>> classes(){
		
		Map<Class<? extends ComponentIF>, Class<?>> classes = new LinkedHashMap<Class<? extends ComponentIF>, Class<?>>();
		classes.put(
			ButtonIF.class, 
			ButtonImpl.class);
		
		classes.put(
			CheckBoxIF.class, 
			CheckBoxImpl.class);
		
		classes.put(
			RadioButtonIF.class, 
			RadioButtonImpl.class);
		
		classes.put(
			ComboBoxIF.class, 
			ComboBoxImpl.class);
		
		classes.put(
			TextFieldIF.class, 
			TextFieldImpl.class);
		
		classes.put(
			ListIF.class, 
			ListImpl.class);
			
		classes.put(
			EditorPaneIF.class, 
			EditorPaneImpl.class);
		
		classes.put(
			TabbedPaneIF.class, 
			TabbedPaneImpl.class);
			
		classes.put(
			ScrollPaneIF.class, 
			ScrollPaneImpl.class);
		
		classes.put(
			SplitPaneIF.class, 
			SplitPaneImpl.class);
		
		classes.put(
			PanelIF.class, 
			PanelImpl.class);
		
		classes.put(
			UpdatablePanelIF.class, 
			UpdatablePanelImpl.class);
		
		classes.put(
			LabelIF.class, 
			LabelImpl.class);
		
		return classes;
	}
	
	/**
	 * The proxy implements only the requested interface type, and its DelegatingHandler is given
	 * both the built component and the shared submitter.
	 */
	private <T extends ComponentIF> T proxy(Class<T> type, T component){
		
		 T proxy =
		   (T)new DynamicProxyFactory<T>(type).proxy(
		   new DelegatingHandler<ComponentIF>(
					component, submitter));
		 
		return proxy;
	}
	
	@Override
	public<T extends ComponentIF> T create(
			Class<T> type, 
			String model){
		
		T component = super.create(type, model);
		
		return proxy(type, component);
	}
	
	@Override
	public <T extends ComponentIF> T create(
			Class<T> type, 
			Action action){

		T component = super.create(type, action);
		
		return proxy(type, component);
	}
	
	@Override
	public <T extends ComponentIF> T create(
			Class<T> type){
		
		// Passes for every type except UpdatablePanelIF; for that type it passes only while
		// classes() still maps it, which the table above does.
		assert !(type.equals(UpdatablePanelIF.class)) || classes().containsKey(type);
		
		T component = super.create(type);
		return proxy(type, component);
	}
	
	/**
	 * Unlike the type-based overloads, the model-based ones return the implementation itself
	 * rather than a proxy.
	 */
	@Override
	public DialogIF create(DialogModel model) {

		return new DialogImpl(model);
	}

	@Override
	public <E> ListIF<E> create(ListModelIF<E> model) {

		return new ListImpl<E>(model);
	}

	@Override
	public ComboBoxIF create(ComboBoxModelIF model) {

		return new ComboBoxImpl(model);
		
	}

	@Override
	public TableIF create(TableModel model) {

		return new TableImpl(model);
	}
	
	@Override
	public TableIF create(RenderingTableModel model) {

		return new TableImpl(model);
	}
	
	@Override
	public EditorPaneIF create(HtmlCode code) {

		return new EditorPaneImpl(code);
	}

	@Override
	public void showMessageDialog(
			ComponentIF parentComponent, 
			Object message, 
			String title, 
			int messageType, 
			TargetedCommand<GridBag> command) 
		throws HeadlessException {
		
		// Parent, message, title and message type are not used; only the command reaches the
		// dialog, and it is added before show.
		MessageDialog dialog = new MessageDialog();
		dialog.add(command);
		dialog.show();
	}

	@Override
	public int showConfirmDialog(
			ComponentIF parentComponent, 
			Object message, 
			String title, 
			int optionType, 
			TargetedCommand<GridBag> command) throws HeadlessException {
		
		// Besides the command, optionType is the only argument that reaches the dialog; the answer
		// is read from the dialog after show.
		ConfirmDialog dialog =
			new ConfirmDialog(optionType);
		dialog.add(command);
		dialog.show();
		return dialog.returnValue();
	}
	
	@Override
	public int showConfirmDialog(
			ComponentIF parentComponent,
			Object message,
			String title,
			int optionType,
			int messageType,
			TargetedCommand<GridBag> command) throws HeadlessException {

		ConfirmDialog dialog =
			new ConfirmDialog(optionType);
		dialog.add(command);
		dialog.show();
		return dialog.returnValue();
	}
	
	@Override
	public void checkThread() {

		// Passes on the dispatcher's worker thread or on any TestThread; every other thread gets a
		// GuiException.
		if (!submitter.isSubmitterThread() && !TestThread.class.isInstance(Thread.currentThread()))
			throw new GuiException("Incorrect thread");
	}

	@Override
	public void invokeAndWait(Runnable task) throws InterruptedException,
			InvocationTargetException {

		// Runs the task inline on the worker thread, because waiting there for a queued task would
		// block the only thread that could run it.
		if (isEventDispatchThread())
			task.run();
		else {
			try{
				// Blocks until the task finishes; both interruption and a failure inside the task
				// are rethrown as an unchecked GuiException.
				submitter.submit(task).get();
			}catch(InterruptedException ex){
				throw new GuiException("Task interrupted", ex);
			}catch(ExecutionException ex){
				throw new GuiException("Task interrupted", ex);
			}
		}
	}

	@Override
	public void invokeLater(Runnable task) {

		// Runs the task at once when already on the worker thread; otherwise it queues the task
		// and returns without waiting, dropping the Future.
		if (isEventDispatchThread())
			task.run();
		else
			submitter.submit(task);
	}

	@Override
	public boolean isEventDispatchThread() {

		return submitter.isSubmitterThread();
	}
	
	@Override
	public DialogIF createUndecorated(DialogModel model) {

		return new DialogImpl(model);
	}

}

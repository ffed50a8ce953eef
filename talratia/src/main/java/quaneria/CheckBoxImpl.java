/*
 * Adds a selected flag to the in-memory button; every setSelected call, even one that keeps the
 * same value, sends an ActionEvent with command "setSelected" to the button's listeners.
 */
package quaneria;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;

import util.gui.CheckBoxIF;
import util.gui.ComponentFactoryProxy;

public class CheckBoxImpl extends ButtonImpl implements CheckBoxIF {
	private final AtomicBoolean selected = new AtomicBoolean(false);

	public CheckBoxImpl(String text) {
		super(text);
	}

	public CheckBoxImpl(Action action) {
		// ButtonImpl registers the action as a listener and keeps it for getAction.
		super(action);
	}

	@Override
	public boolean isSelected() {
		// Both accessors call ComponentFactoryProxy.checkThread before touching the flag.
		ComponentFactoryProxy.checkThread();
		return selected.get();
	}

	@Override
	public void setSelected(boolean selected) {
		ComponentFactoryProxy.checkThread();
		this.selected.set(selected);
		ActionEvent evt = new ActionEvent(this, 0, "setSelected");
		notifyListeners(evt);
	}
}

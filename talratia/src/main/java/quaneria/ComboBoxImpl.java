/*
 * Holds a combo box's items and current selection without a visible widget, backed either by a
 * supplied ComboBoxModelIF or, when that is null, by a local list. Selecting an item validates it,
 * marks the component and each item listener busy, sends DESELECTED for the previous item, records
 * the new one (also in the model) and then sends SELECTED, idling each listener after it is told.
 * selectByName and setSelectedIndex resolve an element and then go through that same path.
 */
package quaneria;

import talratia.exception.ErrorLogger;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ComboBoxModel;

import util.concurrent.GuardedBy;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.UserInvokes;
import util.name.MutablyNamed;

public class ComboBoxImpl extends ComponentImpl implements ComboBoxIF {
	/**
	 * May be null; every lookup then falls back to list.
	 */
	private final transient ComboBoxModelIF model;

	@GuardedBy("this")
	private final List<Object> list;

	/**
	 * Copy-on-write so listeners can be added or removed while a notification loop is iterating.
	 */
	private final CopyOnWriteArrayList<ItemListener> listeners;

	private final AtomicReference<Object> current;

	public ComboBoxImpl(ComboBoxModelIF model) {
		this.model = model;
		list = new ArrayList<Object>();
		listeners = new CopyOnWriteArrayList<ItemListener>();
		current = new AtomicReference<Object>(null);
	}

	@Override
	public synchronized void addItem(Object item) {
		list.add(item);
	}

	@Override
	public void addItemListener(ItemListener listener) {
		// Null listeners are rejected here rather than stored, since each stored one is later
		// called directly.
		if (listener == null)
			throw new IllegalArgumentException("null");
		if (listener != null)
			listeners.add(listener);
	}

	@Override
	@UserInvokes
	public void setSelectedItem(Object obj) {
		boolean contained = objectContained(obj);
		if (!contained)
			throw new IllegalArgumentException("Object not contained");

		// setBusy plus one busy entry per listener; busy clears when the last of those entries is
		// removed, by idle in the SELECTED loop below or by removeItemListener.
		setBusy();
		for (ItemListener listener : listeners)
			busy(listener);

		// Listeners get DESELECTED for the old item once the new one has been validated.
		notifyItemListeners();

		current.set(obj);
		// Containment is checked through the model, or through the local list when there is no
		// model.
		if (model != null)
			model.setSelectedItem(obj);
		for (ItemListener listener : listeners) {
			// The event carries current.get(), which is obj unless another thread has selected
			// something in between.
			listener.itemStateChanged(new ItemEvent(this, 0, current.get(), ItemEvent.SELECTED));
			idle(listener);
		}
	}

	@Override
	@UserInvokes
	public final void selectByName(String name) {
		boolean found = false;
		// The first element whose text or short name matches wins; if none match, a log entry is
		// written and nothing is thrown.
		// Without a model the names are looked for in the local list.
		for (int k = 0; k < (model != null ? model.getSize() : list.size()); k++) {
			Object elem = model != null ? model.getElementAt(k) : list.get(k);
			// For example an element whose toString is "Red" is accepted for name "Red"; a
			// MutablyNamed element is also accepted when its short name matches.
			boolean accepted = elem != null && elem.toString().equals(name);
			if (elem instanceof MutablyNamed)
				accepted |= MutablyNamed.class.cast(elem).name().toShortString().equals(name);
			if (accepted) {
				setSelectedItem(elem);
				found = true;
				break;
			}
		}
		if (!found)
			ErrorLogger.log("Name " + name + " not found");
	}

	@Override
	public Object getSelectedItem() {
		return current.get();
	}

	@Override
	public synchronized void removeAllItems() {
		list.clear();
	}

	@Override
	@UserInvokes
	public void setSelectedIndex(int index) {
		// An index outside the model or list is passed straight to getElementAt or list.get, which
		// decide what happens.
		if (model != null) {
			Object selected = model.getElementAt(index);
			setSelectedItem(selected);
		}
		else {
			// The monitor is reentrant, so the synchronized containment check inside
			// setSelectedItem does not block here.
			synchronized (this) {
				setSelectedItem(list.get(index));
			}
		}
	}

	@Override
	public void removeItemListener(ItemListener l) {
		listeners.remove(l);
		// Removing a listener also drops its busy entry, which clears busy if it was the last one
		// pending.
		idle(l);
	}

	@Override
	public Object[] getSelectedObjects() {
		// Always one element; it is null when nothing has been selected yet.
		return new Object[] { current.get() };
	}

	@Override
	public void setEditable(boolean edit) {
	}

	@Override
	public ComboBoxModel getModel() {
		return model;
	}

	@Override
	public String toString() {
		return "A combobox";
	}

	// **************************************************
	// Private
	// **************************************************

	private void notifyItemListeners() {
		Object current_ = current.get();
		if (current_ != null) {
			for (ItemListener listener : listeners)
				listener.itemStateChanged(new ItemEvent(this, 0, current_, ItemEvent.DESELECTED));
		}
	}

	private boolean objectContained(Object obj) {
		// Null is never contained. With a model, containment calls obj.equals on each element, so
		// it is obj's equals that decides.
		boolean contained = false;
		if (obj != null) {
			if (model == null) {
				synchronized (this) {
					contained = list.contains(obj);
				}
			}
			else
			for (int k = 0; k < model.getSize(); k++) {
				if (obj.equals(model.getElementAt(k)))
					contained = true;
			}
		}
		return contained;
	}
}

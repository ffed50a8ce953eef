/*
 * Keeps a button's text, action command, icon and enabled flag in memory and turns doClick into an
 * ActionEvent sent to its listeners instead of drawing anything. When built from an Action, the
 * button copies the action's name, short description and enabled state, keeps them in step through
 * propertyChange, and registers the action as one of its own listeners. doClick raises the busy
 * state, and a listener calling idle, or the disabled path, clears it.
 */
package quaneria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;

import util.concurrent.GuardedBy;
import util.gui.ButtonIF;
import util.gui.UserInvokes;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;

public class ButtonImpl extends ComponentImpl implements ButtonIF, PropertyChangeListener {
	@GuardedBy("this")
	private String text;

	@GuardedBy("this")
	private String actionCommand;

	private final ActionListener listeners;

	@GuardedBy("this")
	private Icon icon;

	private final ButtonModel model;

	private final Action action;

	public static final String ENABLED = "enabled";

	public ButtonImpl(String text, Action action) {
		// The proxy is both the ActionListener that clicks are dispatched to and, through the
		// casts below, the ListenerContainer holding registrations; if it did not implement
		// ListenerContainer those casts would throw ClassCastException.
		this.listeners = new ListenerSet<ActionListener>(this).proxy(ActionListener.class);
		setText(text);
		model = new DefaultButtonModel();
		this.action = action;
	}

	public ButtonImpl() {
		this("");
		// Unlike the text-only constructor, this one also sets the name, to the empty string
		// rather than leaving it null.
		setName("");
	}

	public ButtonImpl(String text) {
		this.listeners = new ListenerSet<ActionListener>(this).proxy(ActionListener.class);
		setText(text);
		model = new DefaultButtonModel();
		action = null;
	}

	public ButtonImpl(Action action) {
		// The two-argument constructor only stores the action; the hook-up to its properties and
		// clicks happens in the lines after it. A non-String Action.NAME makes the cast throw
		// ClassCastException.
		this(String.class.cast(action.getValue(Action.NAME)), action);
		setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
		action.addPropertyChangeListener(this);
		setEnabled(action.isEnabled());
		addActionListener(action);
	}

	@Override
	public ActionListener[] getActionListeners() {
		return ((ListenerContainer<ActionListener>) listeners).listeners().toArray(new ActionListener[0]);
	}

	@Override
	public final void addActionListener(ActionListener listener) {
		((ListenerContainer<ActionListener>) listeners).add(listener);
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		((ListenerContainer<ActionListener>) listeners).remove(listener);
	}

	@UserInvokes
	@Override
	public void doClick() {
		// busy is raised before the enabled check, so on the disabled path signalCompletion must
		// clear it again before throwing, or it would stay set with no listener left to call idle.
		setBusy();
		if (!isEnabled()) {
			signalCompletion();
			throw new ProxyException(getText() + " not enabled");
		}
		// On success busy stays set until a listener calls idle on this button, as the
		// ConfirmDialog actions do.
		listeners.actionPerformed(new ActionEvent(this, 0, "click"));
	}

	@Override
	@UserInvokes
	public final synchronized void setText(String text) {
		this.text = text;
	}

	@Override
	public synchronized String getText() {
		return text;
	}

	@Override
	public synchronized void setIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public synchronized Icon getIcon() {
		return icon;
	}

	@Override
	public void setMnemonic(int key) {
	}

	public void notifyListeners(ActionEvent evt) {
		listeners.actionPerformed(evt);
	}

	@Override
	public void setBorderPainted(boolean paint) {
	}

	@Override
	public String toString() {
		return "Button " + getText();
	}

	@Override
	public synchronized void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	@Override
	public synchronized String getActionCommand() {
		return actionCommand;
	}

	@Override
	public ButtonModel getModel() {
		return model;
	}

	@Override
	public Action getAction() {
		return action;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		// Only the name, short description and "enabled" properties are mirrored; any other
		// property change is ignored.
		if (property.equals(Action.NAME))
			setText((String) evt.getNewValue());
		else if (property.equals(Action.SHORT_DESCRIPTION))
			setToolTipText((String) evt.getNewValue());
		else if (property.equals(ENABLED))
			setEnabled((Boolean) evt.getNewValue());
	}
}

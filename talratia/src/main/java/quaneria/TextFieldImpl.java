/*
 * Emulates a text field in memory on the event dispatch thread: it stores text, editable flag and
 * font in fields and notifies caret listeners on setText. Each public method with a body first
 * calls ComponentFactoryProxy.checkThread. Caret listeners live in a ListenerSet proxy, which
 * listenerContainer casts back to a ListenerContainer for iteration. setEphemeral empties that
 * container, sets grey text and registers an EphemeralListener given the earlier listeners.
 */
package quaneria;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.List;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import util.concurrent.ThreadConfined;
import util.gui.ComponentFactoryProxy;
import util.gui.EphemeralListener;
import util.gui.TextFieldIF;
import util.gui.UserInvokes;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;

/**
 * Caution: not fully correct emulator!
 */
@ThreadConfined("EDT")
public class TextFieldImpl extends ComponentImpl implements TextFieldIF {
	private String text;
	private boolean editable;
	private Font font;
	/**
	 * Proxy built from a ListenerSet; listenerContainer casts it back to reach the registered
	 * listeners.
	 */
	private CaretListener caretListeners;

	public TextFieldImpl() {
		ComponentFactoryProxy.checkThread();
		editable = true;
		font = null;
		caretListeners = new ListenerSet<CaretListener>(this).proxy(CaretListener.class);
	}

	public TextFieldImpl(String text) {
		// Runs the no-argument constructor first so the listener set exists before setText
		// notifies listeners.
		this();
		ComponentFactoryProxy.checkThread();
		setText(text);
	}

	@Override
	@UserInvokes
	public final void setText(String text) {
		ComponentFactoryProxy.checkThread();
		if (listenerContainer().listeners().size() > 0) {
			setBusy();
		}
		this.text = text;

		// Each listener gets a fresh event whose dot and mark read the current text length, e.g. 5
		// for "hello".
		for (CaretListener listener : listenerContainer().listeners()) {
			busy(listener);
			listener.caretUpdate(new MyCaretEvent(this));
		}
	}

	@Override
	public String getText() {
		ComponentFactoryProxy.checkThread();
		return text;
	}

	@Override
	public void setFont(Font font) {
		ComponentFactoryProxy.checkThread();
		if (font == null) {
			throw new ProxyException("null");
		}
		this.font = font;
	}

	@Override
	public Font getFont() {
		ComponentFactoryProxy.checkThread();
		return font;
	}

	@Override
	public void setEditable(boolean edit) {
		ComponentFactoryProxy.checkThread();
		editable = edit;
	}

	@Override
	public boolean isEditable() {
		ComponentFactoryProxy.checkThread();
		return editable;
	}

	@Override
	public String toString() {
		ComponentFactoryProxy.checkThread();
		return "Text field: " + getText();
	}

	public void addActionListener(ActionListener listener) {
	}

	private ListenerContainer<CaretListener> listenerContainer() {
		ComponentFactoryProxy.checkThread();
		return (ListenerContainer<CaretListener>) caretListeners;
	}

	@Override
	public void addCaretListener(CaretListener listener) {
		ComponentFactoryProxy.checkThread();
		listenerContainer().add(listener);
	}

	@Override
	public void removeCaretListener(CaretListener listener) {
		ComponentFactoryProxy.checkThread();
		listenerContainer().remove(listener);
		idle(listener);
	}

	@Override
	public void setEphemeral(String text) {
		ComponentFactoryProxy.checkThread();
		// The list is read before clearing, so setText below fires no caret events and the
		// EphemeralListener receives the earlier listeners.
		List<CaretListener> list = listenerContainer().listeners();
		listenerContainer().clear();
		setText(text);
		setForeground(Color.gray);
		addCaretListener(new EphemeralListener(this, list));
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
	}

	@Override
	public void cut() {
		ComponentFactoryProxy.checkThread();
		setForeground(Color.black);
	}

	@Override
	public void setCaretPosition(int position) {
		ComponentFactoryProxy.checkThread();
		// Accepts 0 through text.length() inclusive, e.g. 0 to 5 for "hello"; the position itself
		// is not stored.
		if (position < 0 || position > text.length()) {
			throw new IllegalArgumentException("position " + position);
		}
	}

	/**
	 * Reports both mark and dot as the source's text length, read at call time, so the caret sits
	 * at the end.
	 */
	private static class MyCaretEvent extends CaretEvent implements Serializable {
		private final TextFieldIF source;

		public MyCaretEvent(Object source) {
			super(source);
			this.source = (TextFieldIF) source;
		}

		@Override
		public Object getSource() {
			return source;
		}

		@Override
		public int getMark() {
			return source.getText().length();
		}

		@Override
		public int getDot() {
			return getMark();
		}
	}

}

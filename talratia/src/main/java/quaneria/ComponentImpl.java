/*
 * Holds the common state of a component without a real widget: enabled flag, tooltip, name, font,
 * colours, sizes, layout and mouse listeners, while the painting, focus, border and
 * component-listener calls do nothing. It also tracks whether the component is busy, so a caller
 * can block in waitIdle until work started by an input has finished. busy is raised by setBusy or
 * busy(object); idle(object) removes the object from the pending set and, once that set is empty,
 * signalCompletion clears the flag and wakes every waiter through a lock condition.
 */
package quaneria;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.Border;

import util.concurrent.GuardedBy;
import util.gui.ComponentIF;
import util.gui.GuiException;

public class ComponentImpl implements ComponentIF, Externalizable {

	private final AtomicBoolean enabled = new AtomicBoolean(true);

	@GuardedBy("this")
	private String tooltip;

	@GuardedBy("this")
	private String name;

	/**
	 * Unlike the fields above, font, colours, visibility, sizes and layout are read and written
	 * without synchronisation.
	 */
	private Font font;

	private Color foreground;

	private Color background;

	private boolean visible = true;

	/**
	 * All sizes start at 0 by 0.
	 */
	private Dimension preferred = new Dimension(0, 0);

	private Dimension maximum = new Dimension(0, 0);

	private Dimension minimum = new Dimension(0, 0);

	private Dimension size = new Dimension(0, 0);

	private LayoutManager layout;

	/**
	 * Objects that called busy and have not yet called idle; a LinkedHashSet stores a duplicate
	 * once, so one idle call removes an object however often it was marked busy.
	 */
	private final Set<Object> tasks;

	private final List<MouseListener> mouseListeners;

	private final Condition condition;

	private final Lock lock;

	/**
	 * Volatile so isBusy and the loop in waitIdle see a change made by another thread.
	 */
	private volatile boolean busy = false;

	public ComponentImpl() {
		this.tasks = new LinkedHashSet<Object>();
		lock = new ReentrantLock();
		condition = lock.newCondition();
		mouseListeners = new ArrayList<MouseListener>();
	}

	@Override
	public void setEnabled(boolean enable) {
		enabled.set(enable);
	}

	@Override
	public boolean isEnabled() {
		return enabled.get();
	}

	@Override
	public synchronized void setToolTipText(String text) {
		this.tooltip = text;
	}

	@Override
	public synchronized String getToolTipText() {
		return tooltip;
	}

	@Override
	public synchronized void setName(String name) {
		// Null is refused with ProxyException, so once a name is set it is never null again.
		if (name == null)
			throw new ProxyException("null");
		this.name = name;
	}

	@Override
	public synchronized String getName() {
		return name;
	}

	@Override
	public void setFont(Font font) {
		this.font = font;
	}

	@Override
	public void setPreferredSize(Dimension preferredSize) {
		// Copies the argument, then makes the current size match it, so changing the preferred
		// size also changes getSize.
		this.preferred = new Dimension(preferredSize);
		setSize(preferred);
	}

	@Override
	public void setSize(Dimension newSize) {
		size = new Dimension(newSize);
	}

	@Override
	public void setForeground(Color fg) {
		foreground = fg;
	}

	@Override
	public Color getForeground() {
		return foreground;
	}

	@Override
	public void setBackground(Color fg) {
		background = fg;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public Dimension getPreferredSize() {
		return preferred;
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setLayout(LayoutManager mgr) {
		this.layout = mgr;
	}

	@Override
	public LayoutManager getLayout() {
		return layout;
	}

	@Override
	public void setMaximumSize(Dimension maxSize) {
		// Unlike preferred and current size, maximum and minimum keep the passed Dimension without
		// copying it.
		this.maximum = maxSize;
	}

	@Override
	public Dimension getMaximumSize() {
		return maximum;
	}

	@Override
	public Dimension getSize() {
		return size;
	}

	public JComponent component() {
		return null;
	}

	@Override
	public void setMinimumSize(Dimension size) {
		minimum = size;
	}

	@Override
	public Dimension getMinimumSize() {
		return minimum;
	}

	@Override
	public boolean isShowing() {
		// Showing simply means the visibility flag is set.
		return isVisible();
	}

	@Override
	public void setBorder(Border border) {
	}

	@Override
	public void revalidate() {
	}

	@Override
	public void setOpaque(boolean isOpaque) {
	}

	@Override
	public boolean requestFocusInWindow() {
		return true;
	}

	@Override
	public void print(Graphics graphics) {
	}

	@Override
	public void paint(Graphics graphics) {
	}

	@Override
	public void addFocusListener(FocusListener listener) {
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
	}

	@Override
	public void addComponentListener(ComponentListener listener) {
	}

	@Override
	public void removeComponentListener(ComponentListener listener) {
	}

	@Override
	public String toString() {
		return "A component";
	}

	/**
	 * Nothing is written or read, so a deserialised component holds only what the no-arg
	 * constructor sets up.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}

	@Override
	public void removeMouseListener(MouseListener listener) {
		mouseListeners.remove(listener);
	}

	@Override
	public void busy(Object object) {
		// busy is raised before the object is recorded.
		busy = true;
		tasks.add(object);
	}

	@Override
	public void idle(Object object) {
		tasks.remove(object);
		// Removing an object that was never marked busy still reaches this check, so idle on an
		// empty set clears busy; this is how busy raised by setBusy alone gets cleared.
		if (tasks.isEmpty())
			signalCompletion();
	}

	protected void signalCompletion() {
		try {
			// busy is cleared before the lock is taken; a waiter that saw busy true either still
			// holds the lock, so this lock call waits until it reaches await, or is already
			// waiting, so the signal cannot be missed.
			busy = false;
			lock.lock();
			condition.signalAll();
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public void waitIdle() {
		try {
			lock.lock();
			// Checked under the lock and again by the loop below, so a spurious wake-up simply
			// waits again.
			if (busy) {
				// A repeating one-second Swing timer with a no-op listener runs while waiting and
				// is stopped once busy clears.
				Timer timer = new Timer(1000, new IdleListener());
				timer.setRepeats(true);
				timer.start();
				while (busy) {
					try {
						condition.await();
					}
					catch (InterruptedException ex) {
						// An interrupt ends the wait with GuiException.
						throw new GuiException("Idle wait interrupted");
					}
				}
				timer.stop();
			}
		}
		finally {
			lock.unlock();
		}
	}

	// Timer callback while waiting for idle; does nothing
	private class IdleListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	protected void setBusy() {
		this.busy = true;
	}

	@Override
	public void useMouse(MouseEvent evt) {
		// Each listener gets the callback matching the event ID; other IDs, such as moves or
		// drags, reach no listener.
		for (MouseListener listener : mouseListeners) {
			int id = evt.getID();
			if (id == MouseEvent.MOUSE_ENTERED)
				listener.mouseEntered(evt);
			else if (id == MouseEvent.MOUSE_EXITED)
				listener.mouseExited(evt);
			else if (id == MouseEvent.MOUSE_CLICKED)
				listener.mouseClicked(evt);
			else if (id == MouseEvent.MOUSE_PRESSED)
				listener.mousePressed(evt);
			else if (id == MouseEvent.MOUSE_RELEASED)
				listener.mouseReleased(evt);
		}
	}
}

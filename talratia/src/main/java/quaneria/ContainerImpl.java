/*
 * Keeps child components in an in-memory list without laying anything out; visibility changes are
 * passed down to every child.
 */
package quaneria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.concurrent.ThreadConfined;
import util.gui.ComponentIF;
import util.gui.ContainerIF;

public class ContainerImpl extends ComponentImpl implements ContainerIF {
	/**
	 * Not synchronised; the annotation marks the list as confined to the event dispatch thread.
	 */
	private @ThreadConfined("EDT")
	final List<ComponentIF> list;

	public ContainerImpl() {
		list = new ArrayList<ComponentIF>();
	}

	@Override
	public ComponentIF add(ComponentIF comp) {
		list.add(comp);
		return comp;
	}

	/**
	 * Constraints are ignored; the component is simply appended.
	 */
	public void add(ComponentIF comp, Object constraints) {
		add(comp);
	}

	@Override
	public void remove(ComponentIF comp) {
		list.remove(comp);
	}

	@Override
	public boolean contains(ComponentIF comp) {
		boolean found = false;
		for (int k = 0; k < list.size(); k++) {
			if (list.get(k).equals(comp))
				found = true;
		}
		return found;
	}

	@Override
	public List<ComponentIF> getGuiComponents() {
		// A read-only view of the live list, so later adds and removes show through it.
		return Collections.unmodifiableList(list);
	}

	@Override
	public void validate() {
	}

	@Override
	public void removeAll() {
		list.clear();
	}

	@Override
	public void setVisible(boolean visible) {
		// Each child's own setVisible runs, so nested containers pass the change further down.
		super.setVisible(visible);
		for (ComponentIF component : getGuiComponents())
			component.setVisible(visible);
	}

	@Override
	public void repaint() {
	}

	@Override
	public String toString() {
		return "A container";
	}

	@Override
	public Component add(Component comp) {
		return comp;
	}

	@Override
	public void remove(Component comp) {
	}
}

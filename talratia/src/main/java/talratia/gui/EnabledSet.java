/*
 * Holds a list of Enabled objects and switches them all on or off together.
 */
package talratia.gui;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group of objects whose enabling can be changed.
  */
public class EnabledSet implements Serializable
{
	/**
	 * The list is copy-on-write, so setEnabled iterates a snapshot, and a component added
	 * meanwhile is skipped until the next call.
	 */
	private final CopyOnWriteArrayList<Enabled> components = new CopyOnWriteArrayList<>();
	public static final long serialVersionUID=190308L;

	public EnabledSet(){}

	/**
	 * Null entries are skipped here; add() does no such check.
	 */
	public EnabledSet(Enabled ...components)
	{
		this();
		for(Enabled component:components)
			if(component!=null)
				this.components.add(component);
	}

	public void enable()
	{
		setEnabled(true);
	}

	public void disable()
	{
		setEnabled(false);
	}

	private void setEnabled(boolean enable)
	{
		for(Enabled component:components)
			component.setEnabled(enable);
	}

	public void add(Enabled component)
	{
		components.add(component);
	}
}

/*
 * Keeps a boolean value and shows it as a single check box, built lazily in a grid. When the user
 * toggles the box, the new state is stored and a paired undoable command runs: it is executed on
 * select and undone on deselect. The value lives in an atomic flag, so it can be read without the
 * grid. Every method that touches the box builds the grid first.
 */
package components.buttons;

import components.edit.Editor;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import util.command.EmptyUndoableCommand;
import util.command.UndoableCommand;
import util.concurrent.GuardedBy;
import util.concurrent.ThreadSafe;
import util.concurrent.ToInvokeAtOnce;
import util.gui.CheckBoxIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

/**
 * Boolean with gui. 
 * 
 */
@ThreadSafe
public class EditableBoolean implements Gui, Editor<Boolean>
{
	private final String text;
	private final String tooltipText;
	/**
	 * Created at most once, inside the synchronized gui(), so reads and writes of this field
	 * happen under the object's lock.
	 */
	private @GuardedBy("this") GridBag grid;

	/**
	 * Executed whenever the box becomes selected and undone whenever it is cleared; the short
	 * constructor passes an empty command, so toggling then only changes the value.
	 */
	private final UndoableCommand command; 
	
	private final AtomicBoolean value;
	/**
	 * Set once from the constructor's init argument and not changed by any method shown here.
	 */
	private final AtomicBoolean defaultValue;
	
	/**
	 * Create without command.
	 * 
	 * @param name Text of the check box
	 * @param init Initial value
	 * @param tooltipText 
	 */

	public EditableBoolean(String name, boolean init, String tooltipText)
	{
		this(name, init, tooltipText, new EmptyUndoableCommand());
	}
	
	/**
	 * Create with command that is executed when 
	 * chosen.
	 * 
	 * @param name Text of the check box
	 * @param init Initial value
	 * @param tooltipText
	 * @param command 
	 */
	public EditableBoolean(String name, boolean init, String tooltipText, UndoableCommand command)
	{
		this.text = name;
		this.tooltipText = tooltipText;
		this.command = command;
		this.value = new AtomicBoolean(init);
		this.defaultValue = new AtomicBoolean(init);
		// Runs the command at construction when starting selected, so its effect matches the
		// initial state; starting unselected runs nothing.
		if(init)
		{
			command.execute();
		}
	}
	
	synchronized public GridBag gui()
	{
		if (grid == null)
		{
			// Built only on the first call; later calls return the same grid, so the box and its
			// single listener are never duplicated.
			grid = new GridFactory(new GridBuilder()
			{
				public void build(GridBag grid)
				{
					CheckBoxIF box = grid.create(CheckBoxIF.class, "box", text);
					grid.add(box, "box", new Rendering(0, 0));
					box.setName(text);
					box.setSelected(value.get());
					box.setToolTipText(tooltipText);
					box.addActionListener(new Listener());			}
				
			}).create();
		}
		return grid;
	}
	
	private class Listener extends ButtonListener
	{
		/**
		 * With this annotation ButtonListener uses the listener itself instead of wrapping it in a
		 * task, so this runs immediately on the thread delivering the click.
		 */
		@ToInvokeAtOnce
		@Override
		public void execute(ActionEvent e)
		{
			// The value is stored before the command runs, so a command that reads value() already
			// sees the new state.
			value.set(box().isSelected());
			if(box().isSelected())
			{
				command.execute();//toggle
			}
			else
			{
				command.undo();
			}
		}
	}

	public void setAnchor(String modifiers)
	{
		gui().renderer(box()).setAnchor(modifiers);
	}
	
	public Rendering renderer()
	{
		return gui().renderer(box());
	}
	
	public Boolean value()
	{
		return value.get();
	}

	public boolean isSelected()
	{
		return value.get();
	}

	/**
	 * Goes through gui(), so the first call to any box accessor creates the grid.
	 */
	private CheckBoxIF box()
	{
		return gui().get(CheckBoxIF.class);
	}
	
	/**
	 * Changes the box and the value without executing or undoing the command; only clicks handled
	 * by Listener do that.
	 */
	public void setSelected(boolean selected)
	{
		box().setSelected(selected);
		value.set(selected);
	}

	public void setEnabled(boolean enable)
	{
		box().setEnabled(enable);
	}

	public boolean isEnabled()
	{
		return box().isEnabled();
	}
	
	public void setName(String string)
	{
		box().setName(string);
	}

	@Override
	public Boolean defaultValue()
	{
		return defaultValue.get();
	}

	@Override
	public boolean hasBeenEdited()
	{
		return true;
	}

	@Override
	public void set(Boolean val)
	{
		setSelected(val);
	}

	@Override
	public void setInitial(String initial)
	{		
	}
}

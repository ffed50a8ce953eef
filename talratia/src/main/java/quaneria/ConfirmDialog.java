/*
 * Builds a yes/no or yes/no/cancel dialog as a GridBag of buttons and records which button was
 * clicked. Each button's listener stores the matching JOptionPane constant in returnValue and
 * calls idle on the clicked button. The static command factories return TargetedCommands that
 * click a button by name; show executes the commands added through add against the grid for the
 * open state.
 */
package quaneria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import util.concurrent.Background;
import util.concurrent.Originator;
import util.concurrent.ThreadConfined;
import util.gui.ButtonIF;
import util.gui.gridbag.GridBag;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

public class ConfirmDialog {
	/**
	 * Either YES_NO_OPTION or YES_NO_CANCEL_OPTION; anything else is rejected in the constructor
	 * before any GUI is built.
	 */
	private final int optionType;

	private GridBag grid;

	/**
	 * Starts at 0, the value of JOptionPane.YES_OPTION, until a button listener writes it.
	 */
	private @ThreadConfined("EDT")
	int returnValue;

	private final TargetedCommands commands;

	public static final TargetState open = new TargetState("Open");

	public ConfirmDialog(int optionType) {
		this.optionType = optionType;
		if (optionType != JOptionPane.YES_NO_OPTION && optionType != JOptionPane.YES_NO_CANCEL_OPTION)
			throw new IllegalArgumentException("Unknown type");
		Background.invokeAndWait(new GuiCreation());
		commands = new TargetedCommands();
	}

	public GridBag gui() {
		return grid;
	}

	private class GuiCreation implements Runnable {
		@Override
		public void run() {
			// Buttons sit in one row: yes at column 0, no at 1, and cancel at 2 only for the
			// three-option type.
			ConfirmDialog.this.grid = new GridBag();
			ButtonIF yes = grid.create(ButtonIF.class, "yes", "Yes");
			ConfirmDialog.this.grid.add(yes, 0, 0);
			ButtonIF no = grid.create(ButtonIF.class, "no", "No");
			ConfirmDialog.this.grid.add(no, 1, 0);
			yes.addActionListener(new YesAction());
			no.addActionListener(new NoAction());
			if (optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
				ButtonIF cancel = ConfirmDialog.this.grid.create(ButtonIF.class, "cancel", "Cancel");
				cancel.addActionListener(new CancelAction());
				ConfirmDialog.this.grid.add(cancel, 2, 0);
			}
		}
	}

	public static TargetedCommand<GridBag> yesCommand() {
		return buttonCommand("Yes");
	}

	public static TargetedCommand<GridBag> noCommand() {
		return buttonCommand("No");
	}

	public static TargetedCommand<GridBag> cancelCommand() {
		return buttonCommand("Cancel");
	}

	private static TargetedCommand<GridBag> buttonCommand(final String name) {
		return new TargetedCommand<GridBag>(open, GridBag.class) {
			@Override
			public void command(GridBag component) throws Exception {
				// Looks the button up in the grid by the given name and clicks it; doClick throws
				// if that button is disabled.
				component.get(ButtonIF.class, name).doClick();
			}
		};
	}

	private class YesAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ConfirmDialog.this.returnValue = JOptionPane.YES_OPTION;
			// The event source must implement Originator or the cast throws ClassCastException;
			// when the source is a ButtonImpl, idle empties its pending set and clears the busy
			// state raised by doClick.
			Originator.class.cast(e.getSource()).idle(this);
		}
	}

	private class NoAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ConfirmDialog.this.returnValue = JOptionPane.NO_OPTION;
			Originator.class.cast(e.getSource()).idle(this);
		}
	}

	private class CancelAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ConfirmDialog.this.returnValue = JOptionPane.CANCEL_OPTION;
			Originator.class.cast(e.getSource()).idle(this);
		}
	}

	public int returnValue() {
		return returnValue;
	}

	public void add(TargetedCommand<GridBag> command) {
		commands.add(command);
	}

	public void show() {
		// Runs the added commands registered for the open state, passing the grid as their target.
		commands.execute(open, gui());
	}
}

package components.buttons;

import java.awt.Color;

import util.command.UndoableCommand;
import util.concurrent.Background;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.GuiResources;
import util.gui.LabelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
 * Label that can turn to red or any other color. Used for unusual events that the user
 * should pay attention to.
 * 
 */
public class WarningLabel implements UndoableCommand,Gui
{
	private final String text; 
	private GridBag grid;
	private final Color color;
	/**
	 * Stays null until gui() has built the label.
	 */
	private Color neutral; //remember background the first time.
	private final String tooltip;
	private final Rendering renderer;
	
	/**
	 * Create {@link WarningLabel}
	 * 
	 * @param text 
	 * @param color Background
	 * @param tooltip
	 * @param renderer Rendering constraints or null if default.
	 */
	public WarningLabel(HtmlCode text, Rendering renderer, String tooltip, Color color)
	{
		this.text = text.toString();
		this.tooltip = tooltip;
		this.color = color;
		this.renderer = renderer;
	}

	/**
	 * Create default {@link WarningLabel}
	 * 
	 * @param text
	 * @param renderer Rendering constraints or null if default
	 * @param tooltip
	 */
	public WarningLabel(HtmlCode text,  Rendering renderer, String tooltip)
	{
		// Default background mixes white and red with a weight of 0.4.
		this(text, renderer, tooltip,GuiResources.color().mix(Color.white, Color.red, 0.4));
	}
	
	@Override
	synchronized public GridBag gui()
	{
		if(grid == null)
		{
			grid = new GridFactory(new GuiBuilder()).create();
		}
		return grid;
	}
	
	private class GuiBuilder implements GridBuilder
	{
		@Override
		public void build(GridBag grid)
		{
			LabelIF label = grid.create(LabelIF.class,"label", text);
			// Captured before setOpaque and any colour change, so undo restores the label's
			// original background.
			neutral = label.getBackground();
			// Fills both directions by default. A renderer given to the constructor then replaces
			// these constraints.
			grid.add(label, new Rendering(0,0).fillBoth()); //non default constraints
			if(renderer != null)
			{
				grid.render(label, renderer);
			}
			label.setOpaque(true);
			// The foreground equals the background, so the text stays invisible until execute
			// turns the warning on.
			label.setForeground(neutral);
		}
	}
	
	public final void undo()
	{
		// If gui() was never called, grid is null and this does nothing. The change is not applied
		// later when the grid is built.
		Background.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				if(grid != null)
				{
					LabelIF label = grid.get(LabelIF.class);
					label.setBackground(neutral);
					label.setForeground(neutral);
					// The constructor's tooltip is shown only while the warning is on.
					label.setToolTipText("A message may appear here.");
					label.revalidate();
				}
			}
		});
	}

	public void execute()
	{
		Background.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if(grid != null)
				{
					LabelIF label = grid.get(LabelIF.class);
					label.setBackground(color);
					label.setForeground(Color.black);
					label.setToolTipText(tooltip);
				}			
			}			
		});
	}
}

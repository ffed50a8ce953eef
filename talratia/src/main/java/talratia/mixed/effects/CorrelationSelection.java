/*
 * Builds and drives a combo box for choosing the correlation model of one set of random effects.
 * The list shows a prompt entry followed by effects.potentialCorrelations(). Picking the prompt or
 * an uncorrelated model applies it at once on a background task. Any other model opens a dialog
 * with its parameter and, if present, extra correlation info. Accept applies the chosen model and
 * Cancel the default one. Registered targeted commands and expectations run against the dialog
 * grid once it opens.
 */
package talratia.mixed.effects;

import components.buttons.ButtonAction;

import talratia.exception.ErrorLogger;
import talratia.mixed.correlations.CorrelationMatrix;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.NoCorrelationModel;
import talratia.parameters.CorrelationParameterIF;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import swinggui.list.ComboBoxListener;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.Closer;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelImpl;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.ListModelImpl;
import util.gui.PrependedListModel;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * Contains information about selected correlation model
 */
public class CorrelationSelection implements Gui {
	private final RandomEffectVec effects;

	@GuardedBy("this")
	private GridBag grid;

	/**
	 * Filled only when the GUI is built, so it holds nothing until gui() has been called.
	 */
	private final AtomicReference<ComboBoxIF> modelChoice;

	/**
	 * Applied by Cancel in the dialog; it falls back to a new NoCorrelationModel when the effects
	 * supply no default.
	 */
	private final CorrelationModel defaultCorrelations;
	// Listeners for when the model is selected
	private final TargetedCommands commands;

	private final Expectations expectations;

	public static final TargetState dialogOpen = new TargetState("Correlation model dialog open");

	/**
	 * True only while initGui resets the combo box to the prompt, so the prompt's use() stays
	 * silent during that reset.
	 */
	private final AtomicBoolean selectingPrompt;

	public CorrelationSelection(RandomEffectVec effects) {
		this.effects = effects;

		commands = new TargetedCommands();
		expectations = new Expectations();
		modelChoice = new AtomicReference<>();

		if (effects.defaultCorrelationModel() == null) {
			defaultCorrelations = new NoCorrelationModel(effects);
		} else {
			defaultCorrelations = effects.defaultCorrelationModel();
		}

		selectingPrompt = new AtomicBoolean();
	}

	@Override
	public synchronized GridBag gui() {
		// Built lazily once under this object's lock; later calls return the same grid.
		if (grid == null) {
			grid = new GridFactory(new GuiBuilder()).create();
		}
		return grid;
	}

	private class GuiBuilder implements GridBuilder {
		@Override
		public void build(GridBag grid) {
			LabelIF label = grid.create(LabelIF.class, "Correlations:");
			grid.add(label, 0, 0);
			ListModelImpl<CorrelationModel> listmodel = new ListModelImpl<>(effects.potentialCorrelations());
			PrependedListModel<CorrelationModel> models = new PrependedListModel<>(listmodel);
			// The prompt goes in at index 0, ahead of the potential models, so index 0 means
			// nothing has been chosen yet.
			models.add(0, new NullCorrelationModel(effects));
			ComboBoxModelImpl<CorrelationModel> boxModel = new ComboBoxModelImpl<>(models);
			modelChoice.set(grid.create(boxModel));
			// The index is set before the listener is added below, so this first selection does
			// not fire CorrelationModelInput.
			modelChoice.get().setSelectedIndex(0);
			modelChoice.get().setToolTipText("Select a correlation model");
			modelChoice.get().setName(effects.nameString());
			modelChoice.get().addItemListener(new CorrelationModelInput());
			grid.add((ComponentIF) modelChoice.get(), "selection",
					new Rendering(1, 0).setSize(2, 1));
		}
	}

	/**
	 * Prompt entry for the list. It returns null for parameter, matrix and forEffects, so it must
	 * never reach show, whose precondition requires a parameter; execute routes it to use()
	 * instead.
	 */
	private class NullCorrelationModel extends CorrelationModel<RandomEffectVec> {

		public NullCorrelationModel(RandomEffectVec effects) {
			super(effects);
		}

		@Override
		public double value(double dist) {
			return 0.0;
		}

		@Override
		public double derivative(double dist) {
			return 0.0;
		}

		@Override
		public CorrelationModel<RandomEffectVec> forEffects(RandomEffectVec effects) {
			return null;
		}

		@Override
		public CorrelationParameterIF parameter() {
			return null;
		}

		@Override
		public CorrelationMatrix matrix() {
			return null;
		}

		@Override
		public HtmlCode description() {
			return new HtmlCode().text("--- Select correlation model ---");
		}

		@Override
		public void initialize() {
			// nothing to be done
		}

		@Override
		public String toString() {
			return description().toString();
		}

		@Override
		public void use() {
			// Logs only when a user picks the prompt, not when initGui selects it.
			if (!selectingPrompt.get()) {
				ErrorLogger.get().info("This option is not valid");
			}
		}

		@Override
		public boolean valid() {
			return true;
		}
	}

	private class CorrelationModelInput extends ComboBoxListener<CorrelationModel> implements Serializable {

		@GuardedBy("this")
		private GridBag grid;

		@ThreadConfined("EDT")
		private DialogIF dialog;

		public static final long serialVersionUID = 190308L;

		public CorrelationModelInput() {
			super(CorrelationModel.class);
		}

		@Override
		public void execute(final CorrelationModel selected) {
			// The prompt and uncorrelated models need no parameters, so they are applied via
			// Background.submit without a dialog; every other model goes through invokeAndWait to
			// build and show its dialog.
			if (selected instanceof NullCorrelationModel ||
					selected instanceof NoCorrelationModel) {
				Background.submit("CorrelationModelInput", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						selected.use();
						return true;
					}
				});
			} else {
				Background.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						show(selected);
					}
				});
			}
		}

		private class GuiBuilder {

			public void build(CorrelationModel selected) {
				grid = new GridBag();
				ButtonAction close = new ButtonAction("Accept", "Accept current choices and close this dialog");
				ButtonAction cancel = new ButtonAction("Cancel", "Use uncorrelated effects");
				// The parameter's GUI is always the first row. A second row appears only when the
				// model declares correlation info, for example the TimeSpecification that
				// TimeVaryingCorrelationModel returns.
				grid.addNextRow(selected.parameter().gui(), 0);
				if (selected.hasCorrelationInfo()) {
					grid.addNextRow(selected.correlationInfo(CorrelationSelection.this).gui(), 0);
				}
				// Buttons sit one column left of the last column, below the last row, with Cancel
				// one row under Accept; for example, lastCol 3 and lastRow 2 place Accept at (2,
				// 3) and Cancel at (2, 4).
				int col = grid.lastCol() - 1;
				int row = grid.lastRow() + 1;
				ButtonIF closeButton = grid.create(ButtonIF.class, close);
				closeButton.setEnabled(true);
				grid.add(closeButton, "closeButton", new Rendering(col, row));
				ButtonIF cancelButton = grid.create(ButtonIF.class, cancel);
				cancelButton.setEnabled(true);
				grid.add(cancelButton, "cancelButton", new Rendering(col, row + 1));
				DialogModel model = new DialogModel(null, "Talratia - Correlation Parameter and Required Information", grid);
				grid.pack();
				dialog = grid.create(model);
				dialog.setPreferredSize(new Dimension(600, 600));
				// Both buttons close the dialog; Accept also applies the selected model and Cancel
				// applies the default correlations.
				close.add(new Closer(dialog));
				close.add(new UseSelected(selected));
				cancel.add(new Closer(dialog));
				cancel.add(new SelectNoCorrelations());
			}

		}

		public void show(CorrelationModel selected) {
			// The parameter must be non-null because build adds parameter().gui() as the dialog's
			// first row.
			PreCondition.notNull("Selected", selected);
			PreCondition.notNull("Selected parameter", selected.parameter());
			new GuiBuilder().build(selected);
			dialog.setVisible(true);
			// The commands receive the grid of the dialog just built.
			effects.commands().execute(dialogOpen, grid);
			// Uses the grid field that build has just assigned for this dialog.
			CorrelationSelection.this.commands().execute(TimeSpecification.timeSelectionAvailable, grid);
			CorrelationSelection.this.expectations().execute(TimeSpecification.timeSelectionAvailable, grid);
		}

	}

	private class SelectNoCorrelations implements Command, Serializable {

		public static final long serialVersionUID = 190308L;

		@Override
		public void execute() {
			defaultCorrelations.use();
		}
	}

	private class UseSelected implements Command, Serializable {

		public static final long serialVersionUID = 190308L;
		private final CorrelationModel model;

		public UseSelected(CorrelationModel model) {
			this.model = model;
		}

		@Override
		public void execute() {
			model.use();
		}

	}

	public void add(TargetedCommand command) {
		commands.add(command);
	}

	public void add(Expectation expectation) {
		expectations.add(expectation);
	}

	public Expectations expectations() {
		return expectations;
	}

	public TargetedCommands commands() {
		return commands;
	}

	/**
	 * Builds the GUI if needed, then resets the choice to the prompt while the flag is set, so the
	 * prompt's use() does not log a warning.
	 */
	public void initGui() {
		gui();
		selectingPrompt.set(true);
		new SmallGuiTask() {

			@Override
			public void run() {
				modelChoice.get().setSelectedIndex(0);
			}
		};
		selectingPrompt.set(false);
	}

}

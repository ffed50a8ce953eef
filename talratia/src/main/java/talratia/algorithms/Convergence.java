/*
 * Decides when an iterative estimation stops and shows its progress. converged(step) reduces the
 * step's change to one number through the subclass's convergenceFunction. It stops the run once
 * that number is at most the editable threshold, or once the step index reaches the editable
 * maximum. The last number and verdict are kept in volatile fields, which the controller's
 * periodic runnable, the field updater and hasReallyConverged read from other threads. With a GUI,
 * StateUpdater refreshes the display and fires the timerStopped commands and expectations after
 * convergence. Without one, the periodic runnable only shuts the controller down once converged is
 * set.
 */
package talratia.algorithms;

import components.buttons.ButtonAction;
import components.edit.EditableDouble;
import components.edit.EditableInteger;
import components.edit.EditableItem;
import components.tasks.IterationController;
import components.tasks.IterationStep;
import components.tasks.IterationStopper;
import components.tasks.StandardSecondDelay;

import talratia.output.DomDecimalFormat;

import java.awt.Color;
import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingConstants;

import util.command.Command;
import util.command.GuiTask;
import util.concurrent.Background;
import util.concurrent.SmallGuiTask;
import util.concurrent.ToInvokeLater;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.GuiResources;
import util.gui.LabelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.patterns.HolderProxy;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 *  Implementation of Convergence Criterion.
 */
public abstract class Convergence  implements ConvergenceCriterion, Gui, Commandable, IterationStopper {

	/**
	 * Last value returned by convergenceFunction; it stays 0.0 until the first converged(step)
	 * call.
	 */
	private volatile double change;
	/**
	 * True after the threshold or the iteration limit is met, or after the Close button is
	 * pressed.
	 */
	private volatile boolean converged = false;
	public static final int MAXITERATION_DEFAULT = 500;
	public static final double THRESHOLD_DEFAULT = 1E-8;

	private final GridBuilder builder;
	private final AtomicReference<TextFieldIF> iterationField;
	private final EditableInteger maxIterations;
	private final EditableDouble threshold;
	private final AtomicReference<TextFieldIF> currentValue;
	private final IterationController controller;
	private GridBag grid;
	private final DomDecimalFormat formatter;
	private final TargetedCommands commands;
	private final Expectations expectations;
	public final static TargetState timerStopped = new TargetState("timer stopped");
	private final Algorithm algorithm; 
	public static final long serialVersionUID = 190308L;

	/**
	 * Neither number may be null, and both editable values are limited below by 0. The GUI is
	 * built only when gui is true and hasGui() also returns true. hasGui is called during
	 * construction, so an override must not rely on subclass fields.
	 */
	public Convergence(Double thresholdArg, Integer currentMaxIterations, Algorithm algorithm, boolean gui) {
		PreCondition.notNull("arg",thresholdArg,currentMaxIterations,algorithm);
		this.maxIterations = new EditableInteger("Maximum:",currentMaxIterations,EditableItem.Style.NO_OK_OR_MESSAGE);
		this.maxIterations.setMin(0);
		this.threshold = new EditableDouble("Required:",thresholdArg,EditableItem.Style.NO_OK_OR_MESSAGE);
		this.threshold.setMin(0.0);
		this.algorithm = algorithm;
		this.iterationField = new AtomicReference<TextFieldIF>(null);
		this.currentValue = new AtomicReference<TextFieldIF>(null);
		this.formatter = DomDecimalFormat.format(4).smallFormat();

		// GuiCreation keeps the arguments and only writes them into the editable values when the
		// grid is built.
		if (gui && hasGui()){
			this.builder = new GuiCreation(thresholdArg,currentMaxIterations);
			this.controller = new IterationController(new StateUpdater(),1L,TimeUnit.SECONDS,
					new Command() {
				@Override public void execute() {
					algorithm.executeRestartTask();
				}
			});
		} 
		else {
			this.builder = null;
			// Without a display, the only periodic work is to stop the controller once converged()
			// has turned true.
			Runnable runUntilConverged = new Runnable() {
				@Override
				public void run() {
					if (Convergence.this.converged){
						Convergence.this.controller.shutdown();
					}
				}
			};
			this.controller = new IterationController(runUntilConverged,new StandardSecondDelay());
			// Without a GUI the build step never runs, so the editable values are set here
			// instead; otherwise they keep the values given above.
			this.maxIterations.set(currentMaxIterations);
			this.threshold.set(thresholdArg);
		}
		this.commands = new TargetedCommands();
		this.expectations = new Expectations();
	}

	/**
	 * Copies another criterion's current threshold and maximum. threshold() reads the live
	 * editable value, not the constructor argument.
	 */
	public Convergence (ConvergenceCriterion original, Algorithm algorithm, boolean gui) {
		this(original.threshold(),original.maxIterations().value(),algorithm,gui);
	}

	/**
	 * Lays out the read-only iteration and change fields, the two editable limits, the controller
	 * panel and a Close button. It publishes the two text fields through AtomicReferences;
	 * FieldUpdater skips its writes while they are still null.
	 */
	private class GuiCreation implements GridBuilder {

		private final Double thresholdArg;
		private final Integer currentMaxIterations;

		public GuiCreation(Double thresholdArg, Integer currentMaxIterations) {
			this.thresholdArg = thresholdArg;
			this.currentMaxIterations = currentMaxIterations;
		}

		@Override
		public void build(GridBag grid) {
			LabelIF header = grid.createLabel("Current Iteration step",GuiResources.font().smallTitle());
			grid.add(header,"header",new Rendering(0,0).setSize(2,1).setAnchor("WEST"));
			LabelIF labelOfIterations = grid.createLabel("Current:",GuiResources.font().normal());
			labelOfIterations.setHorizontalAlignment(SwingConstants.RIGHT);
			grid.add(labelOfIterations,"labelOfIterations",new Rendering(0,1).east());
			// Stored in the AtomicReference so updater threads see the field once it exists.
			iterationField.set(grid.create(TextFieldIF.class));
			iterationField.get().setEditable(false);
			iterationField.get().setToolTipText("Current number of iterations");
			iterationField.get().setFont(GuiResources.font().normal());
			grid.add((ComponentIF) iterationField.get(),"iterationField",new Rendering(1,1).setAnchor("WEST").setFill("BOTH"));
			LabelIF header2 = grid.createLabel("Convergence of Parameters", GuiResources.font().smallTitle());
			grid.add(header2,"header2", new Rendering(3,0).setSize(2,1).setAnchor("WEST"));
			LabelIF labelOfCurrent = grid.createLabel("Current:", GuiResources.font().normal());
			labelOfCurrent.setHorizontalAlignment(SwingConstants.RIGHT);
			grid.add(labelOfCurrent,new Rendering(3,1).east());
			currentValue.set(grid.create(TextFieldIF.class,"currentValue"));
			currentValue.get().setEditable(false);
			currentValue.get().setFont(GuiResources.font().normal());
			currentValue.get().setToolTipText("Current measure of changes");
			grid.add((ComponentIF) currentValue.get(),"currentValue",new Rendering(4,1).setAnchor("WEST").setFill("BOTH"));
			maxIterations.setToolTipText("Maximum number of iterations");
			grid.add(maxIterations.gui(),0,2);
			maxIterations.set(currentMaxIterations);
			// The tooltip comes from the subclass's description(), so it names the measure being
			// compared.
			threshold.setToolTipText(description());
			grid.add(threshold.gui(),3,2);
			threshold.set(thresholdArg);
			// Iteration count starts at 0, and the change shows "." until a step has produced a
			// value.
			iterationField.get().setText(Integer.toString(0));
			currentValue.get().setText(".");
			grid.add(controller.gui(),2,4);
			// Close runs CloseAction through a GuiTask, accepting the estimates as they stand.
			ButtonIF close = grid.create(ButtonIF.class,
					new ButtonAction("Close","Accept current estimates and close this dialog",
							new GuiTask(new CloseAction())));
			close.setEnabled(true);
			grid.add(close,"Close",new Rendering(4,4).setFill("BOTH"));
		}
	}

	@Override
	public EditableInteger maxIterations() {
		return this.maxIterations;
	} 

	@Override
	public double threshold() {
		// The proxy starts at THRESHOLD_DEFAULT, and that default is what is returned unless the
		// task has stored the editable value.
		final HolderProxy<Double> proxy = new HolderProxy<Double>(new Double(THRESHOLD_DEFAULT),Double.class);
		// reads the editable value on the event dispatch thread
		new SmallGuiTask(){ 
			@Override
			public void run(){
				proxy.set(Convergence.this.threshold.value());
			}
		};
		return proxy.get().doubleValue();
	}

	/**
	 * Reduces the step's change to the single number compared against the threshold.
	 */
	public abstract double convergenceFunction(Changeable change) ;

	public abstract boolean hasGui();


	@Override
	public void shutdown(){
		this.controller.shutdown();
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.ConvergenceCriterion#runUntilConvergence()
	 */
	@Override
	public Future<Boolean> runUntilConvergence(IterationStep<Boolean> step, Runnable finalTask) {
		return this.controller.start(this,step,finalTask);
	}

	@Override
	public boolean converged(IterationStep step){   
		// Example: threshold 1E-8 and maximum 500. A change of 5E-9 at index 10 converges on the
		// threshold. A change of 0.3 at index 500 also stops, because of the limit. An equal value
		// counts as converged because of <=.
		this.change = convergenceFunction(step.change());
		this.converged = this.change <= this.threshold.value() || step.index() >= maxIterations.value();
		return this.converged;
	}

	@Override
	public boolean converged(){
		return this.converged;
	}

	/**
	 * Ignores the iteration limit and the Close button and only compares the last measured change.
	 * Before any converged(step) call, change is 0.0, so this is true for any threshold of 0 or
	 * more.
	 */
	@Override
	public boolean hasReallyConverged(){    
		return this.change <= this.threshold.value();
	}

	/* (non-Javadoc)
	 * @see util.gui.gridbag.Gui#gui()
	 */
	@Override
	public synchronized GridBag gui() {
		// Built lazily once; synchronized so concurrent callers get the same grid.
		if (this.grid == null){

			this.grid = new GridFactory(this.builder).create();
		}
		return this.grid;
	}

	/* (non-Javadoc)
	 * @see util.tests.Commandable#add(util.tests.TargetedCommand)
	 */
	@Override
	public void add(TargetedCommand command) {
		this.commands.add(command);
	}

	/* (non-Javadoc)
	 * @see util.tests.Commandable#add(util.tests.Expectation)
	 */
	@Override
	public void add(Expectation expectation) {
		this.expectations.add(expectation);
	}

	/**
	 * Run by the controller. It queues a display refresh and, while converged is set, submits the
	 * timerStopped commands and expectations on a background thread so they do not block the
	 * caller.
	 */
	private class StateUpdater implements Runnable, Serializable
	{

		public static final long serialVersionUID = 190308L;

		@Override
		public void run() {
			if (hasGui()){
				Background.invokeLater(new FieldUpdater());
				if (converged){
					Background.submit(
							new Callable<Boolean>(){
								@Override
								public Boolean call() {
									commands.execute(timerStopped,Convergence.this);
									expectations.execute(timerStopped,Convergence.this);
									return true;
								}    		  
							});
				}
			}
		}
	};

	private class FieldUpdater implements Runnable
	{

		@Override
		public void run() {
			// Lets the algorithm refresh its own table first. The fields are then written only if
			// the grid has been built.
			algorithm.executeUpdateTask();
			if (iterationField.get() != null){
				iterationField.get().setText(Integer.toString(algorithm.stepIndex()));
				// Red while the change is still above the threshold, green once at or below it,
				// matching the <= rule in converged(step).
				currentValue.get().setForeground(change > threshold.value() ? Color.red.darker() : Color.green.darker());
				// At step 0 no change has been computed yet, so the placeholder "." is shown.
				if (algorithm.stepIndex() == 0){
					currentValue.get().setText(".");
				} else {
					currentValue.get().setText(formatter.format(change));
				}
			}
		}
	}

	/**
	 * Closing hides the algorithm's dialog and stops the controller. Setting converged makes
	 * converged() report completion even if hasReallyConverged() is still false.
	 */
	private class CloseAction implements Command
	{

		@Override
		@ToInvokeLater
		public void execute() {
			algorithm.close();
			if (controller != null) {
				controller.shutdown();
			}
			Convergence.this.converged = true;
		};
	};
}

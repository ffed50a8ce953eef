/*
 * Runs an ordered list of components in repeated rounds until a convergence criterion stops them.
 * A shared Changeable gathers every component's change elements, so the criterion judges all of
 * them together. start hands the inner Step and a FinalTask to the criterion and keeps the
 * resulting Future so clear can cancel it. Each Step call updates all components, records elapsed
 * time and counts the round. The criterion calls back executeUpdateTask to refresh the ChangeTable
 * and executeRestartTask to reopen the dialog. FinalTask runs the registered final tasks and then
 * the hasConverged commands.
 */
package talratia.algorithms;

import components.tasks.IterationStep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import matrix.Vec;

import util.command.Command;
import util.command.GuiTask;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.name.Named;
import util.strings.ListSentence;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * An algorithm that updates its components until a convergence
 * criterion demands a halt.
 */
public class EstimationAlgorithm implements AlgorithmComponentIF, Iterable<AlgorithmComponentIF>, Gui,  Named,  Commandable, Serializable, Algorithm {

	/**
	 * Holds the criterion chosen in the constructor; transient, as are the GUI and test hooks.
	 */
	private transient final AtomicReference<ConvergenceCriterion> convergence;
	private final CopyOnWriteArrayList<AlgorithmComponentIF> list;
	/**
	 * Concatenation of all components' change elements, in the order the components were added.
	 */
	private final Changeable<Vec> change;
	private transient final AtomicReference<Future<Boolean>> future;
	private transient final AtomicReference<DialogIF> dialog;
	private transient GridBag grid;
	private final String name;
	private transient ChangeTable table;
	private transient final TargetedCommands commands;
	private transient final Expectations expectations;
	private final List<Runnable> finalTasks;

	public final static TargetState hasConverged = new TargetState("has converged");
	public final static TargetState dialogOpened = new TargetState("dialog is open");
	public static final TargetState lastIterationReached = new TargetState("last iteration");

	private final GuiTask updateTask;
	private final Step step;
	private final AtomicReference<Double> elapsed;
	private volatile boolean shutdown;
	public static final long serialVersionUID = 190308L;
	

	/**
	 * A maxIterations of 1 or less picks ConvergeAtOnce and tol is unused. For example, 500 picks
	 * an absolute criterion with threshold tol that requests a GUI.
	 */
	public EstimationAlgorithm(String name, int maxIterations, double tol) {
		super();
		this.name = name;
		this.list = new CopyOnWriteArrayList<>();
		this.dialog = new AtomicReference<>(null);
		this.future = new AtomicReference<>(null);
		this.change = ChangeFactory.create(name);
		this.step = new Step();
		this.elapsed = new AtomicReference<Double>(0.0);
		if (maxIterations <= 1){
			this.convergence = new AtomicReference<ConvergenceCriterion>(new ConvergeAtOnce(this));
		} else {
			this.convergence = new AtomicReference<ConvergenceCriterion>(new ConvergenceAbsolute(tol, maxIterations, this, true));
		}
		this.updateTask = new GuiTask<>(new GuiUpdater());
		this.commands = new TargetedCommands();
		this.expectations = new Expectations();
		this.finalTasks = new ArrayList<>();
	}

	/**
	 * Matches by identity and replaces every occurrence in the list. The change collection is not
	 * touched.
	 */
	public void replace(AlgorithmComponentIF oldtv, AlgorithmComponentIF newtv) {
		ListIterator<AlgorithmComponentIF> iterator = this.list.listIterator();
		while (iterator.hasNext()){
			if (iterator.next() == oldtv){
				// CopyOnWriteArrayList iterators do not support set, so the replacement is written
				// through the list at previousIndex.
				this.list.set(iterator.previousIndex(), newtv);
			}
		}
	}

	@Override
	public ConvergenceCriterion convergenceCriterion() {

		return this.convergence.get();
	}

	@Override
	public void executeUpdateTask() {
		this.updateTask.execute();		
	}

	/**
	 * A null argument is rejected. Appending each element keeps the change order aligned with the
	 * component order.
	 */
	public void add(AlgorithmComponentIF comp){
		PreCondition.notNull(comp,"arg");
		this.list.add(comp);
		for (int k=0; k<comp.change().dim();k++){
			this.change.add(comp.change().elem(k));
		}
	} 

	/**
	 * Unlike add, a null argument is skipped silently. ignore() is called on the component's
	 * change before it is registered.
	 */
	public void addForUpdates(AlgorithmComponentIF comp){
		if (comp != null){
			comp.change().ignore();
			this.add(comp);
		}
	}

	public AlgorithmComponentIF get(int k){
		return this.list.get(k);
	}

	/**
	 * Returns a copy, so callers cannot alter the algorithm's list.
	 */
	public List<AlgorithmComponentIF> components(){
		return new ArrayList<AlgorithmComponentIF>(this.list);
	}

	public void clear(){
		this.list.clear();
		this.change.clear();
		// cancel(true) may interrupt a running iteration. The Future reference itself is kept.
		if (this.future.get() != null){
			this.future.get().cancel(true);
		}
		this.finalTasks.clear();
	}

	public int size(){
		return this.list.size();
	}

	/**
	 * Recomputed on each call, for example components of dimensions 3 and 2 give 5.
	 */
	public int dim(){
		int dim = 0;
		for (AlgorithmComponentIF component: this.list){
			dim += component.change().dim();
		}
		return dim;
	}

	public Future<Boolean> future()
	{
		return this.future.get();
	}

	/**
	 * Start executing all components
	 * until the convergence chooser cancels
	 * the execution with the cancel button, or
	 * the convergence is reached
	 */
	public Future<Boolean> start(){
		// Step.shutdown() reports this flag to the iteration machinery, false here and true in
		// startWithoutGui. Each start replaces the stored Future.
		this.shutdown = false;
		this.future.set(this.convergence.get().runUntilConvergence(this.step,new FinalTask()));
		return this.future.get();
	}

	public Future<Boolean> startWithoutGui() {
		this.shutdown = true;
		this.future.set(this.convergence.get().runUntilConvergence(this.step,new FinalTask()));
		return this.future.get();
	}

	public void addFinalTask(Runnable task){
		this.finalTasks.add(task);
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Algorithm#stepIndex()
	 */
	@Override
	public int stepIndex(){
		return step.index();
	}

	/**
	 * One Step is created per algorithm, so index and elapsed keep counting across restarts.
	 */
	private class Step implements IterationStep<Boolean>, Serializable {

		@GuardedBy("this") private int index;
		@GuardedBy("this") private double elapsed;
		private final double begin;

		public Step() {
			super();
			this.index = 0;
			this.elapsed = 0.0;
			this.begin = System.currentTimeMillis();
		}

		/* (non-Javadoc)
		 * @see java.util.concurrent.Callable#call()
		 */
		@Override
		public Boolean call() throws Exception {
			// Components are updated first. If update throws, the index and elapsed time are not
			// advanced.
			EstimationAlgorithm.this.update();		
			double curr = System.currentTimeMillis();
			// Wall-clock milliseconds since the Step was created, mirrored into the outer field so
			// elapsed() can read it.
			this.elapsed = (curr-this.begin);  
			EstimationAlgorithm.this.elapsed.set(this.elapsed);
			this.index += 1;   
			return true;
		}

		public static final long serialVersionUID = 190308L;

		/* (non-Javadoc)
		 * @see components.tasks.StepListener#index()
		 */
		@Override
		public int index() {
			return this.index;
		}

		/* (non-Javadoc)
		 * @see components.tasks.StepListener#timeElapsed()
		 */
		@Override
		public double timeElapsed() {
			return this.elapsed;
		}

		/* (non-Javadoc)
		 * @see components.tasks.StepListener#shutdown()
		 */
		@Override
		public boolean shutdown() {
			return shutdown;
		}

		/* (non-Javadoc)
		 * @see components.tasks.IterationStep#change()
		 */
		@Override
		public Changeable<Vec> change() {
			return EstimationAlgorithm.this.change;
		}
	}

	private class FinalTask implements Runnable, Serializable
	{

		public static final long serialVersionUID = 190308L;

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run()
		{
			// Final tasks run in the order they were added. Only then are the hasConverged
			// commands executed; expectations are not run here.
			for (Runnable task: finalTasks) {
				task.run();
			}
			commands.execute(hasConverged,EstimationAlgorithm.this);
		}
	}

	@Override
	public void update() throws Exception {
		// Components update in list order. An exception stops the remaining components for this
		// round.
		for (AlgorithmComponentIF comp: this.list){
			comp.update();
		}
	}

	public String toString(){
		StringBuilder s = new StringBuilder();
		s.append("algorithm: ");
		s.append(new ListSentence(this.list).toString());
		return s.toString();
	}

	@Override
	public Changeable<Vec> change() {
		return this.change;
	}

	@Override
	public Iterator<AlgorithmComponentIF> iterator() {
		// Iterates over a snapshot, so adding components meanwhile does not affect it.
		return new ArrayList<>(this.list).iterator();
	}

	@Override
	public GridBag gui() {
		// Built lazily once, but show() builds a fresh grid each time it is called.
		if (this.grid == null) {
			this.grid = new GridFactory(new Builder()).create();
		}
		return this.grid;
	}

	private class Builder implements GridBuilder {

		/* (non-Javadoc)
		 * @see util.gui.GridBuilder#build(util.gui.gridbag.GridBag)
		 */
		@Override
		public void build(GridBag grid) {
			// The table is assigned here, and GuiUpdater skips refreshes until this has happened.
			table = new ChangeTable(EstimationAlgorithm.this);
			grid.add(table.gui(),0,0);
			grid.addLabel(" ");
			// The criterion's panel is added only when it supplies one.
			if (convergence.get().gui() != null){
				grid.add(convergence.get().gui(),0,10);
			}
		}

	}

	public void show() {
		// Rebuilds the grid, and with it a fresh ChangeTable, before DialogTask wraps it in a
		// dialog on a later event-thread turn.
		new SmallGuiTask(){ 
			@Override
			public void run(){
				grid = new GridFactory(new Builder()).create();
			}
		};
		Background.invokeLater(new DialogTask());
	}

	@Override
	public void executeRestartTask() {
		Background.invokeLater(new Command(){
			@Override
			public void execute()
			{
				// The old dialog is hidden before show() opens a new one, so only one is visible.
				if (dialog.get() != null) {
					dialog.get().setVisible(false);
				}
				show();
			}
		});
	}

	public DialogIF dialog(){
		return this.dialog.get();
	}

	@Override
	public String nameString(){
		return this.name;
	}

	private class GuiUpdater implements Command 
	{

		/* (non-Javadoc)
		 * @see util.command.Command#execute()
		 */
		@Override
		public void execute() 
		{ 
			if (table != null)
			{
				table.update();
			}
		}
	};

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

	public boolean hasConverged() {
		// Delegates to the criterion's measured result, so stopping at the iteration limit or by
		// Close does not count.
		return convergence.get().hasReallyConverged();
	}

	public double elapsed() {
		return this.elapsed.get().doubleValue();
	}

	private class DialogTask implements Runnable, Serializable
	{
		public static final long serialVersionUID = 190308L;

		@Override
		public void run()
		{
			DialogModel model = new DialogModel(null,"Talratia - Algorithm for " + nameString(),gui());
			dialog.set(grid.create(model));
			dialog.get().setVisible(true);
			// Tests waiting on dialogOpened receive the grid as their target.
			commands.execute(dialogOpened,grid);
		}
	}

	@Override
	public void close() {
		// Hides the dialog on the event thread.
		Background.invokeLater(
				new Runnable(){
					@Override
					public void run() {
						dialog.get().setVisible(false);
					}
				});
	}

	/**
	 * Unlike clear, this does not cancel a running iteration; it only drops the Future reference.
	 * It also clears the grid and the registered commands.
	 */
	public void delete() {
		this.list.clear();
		this.change.clear();
		this.future.set(null);
		this.grid.clear();
		this.commands.clear();
		this.finalTasks.clear();
	}
}

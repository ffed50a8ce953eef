/*
 * Builds a panel for defining the classes of one dataset variable as table rows, and turns those
 * rows into a SingleClassification. The table model, table and label editor exist only after gui()
 * has run the GuiBuilder, and most methods that read the table depend on that. Buttons on the
 * panel return selected classes to the value source, relabel rows, check validity, and accept or
 * cancel. Accept checks with ClassificationCheck, passes the created classification to the
 * acceptance task and then closes the panel. Closing first empties the table. State shared between
 * threads is held in atomic references, and the grid and values fields are synchronized.
 */
package talratia.classification;

import components.buttons.ButtonAction;
import components.edit.EditableString;
import components.tables.ListAsTableModel;

import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.classes.Union;
import talratia.classes.ValueSet;
import talratia.data.DatasetIF;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableModel;

import matrix.BaseVec;

import util.collections.ListContainer;
import util.command.Command;
import util.command.GuiTask;
import util.command.ParameterizedCommand;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeLater;
import util.concurrent.ToSubmit;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ScrollPaneIF;
import util.gui.TableIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

public class ClassesInFactory
		implements
			Gui,
			Serializable,
			ClassificationCreator,
			ClassCreator,
			ClassTableSource {
	/**
	 * Set once by the builder. It is enabled after Check passes, and Accept sets it to the result
	 * of its own check.
	 */
	private final AtomicReference<ButtonIF> accept;
	private final AtomicReference<DatasetIF> data;
	private final BaseVec variable;
	/**
	 * Receives the value sets returned by Remove and supplies the values shown by Edit, so it must
	 * be set through setValues before either button is used.
	 */
	@GuardedBy("this") private ValueSource values;
	/**
	 * Stays empty until gui() builds the panel, so any method that calls get() on it before then
	 * gets null.
	 */
	private final AtomicReference<ListAsTableModel<ClassDef>> classTableModel;
	private final AtomicReference<TableIF> classTable;
	@GuardedBy("this") private GridBag grid;
	/**
	 * Check sets this to true through enableAccept, and Accept overwrites it with each check's
	 * result.
	 */
	private final AtomicBoolean validClassification;
	private final AtomicReference<Task<SingleClassification>> acceptance;
	private final AtomicReference<Command> closing;
	private final EditableString name;
	private static final Color CLASS_OPERATION_COLOR = Color.blue.darker();
	/**
	 * Created by the builder. Labeling and Accept call stopCellEditing on it, so a label still
	 * being typed is ended before labels are read or rewritten.
	 */
	@ThreadConfined("EDT") private LabelEditor labelEditor;
	private final Command rejection;
	/**
	 * When true and a classifier is given, the builder preloads the classifier's classes into the
	 * table.
	 */
	private final boolean editing;
	public static final long serialVersionUID = 140408L;
	private final Classifier clf;

	public ClassesInFactory(final Classifier clf,
			final EditableString name,
			final DatasetIF data,
			final BaseVec variable,
			final ParameterizedCommand<SingleClassification> acceptance,
			final Command rejection,
			final Command closing,
			final boolean editing) {
		// Only clf, data and variable are checked; name, rejection and closing are used later
		// without a null check.
		PreCondition.notNull("arg", clf, data, variable);
		this.clf = clf;
		this.accept = new AtomicReference<>();
		this.classTableModel = new AtomicReference<>();
		this.classTable = new AtomicReference<>();
		this.validClassification = new AtomicBoolean(false);
		this.name = name;
		this.data = new AtomicReference<>(data);
		this.variable = variable;
		this.rejection = rejection;
		// Wraps the caller's close command so the table model is cleared first, which requires
		// that gui() has already created the model.
		this.closing = new AtomicReference<>(new Command() {
			@Override
			public void execute() {
				ClassesInFactory.this.classTableModel.get().clear();
				closing.execute();
			}
		});
		this.acceptance = new AtomicReference<>(Task.create(acceptance,
				SingleClassification.class));
		this.editing = editing;
	}

	public synchronized void setValues(final ValueSource values) {
		this.values = values;
	}

	@Override
	public synchronized GridBag gui() {
		// Builds the grid lazily and once only, so repeated calls return the same panel and the
		// table fields are set a single time.
		if (this.grid == null) {
			this.grid = new GridFactory(new GuiBuilder()).create();
		}
		return this.grid;
	}

	private class GuiBuilder implements GridBuilder {
		@Override
		public void build(final GridBag grid) {
			grid.addLabel(new HtmlCode().font("Arial", 14).text("Classes"),
					new Rendering(0, 0).southwest());
			final ScrollPaneIF classScroller = grid.create(ScrollPaneIF.class,
					"classScroller");
			grid.add(classScroller, new Rendering(0, 1).setSize(2, 10)
					.fillBoth());
			classScroller
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			classScroller
					.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			// The model's reflective column setup can throw NoSuchMethodException; the panel is
			// then abandoned through DontContinueException.
			try {
				ClassesInFactory.this.classTableModel.set(new ClassTableModel());
			} catch (final NoSuchMethodException ex) {
				ErrorLogger.log("Table was not created", ex);
				throw new DontContinueException();
			}
			ClassesInFactory.this.classTable
					.set(grid
							.create((TableModel) ClassesInFactory.this.classTableModel
									.get()));
			ClassesInFactory.this.labelEditor = new LabelEditor();
			// The editor is registered for String cells, which covers the Label column made
			// editable through setLabel.
			ClassesInFactory.this.classTable.get().setDefaultEditor(
					String.class,
					ClassesInFactory.this.labelEditor);
			classScroller.setViewportView((ComponentIF) ClassesInFactory.this.classTable
					.get());
			final ButtonIF split = grid
					.create(ButtonIF.class, new ButtonAction(
							"Remove",
							"Remove selected classes and return their contents to the list of values",
							new SplitListener()));
			grid.add(split, 2, 1);
			final ButtonIF show = grid.create(ButtonIF.class, new ButtonAction(
					"Edit", "Edit single class", new ShowListener()));
			show.setForeground(CLASS_OPERATION_COLOR);
			grid.add(show, 2, 2);
			final ButtonIF unselect = grid.create(ButtonIF.class,
					new ButtonAction("Unselect",
							"Clear selection of rows in the table (does not remove the rows)",
							new UnselectListener()));
			grid.add(unselect, 2, 3);
			final ButtonIF labelByIndex = grid.create(ButtonIF.class,
					new ButtonAction("Label = Index",
							"Use class index as label (1,2,...)",
							new LabelingByIndex()));
			grid.add(labelByIndex, 2, 4);
			final ButtonIF labelByDefinition = grid
					.create(ButtonIF.class, new ButtonAction(
							"Label = Definition",
							"Set labels by class definition",
							new LabelingByDefinition()));
			grid.add(labelByDefinition, 2, 5);
			ClassesInFactory.this.accept.set(grid.create(ButtonIF.class,
					new ButtonAction("Accept and Close",
							"Accept the classification, close this dialog",
							new Accept())));
			grid.add((ComponentIF) ClassesInFactory.this.accept.get(), new Rendering(2, 7)
					.fillHorizontal().north());
			// Save and Load are added only if ClassSerialization is created without an
			// IOException; otherwise the error is logged and the panel has neither button.
			try {
				final ClassSerialization serializer = new ClassSerialization(
						ClassesInFactory.this);
				final ButtonIF save = grid.create(ButtonIF.class,
						new ButtonAction("Save", "Save the classes",
								serializer.save()));
				grid.add(save, new Rendering(2, 8).fillHorizontal().north());
				final ButtonIF load = grid.create(ButtonIF.class,
						new ButtonAction("Load", "Load classes from a file",
								serializer.load()));
				grid.add(load, new Rendering(2, 9).fillHorizontal().north());
			} catch (final IOException ex) {
				Logger.getLogger(ClassesInFactory.class.getName()).log(
						Level.SEVERE, null, ex);
			}
			final ButtonIF cancel = grid.create(ButtonIF.class,
					new ButtonAction("Cancel",
							"Close this dialog and restore edited classification.",
							new GuiTask(new Cancelling())));
			grid.add(cancel, "Cancel", new Rendering(2, 10)
					.setFill("HORIZONTAL"));
			// Runs through a GuiTask after Check passes, setting the validity flag before enabling
			// Accept.
			final Command enableAccept = new Command() {
				@Override
				@ToInvokeLater
				public void execute() {
					ClassesInFactory.this.validClassification.set(true);
					ClassesInFactory.this.accept.get().setEnabled(true);
				}
			};
			final ButtonAction checkAction = new ClassificationCheck(
					ClassesInFactory.this, new GuiTask(enableAccept));
			final ButtonIF check = grid.create(ButtonIF.class, "Check",
					checkAction);
			check.setToolTipText("Check that classes cover the data and there is no overlap");
			grid.add(check,
					new Rendering(2, 6).setFill("HORIZONTAL"));
			// In editing mode the existing classes are loaded and sorted by
			// SingleClass.comparator, the same order used after each add.
			if (ClassesInFactory.this.editing
					&& (ClassesInFactory.this.clf != null)) {
				ClassesInFactory.this.classTableModel.get().addAll(
						ClassesInFactory.this.clf.classes());
				ClassesInFactory.this.classTableModel.get().sort(
						SingleClass.comparator());
			}
		}
	}

	/**
	 * Shows two columns, Definition from each class's set and Label from its label, and writes
	 * edited labels back through setLabel with a String.
	 */
	private class ClassTableModel extends ListAsTableModel<ClassDef> {
		public ClassTableModel() throws NoSuchMethodException {
			super(new ArrayList<>(), ClassDef.class);
			this.show("set", "Definition");
			this.show("label", "Label");
			this.setBy("setLabel", String.class);
		}
	}

	/**
	 * For each selected row, a Union set is split into its parts and any other set is returned
	 * whole. For example, selecting one class whose union has two parts plus one plain class
	 * returns three value sets. The rows are then removed.
	 */
	private class SplitListener implements Command {
		@Override
		@ToInvokeLater
		public void execute() {
			final int[] selectedClasses = ClassesInFactory.this.classTable
					.get().getSelectedRows();
			final List<ValueSet> list = new ArrayList<>();
			list.clear();
			for (final int index : selectedClasses) {
				final ClassDef cls = ClassesInFactory.this.classTableModel
						.get().get(index);
				final ValueSet classSet = cls.set();
				if (Union.class.isInstance(classSet)) {
					list.addAll(Union.class.cast(classSet).split());
				} else {
					list.add(classSet);
				}
			}
			// The values are added before the rows are removed, because removal shifts the row
			// indexes held in selectedClasses.
			ClassesInFactory.this.values.addAll(list);
			ClassesInFactory.this.classTableModel.get()
					.remove(selectedClasses);
		}
	}

	private class UnselectListener implements Command {
		@Override
		@ToInvokeLater
		public void execute() {
			ClassesInFactory.this.classTable.get().clearSelection();
		}
	}

	private class ShowListener implements Command {
		@Override
		@ToInvokeLater
		public void execute() {
			// Only the first selected row is edited, and an unselect command is passed so the
			// selection can be cleared afterwards.
			if (ClassesInFactory.this.classTable.get().getSelectedRows().length > 0) {
				final int index = ClassesInFactory.this.classTable.get()
						.getSelectedRows()[0];
				new ClassShow(ClassesInFactory.this,
						(ListContainer) ClassesInFactory.this.classTableModel.get(), index,
						ClassesInFactory.this.values.values(),
						new UnselectListener()).gui();
			}
		}
	}

	/**
	 * Numbers the rows from 1 in table order and sets each label from the subclass. For example,
	 * LabelingByIndex labels three rows "1", "2" and "3". The table is then refreshed.
	 */
	private abstract class Labeling implements Command {
		@Override
		@ToInvokeLater
		public void execute() {
			ClassesInFactory.this.labelEditor.stopCellEditing();
			int index = 0;
			for (final ClassDef cls : ClassesInFactory.this.classTableModel
					.get().asList()) {
				++index;
				cls.setLabel(this.label(cls, index));
			}
			ClassesInFactory.this.classTableModel.get().fireTableDataChanged();
		}

		protected abstract String label(ClassDef cls, int index);
	}

	private class LabelingByIndex extends Labeling {
		private LabelingByIndex() {
		}

		@Override
		protected String label(final ClassDef cls, final int index) {
			return Integer.toString(index);
		}
	}

	private class LabelingByDefinition extends Labeling {
		private LabelingByDefinition() {
		}

		@Override
		protected String label(final ClassDef cls, final int index) {
			return cls.set().toString();
		}
	}

	/**
	 * Keeps table order and collapses rows that are equal by ClassDef equality.
	 */
	private static class ClassSet extends LinkedHashSet<ClassDef> {
	}

	@Override
	public SingleClassification create() {
		final ClassSet set = new ClassSet();
		final HolderProxy<ClassSet> holder = new HolderProxy<>(set,
				ClassSet.class);
		// Copies the table contents on the GUI thread
		new SmallGuiTask() {
			@Override
			public void run() {
				holder.get().addAll(ClassesInFactory.this.classTableModel.get().asList());
			}
		};
		final List<SingleClass> classList = new ArrayList<>();
		// Each row is bound to the current dataset with forData, and the result must be a
		// SingleClass or the cast throws ClassCastException.
		for (final ClassDef cls : holder.get()) {
			classList.add((SingleClass) cls.forData(this.data.get()));
		}
		// The variable is looked up again in the current dataset by name rather than taken from
		// the stored vector.
		final BaseVec var = this.data.get().variable(this.variable.nameString());
		final SingleClassification created = new SingleClassification(this.data
				.get(), var, classList);
		created.setName(this.name.value());
		return created;
	}

	/**
	 * Runs the rejection before closing, so the rejection still sees the table rows, because
	 * closing clears them.
	 */
	private class Cancelling implements Command {
		@Override
		public void execute() {
			ClassesInFactory.this.rejection.execute();
			ClassesInFactory.this.closing.get().execute();
		}
	}

	/**
	 * Runs off the GUI thread. If the check fails, valid throws DontContinueException, which ends
	 * this method before acceptance, rejection or closing.
	 */
	private class Accept implements Command, Runnable {
		private final AtomicBoolean valid;

		public Accept() {
			this.valid = new AtomicBoolean();
		}

		@Override
		@ToSubmit
		public void execute() {
			this.valid.set(new ClassificationCheck(ClassesInFactory.this)
					.valid(ClassificationCheck.Style.NO_OK_MESSAGE));
			final boolean valid_ = this.valid.get();
			ClassesInFactory.this.validClassification.set(valid_);
			ClassesInFactory.this.labelEditor.stopCellEditing();
			if (valid_) {
				ClassesInFactory.this.acceptance.get().execute(
						ClassesInFactory.this.create());
			} else {
				ClassesInFactory.this.rejection.execute();
			}
			// The button state and the close are passed to run on the GUI thread, after acceptance
			// or rejection has finished.
			Background.invokeLater((Runnable) this);
		}

		@Override
		@ToInvokeLater
		public void run() {
			ClassesInFactory.this.accept.get().setEnabled(this.valid.get());
			ClassesInFactory.this.closing.get().execute();
		}
	}

	@Override
	public List<ClassDef> classes() {
		return this.classTableModel.get().asList();
	}

	public boolean validClassification() {
		return this.validClassification.get();
	}

	/**
	 * Builds the class from the stored variable alone, while replaceClassesBy also passes the
	 * classifier.
	 */
	@Override
	public SingleClass create(final ValueSet set) {
		return new SingleClass(this.variable, set);
	}

	@Override
	public EditableString name() {
		return this.name;
	}

	private ListAsTableModel<ClassDef> classModel() {
		return this.classTableModel.get();
	}

	@Override
	public TableIF classTable() {
		return this.classTable.get();
	}

	/**
	 * Rebuilds each loaded class against this classifier and variable and keeps only its set and
	 * label. Unlike addAll, it neither sorts nor relabels.
	 */
	@Override
	public void replaceClassesBy(final ClassList list) {
		this.classModel().clear();
		for (final ClassDef cls : list) {
			final SingleClass loaded = new SingleClass(this.clf,
					this.variable, cls.set());
			loaded.setLabel(cls.label());
			this.classModel().add(loaded);
		}
	}

	@Override
	public ClassDef get(final int index) {
		return this.classModel().get(index);
	}

	private void remove(final int[] indexes) {
		this.classModel().remove(indexes);
	}

	/**
	 * Re-sorts after every add, so row indexes taken before the call may point to different
	 * classes afterwards.
	 */
	private void add(final ClassDef cls) {
		this.classModel().add(cls);
		this.classModel().sort(SingleClass.comparator());
	}

	/**
	 * Removes all the given rows and inserts one class in their place, for example several
	 * selected classes merged into one.
	 */
	@Override
	public void replace(final int[] indexes, final ClassDef newCls) {
		this.remove(indexes);
		this.add(newCls);
		this.defaultLabeling();
	}

	@Override
	public void addAll(final List<? extends ClassDef> classList) {
		this.classModel().clear();
		this.classModel().addAll(classList);
		this.classModel().sort(SingleClass.comparator());
		this.defaultLabeling();
	}

	@Override
	public int[] getSelectedRows() {
		return this.classTable().getSelectedRows();
	}

	@Override
	public List<ClassDef> asList() {
		return this.classModel().asList();
	}

	// Numeric labels are replaced by the class definition; other labels are kept.
	private void defaultLabeling() {
		// A label counts as numeric when Integer.parseInt accepts it, such as "3" or "-1". Labels
		// like "1.5", "high", an empty or null label, and numbers beyond the int range throw and
		// are kept.
		int index = 0;
		final Labeling labeler = new LabelingByDefinition();
		for (final ClassDef cls : this.classModel().asList()) {
			final String current = cls.label();
			boolean preserve = false;
			try {
				Integer.parseInt(current);
			} catch (final NumberFormatException ex) {
				preserve = true;
			}
			++index;
			if (!preserve) {
				cls.setLabel(labeler.label(cls, index));
			}
		}
		this.classModel().fireTableDataChanged();
	}
}

package talratia.data;

import components.tables.ColumnCollectionTableModel;
import components.tables.ListTableColumn;

import talratia.data.role.CurrentData;
import talratia.output.FormattedTableModel;
import talratia.output.IntegerColumn;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

import matrix.BaseVec;
import matrix.Counter;

import util.comparators.DefaultComparator;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;

/**
 * The data table for viewing the data in a
 * {@link DatasetIF}.
 * 
 *
 **/
public class Observations extends TableContainer implements TitleSource {

    private final DatasetIF data;
    private final ColumnCollectionTableModel model;
    @GuardedBy("this")
    private GridBag grid;

    /**
     * Shows a data set using the given table model.
     *
     * @param model A ColumnCollectionTableModel.
     * @param data A dataset to see.
     **/
    private Observations(ColumnCollectionTableModel model,
                         DatasetIF data) {
        // The formatted wrapper is built around the same model kept below, so columns added to it
        // appear in the table.
        super(new FormattedTableModel(model));
        this.model = model;
        this.data = data;
    }

    /**
     * Shows a data set in a table.
     *
     * @param data Data to show.
     **/
    public Observations(DatasetIF data) {
        this(new ColumnCollectionTableModel(), data);
    }

    @Override
    public HtmlCode title() {
        return new HtmlCode().text("Data set " + data.nameString());
    }

    @Override
    public HtmlCode description() {
        HtmlCode code = new HtmlCode();
        if (data instanceof FileDatasetIF) {
            code.text("Original data set: "
                      + FileDatasetIF.class.cast(data).originalFilePath());
        }
        return code;
    }

    @Override
    public synchronized GridBag gui() {
        // The columns are added only on the first build. Data that arrives later is not shown
        // without a new Observations.
        if (grid == null) {
            grid  = super.gui();
            if (data != null && data.hasRealData())  {
                updateModel();
            }
        }
        return grid;
    }

    /**
     * Sets the model for the variables: adds a column for each
     * variable in the data set.
     *
     **/
    private void updateModel() {
        new SmallGuiTask() {
            @Override
            public void run() {
                addWithDefaults(new TableTitle(Observations.this));
                setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                // Add a column with the record numbers.
                List<Integer> list = new Counter(data.dim()).toList();
                list.remove(0);
                model.add(new IntegerColumn("Record",
                                            "intValue",
                                            list));

                for (BaseVec variable : data.variables()) {
                    model.add(new VariableModel(variable));
                }
                // The weights column is shown only when this data set is the current sample,
                // compared by identity.
                if (CurrentData.sample().actor() == data) {
                    model.add(new VariableModel("Weights",
                                                CurrentData.sample().weight().actor()));
                }
            }
        };
    }

    /**
     * Displays the data.
     *
     * 
     **/
    private class VariableModel
            extends ListTableColumn<Number, Number>
             {

        /**
         * Sets up a column with a given name.
         * 
         * @param name The name of the column.
         * @param var The variables, a list of numbers.
         **/
        public VariableModel(String name, BaseVec var) {
            // Missing cells show as NaN. The false argument is passed to ListTableColumn as given.
            super(name, var, false, Double.NaN);
        }

        /**
         * Uses the variable's name for the column.
         * 
         * @param var The actual data.
         **/
        public VariableModel(BaseVec var) {
            this(var.nameString(), var);
        }
        
        @Override
        protected Number value(Number elem) {
            return elem;
        }

        @Override
        public Comparator<? super Number> getComparator() {
            return new DefaultComparator<>(Number.class);
        }
    }
}

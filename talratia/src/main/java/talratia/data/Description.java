/*
 * Builds a table of summary statistics for a dataset and supplies its title and description as
 * HTML. The constructor makes one Statistics entry per variable, adds a weights entry when the
 * dataset is the current sample's actor, and then adds six columns and a title on a GUI task. The
 * raw column model is kept in a field while the superclass shows it through a formatting wrapper.
 * The title and description are read later from the stored dataset under this object's lock.
 */
package talratia.data;

import components.tables.ColumnCollectionTableModel;

import talratia.data.role.CurrentData;
import talratia.output.DoubleColumn;
import talratia.output.FormattedTableModel;
import talratia.output.StringColumn;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.ArrayList;
import java.util.List;

import matrix.BaseVec;
import matrix.ByteVec;
import matrix.IVec;
import matrix.Statistics;
import matrix.StringVec;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.html.HtmlCode;

public class Description extends TableContainer implements TitleSource {

    /**
     * Set only when the constructor gets a non-null dataset; title and description read it under
     * the same lock that guards it.
     */
    @GuardedBy(value = "this")
    private DatasetIF data;
    private final ColumnCollectionTableModel model;

    /**
     * Keeps the unwrapped model so that columns can be added to it directly, while the superclass
     * works with the FormattedTableModel around it.
     */
    private Description(final ColumnCollectionTableModel model) {
        super(new FormattedTableModel(model));
        this.model = model;
    }

    public Description(final DatasetIF data) {
        this(new ColumnCollectionTableModel());
        if (data != null) {

            this.data = data;
            final List<Statistics> statistics = new ArrayList<Statistics>();
            for (BaseVec variable : data.variables()) {
                statistics.add(new Statistics(variable.nameString(), variable));
            }
            // This is an identity test, so the weights row appears only when this exact dataset is
            // the current sample's actor.
            if (data == CurrentData.sample().actor()) {
                statistics.add(new Statistics("Weights", CurrentData.sample().weight().asVec()));
            }
            // When there are no variables and no weights row, no GUI task is scheduled, so the
            // table gets no columns and no title.
            if (!statistics.isEmpty()) {
                new SmallGuiTask() {

                    @Override
                    public void run() {
                        // Every column is built from the same statistics list, so the column order
                        // set here is the order shown: name and type first, then min, max, mean
                        // and missing count.
                        model.add(new StringColumn("Variable", "name", statistics));
                        model.add(new StringColumn("Type", "type", statistics));

                        model.add(new DoubleColumn("Min", "min", statistics));
                        model.add(new DoubleColumn("Max", "max", statistics));

                        model.add(new DoubleColumn("Mean", "mean", statistics));
                        model.add(new DoubleColumn("Missing", "noOfMissing", statistics));
                        // The title goes on last, after all six columns exist.
                        addWithDefaults(new TableTitle(Description.this));
                    }
                };
            }
        }
    }

    /**
     * Picks a vector class by element type: Byte gives ByteVec, Short or Integer gives IVec, Long
     * or Double gives Vec, and any other type, such as Float, gives StringVec.
     */
    public static BaseVec toVec(final BaseVec var) {
        BaseVec vec;
        if (var.type() == Byte.class) {
            vec = new ByteVec(var);
        }
        else if (var.type() == Short.class || var.type() == Integer.class) {
            vec = new IVec(var);
        } else if (var.type() == Long.class || var.type() == Double.class) {
            vec = new Vec(var);
        } else {
            vec = new StringVec(var);
        }
        return vec;
    }

    @Override
    public synchronized HtmlCode title() {
        return new HtmlCode().text(data.nameString());
    }

    @Override
    public synchronized HtmlCode description() {
        final HtmlCode code = new HtmlCode();
        // Both record and observation counts come from dim; for example 3 variables with dim 1
        // gives "3 variables, 1 record and 1 observation. ".
        code.text(plural(data.variables().size(), "variable") + ", " + plural(data.dim(), "record") + " and "
                + plural(data.dim(), "observation") + ". ");
        // The path line is added only for datasets backed by files.
        if (data instanceof FileDatasetIF) {
           code.p().text("Original data set: " +  FileDatasetIF.class.cast(data).originalFilePath());            
        }
        return code;
    }

    /**
     * The "s" is added for every count except 1, so 0 gives "0 records".
     */
    private String plural(final int i, final String base) {
        final StringBuilder builder = new StringBuilder();
        builder.append(i);
        builder.append(" ");
        builder.append(base);
        if (i != 1) {
            builder.append("s");
        }
        return builder.toString();
    }
}

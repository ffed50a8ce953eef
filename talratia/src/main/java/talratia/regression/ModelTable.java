/*
 * Shows a linear regression's coefficients as a parameter table with standard error and t-test
 * columns, whose values are read from the regression for each row. show() queues a Show command
 * that creates or refreshes the title and then, only when the output page and the GUI both exist,
 * reloads one row per beta component plus sigma2. Once the rows are in, it fires the READY target
 * on the regression's commands and expectations and places the table on the page.
 */
package talratia.regression;

import components.tables.ListTableColumn;

import talratia.Main;
import talratia.book.AbstractPageClass;
import talratia.output.TableTitle;
import talratia.parameters.BetaParameter;
import talratia.parameters.Parameter;
import talratia.parameters.ParameterTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import util.command.Command;
import util.comparators.AbsoluteComparator;
import util.concurrent.Background;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeLater;
import util.html.HtmlCode;
import util.tests.TargetState;

/** A simple table to show coefficients, standard errors, etc. 
 */
public class ModelTable extends ParameterTable {
    private final LinearRegression regression;
    private final Class<? extends AbstractPageClass> output;
    static public final TargetState READY = new TargetState("TableReady");
    /**
     * Created on the first Show execution and only refreshed afterwards.
     */
    @ThreadConfined("EDT") private TableTitle title;
    
    public ModelTable(LinearRegression regression, Class<? extends AbstractPageClass> output) {
        this.regression = regression;
        this.output = output;
        // The standard error column comes before the t-test column.
        addColumn(new StdErrColumn(this.parameters()));
        addColumn(new TColumn(this.parameters()));

    }
    
    public class TColumn extends ListTableColumn<Parameter,Double> {
        private final Double DEFAULT = Double.NaN;
        public TColumn(List<Parameter> parameters) {
            super("t-test",parameters,false,Double.NaN);
        }
        
        @Override
        protected Double value(Parameter elem) {
            Double value = DEFAULT;
            if (BetaParameter.class.isInstance(elem)) {
                AuxiliaryVariable x = regression.x().get(BetaParameter.class.cast(elem).x());
                // The constant gets no t value; it and non-beta rows such as sigma2 show NaN.
                if (!x.equals(regression.x().constant())) value = regression.t(x);
            }
            return value;
        }

        @Override
        public Comparator<? super Double> getComparator() {
            // Sorted by absolute value, so -3 ranks above 2.
            return new AbsoluteComparator();
        }
    }
    
    public class StdErrColumn extends ListTableColumn<Parameter,Double> {
        private final Double DEFAULT = Double.NaN;
        public StdErrColumn(List<Parameter> parameters) {
            super("std. error",parameters,false,Double.NaN);
        }

        @Override
        protected Double value(Parameter elem) {
            Double value = DEFAULT;
            if (BetaParameter.class.isInstance(elem)) {
                // Rows that are not beta parameters, such as sigma2, show NaN.
                value = regression.std_err(BetaParameter.class.cast(elem));
            }
            return value;
        }
        
        @Override
        public Comparator<? super Double> getComparator() {
            return new AbsoluteComparator();
        }
    }
    
    /** Show the table of coefficients */
    public void show(){
        Background.invokeLater(new Show());
    }
    
    private class Show implements Command {

        @ToInvokeLater @Override
        public void execute() {
            if (title == null) {
                title = new TableTitle(ModelTable.this);
                addWithDefaults(title);
            }
            else {
                title.sourceChanged();
            }
            // The title is set up first; rows are only filled once the output page and the GUI
            // exist.
            if (Main.book().page(output) == null || gui() == null) return;
            clearRows();
            List<Parameter>beta = new ArrayList<>(regression.beta().components()); 
            for (Parameter parameter : beta) {
                addParameter(parameter);
            }
            addParameter(regression.sigma2());
            // Fired after all rows are added, so anything waiting on READY sees a complete table.
            regression.commands().execute(READY, ModelTable.this);
            regression.expectations().execute(READY, ModelTable.this);
            Main.book().page(output).setOutput(gui().container());
        }
        
    }

    @Override
    public HtmlCode title() {
        // Requires the response to have an actor.
        return new HtmlCode().text("Linear Regression Model of ").plus(this.regression.y().actor().name().toCode());
    }

    @Override
    public HtmlCode description() {
        return this.regression.tableDescription();
    }
}

/*
 * Shows a Matrix as a table: an integer "Row" column built by Counter from the row count, then one
 * double column per matrix column, named "Column 0", "Column 1" and so on. Subclasses supply the
 * title and description, and the container itself is passed to its TableTitle.
 */
package talratia.output;

import components.tables.ColumnCollectionTableModel;

import java.util.List;

import matrix.Counter;
import matrix.Matrix;

import util.html.HtmlCode;

public abstract class MatrixTable  extends TableContainer implements TitleSource{
    private final List<Integer> rowVector;
    private final ColumnCollectionTableModel model;
    
    /**
     * The model comes in as a parameter so that one instance can be wrapped for the superclass and
     * also kept in the field, where the public constructor then adds the columns.
     */
    private MatrixTable(ColumnCollectionTableModel model, Matrix matrix){
        super(new FormattedTableModel(model) );
        
        this.model= model;
        rowVector= new Counter(matrix.rows() ).toList();
    }
    
    public MatrixTable( Matrix matrix){
        this(new ColumnCollectionTableModel(), matrix);
        
        this.add(new TableTitle(this) );
        
        model.add(new IntegerColumn("Row", "intValue", rowVector ) );
        for (int c=0; c< matrix.cols(); c++){
            model.add(new DoubleColumn("Column "+c, "doubleValue", matrix.col(c).toList() ));
        }
    }
    
    @Override
    abstract public HtmlCode title();

    @Override
    abstract public HtmlCode description();
}

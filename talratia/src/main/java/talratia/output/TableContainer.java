/*
 * Lays out a table in a scroll pane, with ornaments either above it at cell (0,0) or in a row
 * below it, one per column. Ornaments given before the grid exists are queued and placed in list
 * order when gui() first builds the grid. Later ones go straight into the built grid, which is
 * then repacked along with its parent. The GUI changes made after construction run as
 * SmallGuiTasks and act on the table created during the build.
 */
package talratia.output;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.AspectedDimension;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ScrollPaneIF;
import util.gui.TableIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

//  This class is a container for a table together with its ornaments.
public class TableContainer implements Gui, Serializable{

    /**
     * Null until gui() builds it; add() and addWithDefaults() read it to choose between queuing
     * and placing directly.
     */
    private GridBag grid;
    private final TableModel model;
    @ThreadConfined("EDT" )   private TableIF table;
    /**
     * Copy-on-write, so setVisible's loop can iterate it while ornaments are added from another
     * thread.
     */
    private final CopyOnWriteArrayList<TableOrnament> ornaments;
    
    /**
     * The scroller spans WIDTH grid columns and HEIGHT grid rows; maxWidth ornaments span the same
     * WIDTH columns.
     */
    public static final int WIDTH= 6;
    public static final int HEIGHT= 4;
    public static final int PIXEL_WIDTH= 380;
    public static final int MARGIN= WIDTH*30;
    public static final int SCROLLER_WIDTH= 560;
    
    /**
     * The row just below the scroller, set during the build; ornaments placed below go into its
     * next free column.
     */
    @ThreadConfined("EDT") private int buttonRow;
    
    private final AtomicBoolean heightIncreasedAlready;

    public static final long serialVersionUID = 190308L;
    
    private final boolean useHorizontalScrollBar;
    
    public TableContainer( TableModel model, boolean useHorizontalScrolling, TableOrnament... ornaments){
        this.model= model;
        heightIncreasedAlready= new AtomicBoolean( false );
        useHorizontalScrollBar= useHorizontalScrolling;
        
        this.ornaments= new CopyOnWriteArrayList(Arrays.asList( ornaments) );
        // A model that is also an ornament is placed before all the ornaments passed in.
        if ( TableOrnament.class.isInstance( model) ) 
            this.ornaments.add(0, TableOrnament.class.cast(model));
        
        new SmallGuiTask(  ){
            @Override
            public void run(){ }
        };
    }
    
    public TableContainer( TableModel model, TableOrnament... ornaments){
        this(model, true, ornaments);
    }
    
    // The default ornaments for a table
    public TableContainer( TableModel model, TableTitle title){
        
        // The ornaments come in this order: title, report, printer, text export; the title is also
        // given to the report and the printer.
        this( 
            model,
            title,
            new TableReport( title, model),
            new TablePrinter( title, model),
            new TextExport( model)
        );
    }

    public static int scrollerWidth(){
        return TableContainer.SCROLLER_WIDTH;
    }
    
    // Returns the grid with the table and buttons 
    public synchronized GridBag gui( ){
        if ( grid == null ) grid= new GridFactory( new GuiBuilder()  ).createWithoutClearing();
        return grid;
    }

    // Removes all components from the table
    public void clear(){
        table.removeAll();
    }

    private class GuiBuilder implements GridBuilder{
        public void build(GridBag grid) {
            // The table stays null until this point; setAutoResizeMode, setVisible and
            // changeColumnWidth check for that.
            table= grid.create( model );
            
            table.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
            table.setDefaultRenderer( FormattedNumber.class, FormattedNumber.renderer() );
            
            ScrollPaneIF container= grid.create(ScrollPaneIF.class);
            
            if ( useHorizontalScrollBar ){
                container.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }
            else container.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            
            container.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            
            container.setViewportView( table );
            
            // Row 0 is left free for an ornament placed above the table.
            Rendering cRender= new Rendering( 0, 1).setSize( WIDTH, HEIGHT ).fillBoth();
            grid.add( container,  "container", cRender);
            
            synchronized( TableContainer.this ){
                // Taken after the scroller is added, so ornaments placed below start on the row
                // after its last row.
                buttonRow= grid.lastRow() +1;
            }
           
            synchronized( ornaments){
                for ( TableOrnament ornament : ornaments ){
                    addToGrid(grid, ornament);
                }
            }
            
            grid.pack();
            
            // The scroller gets a 4:3 size from its width, and its maximum and minimum are the same
            // size so it cannot grow past it, nor shrink to its header when a page narrower than
            // its grid lays the grid out at minimum sizes.
            Dimension scrollerSize= AspectedDimension.dim43( SCROLLER_WIDTH ).horizontal();
            container.setPreferredSize(scrollerSize);
            container.setMaximumSize(scrollerSize);
            container.setMinimumSize(scrollerSize);

            // The viewport prefers a 4:3 size derived from PIXEL_WIDTH, which is narrower than the
            // scroller's SCROLLER_WIDTH.
            Dimension tableSize= AspectedDimension.dim43( PIXEL_WIDTH ).horizontal();
            table.setPreferredScrollableViewportSize( tableSize );
        }
    }
    
    // Adds a TableOrnament; directly to the GUI if it is already created
    public final void add( TableOrnament ornament){
        boolean nullGrid;
        
        synchronized( this ){ nullGrid= grid == null; }
        
        // Before the grid exists, the ornament is only queued, and the build places it later.
        if ( nullGrid ) ornaments.add( ornament);
        else {
            synchronized( this ){
                // Once the grid exists, the ornament is placed but not added to ornaments. An
                // ornament meant for the top is placed only while cell (0,0) is empty; otherwise
                // it is not placed at all.
                if ( ornament.maxWidth() ) ornament.gui().setFullWidth( WIDTH );

                if ( ornament.below() ){
                    grid.addNextCol( ornament.gui(), buttonRow );
                }
                else if ( !gui().hasComponentAt(0, 0) ){
                    grid.add(ornament.gui(), 0, 0);
                }
                
                // Repacks this grid and, when it is nested, its parent, so the new ornament gets
                // space.
                grid.packWithoutClearingContainer();
                if ( grid.parent() != null ) grid.parent().packWithoutClearingContainer();
            }
        }
    }
    
    // Adds the ornament to the given grid
    private 
    final void addToGrid( GridBag grid, TableOrnament ornament){
        // Full-width ornaments span the WIDTH columns that the scroller uses.
        if ( ornament.maxWidth() ) ornament.gui().setFullWidth( WIDTH );
        
        synchronized( this ){
            if ( ornament.below() ){
                grid.addNextCol(  ornament.gui(), buttonRow );
            }
            else grid.add( ornament.gui(), 0, 0);
        }
    }

    // Adds the ornaments in the default order
    public final void addWithDefaults(TableTitle title){
        // Each call goes through add(), so before gui() these are queued in this order, after any
        // ornaments given to the constructor.
        add(title);
        add( new TableReport( title, model() ) );
        add( new TablePrinter( title, model() ) );
        add( new TextExport( model() ) );
        
        synchronized( this ){
            if ( grid != null && grid.parent() != null ){
                grid.parent().packWithoutClearingContainer();
               }
        }
    }
    
    // Changes all rows' heights by this factor, only the first time it is called
    protected final void increaseRowHeight( final double factor){
        new SmallGuiTask(  ){
            @Override
            public void run(){
                // compareAndSet makes only the first call per container take effect. Example:
                // factor 1.3 and row height 16 give 20.8, which the cast cuts to 20.
                if ( heightIncreasedAlready.compareAndSet(false, true) ){
                    double h= factor*table.getRowHeight();
                    table.setRowHeight( (int) h );
                    table.repaint();
                }
            }
        };
    }
    
    // Sets the auto resize mode of the table
    protected final void setAutoResizeMode( final int mode) { 
         new SmallGuiTask(){
            @Override
            public void run(){
                if ( table != null  )
                    table.setAutoResizeMode(mode);
            }
        };
    }
    
    // Sets the table enabled or not
    public final void setEnabled(final boolean enable){
        new SmallGuiTask(){
            @Override
            public void run(){
                table.setEnabled(enable);
            }
        };
    }
    
    // Sets this container visible
    public final void setVisible(final boolean visible){
        new SmallGuiTask(){
            @Override
            public void run(){
                // Ornaments are shown or hidden through their own grids together with the table.
                for (TableOrnament ornament : ornaments ) ornament.gui().setVisible(visible);
                
                if (table != null) table.setVisible(visible);
            }
        };
    }

    // Changes the preferred width of a column by this factor
    protected final void changeColumnWidth(final int index, final double factor) { 
        new SmallGuiTask(  ){
            @Override
            public void run(){
                if ( table != null && table.getColumnModel() != null ){
                    TableColumn column= table.getColumnModel().getColumn(index);
                    // Scales the current width, not the preferred one: a 100-pixel column with
                    // factor 0.5 gets a preferred width of 50; index is a column-model index.
                    double w= column.getWidth();
                    w*= factor;
                    column.setPreferredWidth( (int) w );
                }
            }
        };
    }
    
    public final TableModel model(){
        return model;
    }
}

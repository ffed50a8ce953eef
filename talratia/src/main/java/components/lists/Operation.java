package components.lists;

import components.buttons.ButtonAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ThreadConfined;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * Gui component that is a button which, once pressed, submits this operation
 * to the background thread, where it is performed on the objects selected in the list.
 * 
 * <p>Call list() to get the list upon which to perform the operation, and
 * {@link #selected()} or {@link #selectedIndices()} to get the current selection.
 * 
 * @param <T> class of the items in the list                                                    
 */
@SuppressWarnings("serial")
public abstract
class Operation<T> implements Callable<Boolean>, Commandable, Serializable, Gui {
   /** Button to perform the operation */
   private AtomicReference<ButtonIF> trigger;   
   
   /** items in the list */
   @ThreadConfined ("EDT")
   private ListIF<T> list;
    
   /** the type that the button works with */
   private final Class<? extends T> type;
   
   /** Commands executed at target states, for tests */
   public final TargetedCommands commands;
   
   /** For observing this */
   public static final TargetState submitted = new TargetState ("Submitted call");
   
   /** Expectations checked at target states, for tests */
   public final Expectations expectations;
   
   private static final String TOOLTIP = "Push to execute this operation";
   
   /** Tool tip text for the end user */
   private final AtomicReference<String> tooltip;
   
   /**
    * Instance of GridBag used in gui() method.
    * Since we only build the interface once, the grid is saved
    */
   @GuardedBy ("this")
   private GridBag grid;
   
   
    /**
     * Constructor.
     * @param list where select occurs
     * @param type of the object
     */
    public Operation (final ListIF<T> list, final Class<? extends T> type) {
       // Both the list and the element type must be non-null; they are used for every selection
       // read.
       PreCondition.notNull ("arg", list, type);
       this.list= list;
       this.type= type;
       trigger = new AtomicReference<> (null);
       commands = new TargetedCommands ();
       expectations = new Expectations ();
       // The default tooltip applies unless the three-argument constructor or setToolTipText
       // replaces it.
       tooltip = new AtomicReference<> (TOOLTIP);
    } 
    
    /**
     * Constructor.
     * @param list where select occurs
     * @param type of the object
     * @param tooltip for accompaying text component
     */
    public Operation (final ListIF<T> list,
    		          final Class<? extends T> type,
                      final String tooltip) {
       this (list, type);
       this.tooltip.set (tooltip);
    }
    
    /**
     * GridBuilder to parameterize the GridFactory.
     */
    private class Builder
          implements GridBuilder {
       @Override
       public void build (final GridBag grid) {
          // The tooltip is read when the grid is built, so setToolTipText has no effect on a
          // button that is already built.
          ButtonAction action = new ButtonAction 
                                     (name (), tooltip.get (), 
                                                    new OperationAction ());
          // trigger is only set once gui has been called; before that it holds null.
          trigger.set (grid.createButton (action));  
          grid.add (trigger.get (), "trigger", new Rendering (0, 0));
       } // build
    } // Builder
    
    @Override
    public synchronized GridBag gui () {
       // Built lazily and only once under the lock; later calls return the same grid, so all
       // callers share one button.
       if (grid == null)
          grid = new GridFactory (new Builder ()).create ();
       return grid;
    }
    
    /**
     * Returns this operation, whose gui holds the button.
     */
    public Gui trigger () { return this; }
    
    /**
     * Changing the tool tip text.
     * 
     * @param tooltip for accompaying text component
     */
    public void setToolTipText (final String tooltip) { this.tooltip.set (tooltip); }
   
    /** 
     * Background thread use to get selected objects. Do not call from the EDT, because
     * it waits for the EDT to read the selection.
     * 
     * @return list with selected objects currently selected by user; caller is
     *         allowed to mutate the result
     */
    protected List<T> selected () {
       final List<T> selected = new ArrayList<> ();
       // Blocks until the event thread has read the selection; calling this from the event thread
       // itself would wait on itself.
       Background.invokeAndWait (new Runnable () {
          @Override
          public void run () {
             // Only selected values of the given type are collected.
             for (T item : list.getSelectedValues (type))
                selected.add (item);
          }
       });
       // A fresh list on each call, so callers may change it without touching the selection.
       return selected;   
    }
    
    /**
     * Background thread use to get selected indices. Do not call from the EDT, because
     * it waits for the EDT to read the selection.
     * 
     * @return list with indices currently selected by user; caller is
     *         allowed to mutate the result
     */
    protected List<Integer> selectedIndices () {
       final List<Integer> selected = new ArrayList<> ();
       Background.invokeAndWait (new Runnable () {
          
          @Override
          public void run () {
             // Indices are read on the event thread, where the list is confined.
             int [] indices = list.getSelectedIndices();
             for (int selectedIndex : indices)
                selected.add(Integer.valueOf (selectedIndex));
          }
       });
       return selected;   
    }
     
    /** @return list upon which to perform the operation */
    protected ListIF<T> list() { return list; }
     
    /**@return commands for test */
    protected TargetedCommands commands() {  return commands;   }
    
    /**@return expectations for test */
    protected Expectations expectations() { return expectations; }
    
    // ---------------------- abstract methods ------------------------------
    /** @return text to be put on the button */
    abstract public String name (); 
    
    /**
     * Performs the operation on the set of selected objects.
     * @return result of the operation
     */
    @Override
    abstract public Boolean call();
  
    /**
     * Submits this operation to the background thread when the button
     * is pressed.
     */
    private class OperationAction
          implements Command {
      
       @Override
       public void execute () {
             // The button press only queues call on the background thread; the future lets tests
             // wait for it to finish.
             Future<Boolean> future = Background.submit (Operation.this);
             commands.execute (submitted, future);
             expectations.execute (submitted, future);
       }
    }

    // ---------------------- Commandable methods ------------------------------
   
    @Override
    public void add (TargetedCommand command) { commands.add (command); }
    
    @Override
    public void add (Expectation expectation) { expectations.add (expectation); }
    
} // Operation

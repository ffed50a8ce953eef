package components.lists;

import components.edit.EditableString;

import talratia.exception.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import util.concurrent.Background;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.ButtonIF;
import util.gui.Closer;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.ListIF;
import util.name.MutablyNamed;
import util.name.NameComparator;
import util.tests.TargetState;

/**
 * A renaming operation used to define a command for   
 * the associated button.
 * 
 * <p>When the command is executed, a dialog pops up so the user can enter
 * the new name. A new name is rejected if the subclass finds it, typically
 * because it is already in the list.
 * 
 * <p>The initial state of the button is
 * <br>{@code enabled == true}, {@code text == "Rename"}.
 *                                                                       
 * In case of error, a message is logged.
 *                                                                                               
 * @param <T> class of the items in the list
 */
public abstract
class Rename<T extends MutablyNamed> extends Operation<T> {
   /** The input component for the new name, if any */
   private final AtomicReference<EditableName> name;
   
   /** The selected thing to be renamed */
   private final AtomicReference<T> selected;
   
   /** String indicating a duplicate name */
   public static final String FOUND = "Another item has this name";
   
   /** Title of the rename dialog */
   private final String dialogTitle;
   
   @ThreadConfined ("EDT")
   private DialogIF dialog;   
   
   /** A TargetState to know when the class has been initialized */
   public static final TargetState initialized = new TargetState ("Initialized gui");
   
   /** A TargetState to know when the name dialog has been opened */
   public static final TargetState opened = new TargetState ("Name dialog open");
   
   /** A TargetState to know when OK has been pressed on the name dialog   */
   public static final TargetState okAction = new TargetState 
                                      ("Name dialog closing after OK");
   
   /** A TargetState to know when the name dialog is closing  */
   public static final TargetState closeAction = new TargetState 
                                      ("Name dialog closing ");
   
   /**
    * Create an object without any selection.
    * 
    * @param list owner of name to be changed
    * @param type of the named items
    * @param dialogTitle title of the rename dialog
    */
   public Rename (final ListIF<T> list, final Class<T> type,
                  final String dialogTitle) {
      // The list and type are checked non-null by the superclass.
      super (list, type);
      name = new AtomicReference<> (null);
      selected= new AtomicReference<> (null);
      this.dialogTitle = dialogTitle;
      // Forces the button enabled on the event thread; this also builds the shared grid through
      // gui.
      new SmallGuiTask () {
         @Override
         public void run () { 
        	 trigger ().gui ().setEnabled (true); 
         }
      }; 
   }

   /**
    * Implements the delayed checking of found in the subclass. Typically, it is
    * looking for duplicate names
    * 
    * @param name name to be looked for
    * @return true if the name is "found"
    */
   protected abstract boolean found (String name);
   
   /**
    * Method to return the name of this command
    */
   @Override
   public String name () { return "Rename"; }
   
   /**
    * Determines whether or not the item is in the list by name
    * @param item is to be compared with the list
    * @return true if item is in the list
    */
   
   public boolean listContains (final String item) {
      boolean found = false;
      // Null elements in the model are not skipped here.
      for (T elem : list().getListModel().asList())
         if (elem.name ().toShortString ().equals (item))
            found = true;
      return found;
   }
   
   /**
    * Determines if the object being renamed is one that cannot be renamed
    * @param m object being renamed
    * @return true if m cannot be renamed
    */
   protected abstract boolean cannotRename (T m);
   
   /**
    * When the button is pressed, pop up the dialog box. Otherwise, do nothing
    * @return true
    */
   @Override
   public Boolean call () {
      Background.invokeLater ( new Runnable () {
         @Override
         public void run () {            
            // Each selected() call waits on the event thread; this code already runs there through
            // invokeLater.
            if (selected() != null && selected().size () != 0) 
               selected.set (selected ().get (0));
            else { ErrorLogger.get ().log (Level.INFO, "Select renameable item first"); return; }
               // This check runs only when an item is selected, so cannotRename gets that item.
               if (cannotRename (selected.get ()))
                  ErrorLogger.get ().log (Level.INFO, "This cannot be renamed");   
            else
               if (selected.get () != null) {
                  String defaultName = selected.get ().name ().toShortString ();
                  name.set (new EditableName (defaultName));  
   
                  DialogModel dialogModel = new DialogModel (
                                                  null, dialogTitle, name.get ().gui ());
                  // The dialog field is only written and read on the event thread, as its
                  // annotation states.
                  dialog = ComponentFactoryProxy.getFactory ().create (dialogModel);
                  name.get ().set (defaultName);
                  
                  // Added after OkAction, so the rename runs before the dialog closes.
                  name.get ().addActionListener (new Closer (dialog));
                  dialog.setVisible (true);
                  expectations ().execute (initialized, name.get ());
                  commands ().execute (opened, name.get ());
                  expectations ().execute (opened, name.get ());
               }
            // The selection is cleared after each attempt on a selected item, whether or not the dialog opened.
            list ().clearSelection ();
         }
      });
      return true;
   }
   
   /**
    * Renames an item; implemented by subclasses
    * 
    * @param m item to be renamed
    * @param name new name of the item
    */
   
   protected abstract void renaming (T m, String name);
   
   /**
    * Determines what happens when the ok button is pressed
    */
   private class OkAction implements ActionListener {
      /** Ok action generates notice */
      @Override
      public void actionPerformed (final ActionEvent e) {
         String newName = name.get () .value (); 
         renaming (selected.get (), newName);
         // The list is sorted by name again after each rename, so the item's position may change.
         list ().getListModel ().sort (new NameComparator ());
         list ().validate();
         list ().repaint();
         expectations ().execute (okAction);
      }
   }

/**
 * edit box for new name; disallows names found by the subclass
 */   
   private class EditableName 
                           extends EditableString {
      public EditableName (final String defaultName) {
         super ("Name", defaultName);
         addActionListener (new OkAction ());
         addComponent (new CancelCreator (), 2, 2);         
      }

      @Override
      public boolean accept(final String value) {
         boolean accept;
         // Keeping the item's current name is always allowed, even though found would report it.
         if (selected.get ().nameString ().equals (value))
            accept = true;
         else 
            accept = !found (value);
         return accept;
      }
      
      @Override
      public String errorMessage (final boolean parseable, final String read) {
         String message;
         // Gives FOUND for a name the subclass finds, even when it is the item's current name.
         if (found (read)) message = FOUND;
         else message = "";
         return message;
      }
      
      /**
       * Creates the button that cancels the rename.
       */
      private class CancelCreator implements Callable<ComponentIF> {
         @Override
         public ComponentIF call () {
            ButtonIF cancel = ComponentFactoryProxy.getFactory ().
                                                 create (ButtonIF.class);
            cancel.setText ("Cancel");
            cancel.addActionListener (new ActionListener () {
               @Override
               public void actionPerformed(final ActionEvent e) {
                  // Only hides the dialog; the item keeps its name.
                  dialog.setVisible (false);    
               }
            });
            return cancel;
         }
      }
   }
}

package components.lists;

import components.edit.EditableString;

import talratia.exception.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.Closer;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.gridbag.GridBag;
import util.name.MutablyNamed;
import util.tests.TargetState;

/**
 * A button to change the name of the selected object in a list.
 * 
 * <p>When the command is executed, a dialog pops up so the user can enter
 * the new name.
 * 
 * <p>The initial state of the button is
 * <br>{@code enabled == true}, {@code text == buttonLabel}.
 * 
 * @param <T> class of the items in the list
 */
public abstract class NameChange<T extends MutablyNamed> 
                            extends Operation<String> {
   /** The selected thing to be renamed */
   private final AtomicReference<T> selected;
   
   /** Component that manages the input for the new name */
   private final AtomicReference<EditableName> nameInput; 
   
   /** Title of the rename dialog */
   private final String dialogTitle;
   
   /** The model and component for the rename dialog. */
   private final AtomicReference<DialogIF> dialog;
   
   /** 
    * The button label
    */
   private final String buttonLabel;
   
   /** list containing items for name change */
   private final ListComponent<T,String> nameList; 
   
   /** A TargetState to know when the class has been initialized */
   public static final TargetState initialized = new TargetState ("Initialized gui");
   
   /** A TargetState to know when the name dialog has been opened */
   public static final TargetState opened = new TargetState ("Name dialog open");
   
   /** A TargetState to know when OK has been pressed on the name dialog   */
   public static final TargetState okAction= new TargetState ("Name dialog closing after OK");
   
   /** A TargetState to know when the name dialog is closing  */
   public static final TargetState closeAction = new TargetState ("Name dialog closing "); 
   
   /**
    * Create the name change operation without any selection.
    * 
    * @param nameList object with ListBox and and list model to manage items in the list
    * @param dialogTitle title of the dialog used by the user to enter the new
    *           name of the selected item. Should be "Model Class", "Role", ...
    * @param buttonLabel text for accompanying button. Should be "Rename
    *           ModelClass", "Rename Role"
    */
   public NameChange(final ListComponent<T,String> nameList,
                     final String dialogTitle, final String buttonLabel) {
      // The button's list is the one held by nameList; selection reads and enabling both go
      // through it.
      super(nameList.list(), String.class);
      // Stays null until a rename dialog is opened, so the OK listener only runs after call has
      // set it.
      this.selected = new AtomicReference<> (null);
      this.nameList = nameList;
                                       
      this.dialogTitle= dialogTitle;
      this.buttonLabel = buttonLabel;
      dialog = new AtomicReference<> (null);
      nameInput = new AtomicReference<> ();
   }
  
   @Override
   public synchronized GridBag gui () {
      GridBag grid = super.gui ();
      // The grid is built once by the superclass, so relabelling here repeats on every call but
      // ends with the same result.
      grid.get (ButtonIF.class).setText (buttonLabel);
      grid.get (ButtonIF.class).setEnabled (true);
      return grid;
   }
   
   /**
    * Method to return the name of this command
    */
   @Override
   
   public String name () {return buttonLabel; }
   
   /**
    * Determines whether or not the name currently entered in the dialog is
    * already in the list
    * @param item unused
    * @return true if the entered name is in the list
    */
   
   public boolean listContains (final String item) {
      boolean found = false;
      // Before any dialog has been opened there is no input, so the comparison uses an empty
      // string and the argument is never read.
      String input = (nameInput.get () == null) ? "" :nameInput.get ().value ();
      // Null entries are skipped; a match on any entry, including the selected item under its
      // current name, makes this true.
      for (T elem : nameList.asList ())
         if ((elem != null) && elem.name ().toShortString ().equals (input))
            found = true;
      return found;
   }
   
   /**
    * When the button is pressed, pop up the dialog box. Otherwise, do nothing
    * @return true
    */
   
   @Override
   public Boolean call () {
      // Runs on the event thread; call itself only schedules the work and returns at once.
      Background.invokeLater(new Runnable() {
         @Override
         public void run() {
            // The list is disabled while the dialog is built so the selection cannot change
            // underneath it.
            list ().setEnabled (false);
            try {
               // Only the first selected item is renamed; with no selection selected is cleared and
               // no dialog is offered.
               if ((selected () != null) && (selected ().size () != 0))
                  selected.set (nameList.selected ().get (0));
               else {
                  selected.set (null);
                  ErrorLogger.get ().log (Level.INFO, "Select renameable item first");
               }
               if (selected.get () != null) {
                  String defaultName = selected.get ().name ().toShortString ();
                  nameInput.set (new EditableName (defaultName));
   
                  // The dialog has no owner component and wraps the edit box's own grid.
                  DialogModel dialogModel = new DialogModel (null, dialogTitle, 
                                                    nameInput.get ().gui ());
                  dialog.set (
                           ComponentFactoryProxy.getFactory ().create (dialogModel));
                  // Sets the edit box text again after the dialog has been created from its grid.
                  nameInput.get ().set (defaultName);
                  
                  // Added after OkAction, so pressing OK renames first and then closes the dialog.
                  nameInput.get ().addActionListener (new Closer (dialog.get ()));
                  dialog.get ().setVisible (true);
                  // Test hooks fire only after the dialog has been made visible.
                  expectations ().execute (initialized, nameInput.get ());
                  commands ().execute (opened, nameInput.get ());
                  expectations ().execute (opened, nameInput.get ());
               } /* if */
            } finally {
               // Runs even if building the dialog throws, so the list is never left disabled and
               // the selection is always cleared.
               list ().setEnabled (true);
               list ().clearSelection ();
            }/* finally */
         }  /* run */
      });  /* invokeLater */
      return true;
   } /* call */
   
   /**
    * Renames an item; implemented by subclasses
    * 
    * @param m item to be renamed
    * @param name new name of the item
    */
   
   protected abstract void rename (T m, String name);
   
   /**
    * Determines what happens when the ok button is pressed
    */
   private class OkAction implements ActionListener {
      /** Ok action generates notice */
      @Override
      public void actionPerformed (final ActionEvent e) {
         // Renames whatever item selected holds when OK is pressed, which is the one read by the
         // last call.
         String newName = nameInput.get () .value (); 
         rename (selected.get (), newName);
         // Refreshes the list so it shows the changed name.
         nameList.refresh ();
         expectations ().execute (okAction);
      }
   }

/**
 * edit box for new name; accepts any name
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
         // Any text is accepted, including an existing or empty name, so the error message is
         // always empty.
         return true;
      }
      
      @Override
      protected String errorMessage (boolean parseable, String read) {
         return "";
      }
      
      private class CancelCreator implements Callable<ComponentIF> {
         @Override
         public ComponentIF call () {
            ButtonIF cancel = ComponentFactoryProxy.getFactory ().
            create (ButtonIF.class);
            cancel.setText ("Cancel");
            cancel.addActionListener (new ActionListener () {
               @Override
               public void actionPerformed(final ActionEvent e) {
                  // Only hides the dialog; nothing is renamed.
                  dialog.get ().setVisible (false);
                  
               }
            });
            return cancel;
         }
      }
   }
}

package talratia.roles;

import talratia.Main;
import talratia.exception.ErrorLogger;
import talratia.session.SessionStateful;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingConstants;

import util.comparators.SerializableComparator;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.exceptions.InternalException;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelImpl;
import util.gui.LabelIF;
import util.gui.PrependedListModel;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.AliasedList;
import util.name.NameComparator;
import util.name.Named;

/**
 * Root class of Roles shown with a combo box
 */
public abstract class RoleWithComboBox<T> extends Role<T>
  implements RoleIF<T>, Gui, Named, Serializable, Cloneable, SessionStateful {

  /** The prompt shown first in the combo box */
  private final AtomicReference<T> prompt = new AtomicReference<T>(null);
  /**
   * Options are remembered here so that a GUI built later can be filled with them.
   */
  private final CopyOnWriteArrayList<T>      options;

  /** The combo box */
  @ThreadConfined("EDT")
  private transient ComboBoxIF       comboBox;
  /**
   * Transient: a deserialized role has a null listener.
   */
  private transient SelectionListener  listener;

  /** Used for storage as complete list */
  @ThreadConfined("EDT")
  private PrependedListModel<T> listModel;
  @ThreadConfined("EDT")
  private ComboBoxModelImpl<T> comboBoxModel;

  private static final long    serialVersionUID = 280507L;


  /**
   * Creates a Role whose combo box is empty. The method
   * {@link #addOption(java.lang.Object)} must be used to add options at a
   * later stage.
   * @param list is not <tt>null</tt>
   */
  public RoleWithComboBox( AliasedList<T> list, Class<? extends T> type ) {
    super(list, type, Style.COMBOBOX_GUI);
    options = new CopyOnWriteArrayList<T>();
    listener = new SelectionListener();
  }


  /**
   * Creates a Role with a predefined option.
   * @param actor Option not <tt>null</tt>.
   */
  public RoleWithComboBox( T actor, Class<? extends T> type ) {
    super(actor, type, Style.COMBOBOX_GUI);
    options = new CopyOnWriteArrayList<T>();
    listener = new SelectionListener();
  }

  
  /**
   * Creates a Role with a predefined option.
   * @param actor Option not <tt>null</tt>.
   */
  public RoleWithComboBox( T actor, Class<? extends T> type, Style style ) {
    super(actor, type, style);
    // Button style is refused, since this class only builds a combo box.
    if (style!=Style.COMBOBOX_GUI && style!=Style.WITHOUT_GUI) {
      throw new IllegalArgumentException("Style "+style);
    }
    options = new CopyOnWriteArrayList<T>();
    listener = new SelectionListener();
  }


  @Override
  protected void createGui( GridBag grid ) {
    if (list()!=null) {
      // Without a list, listModel stays null and the combo box model is built on null.
      listModel = new PrependedListModel<T>(list());
    }
    comboBoxModel = new ComboBoxModelImpl<T>(listModel);
    ComboBoxIF box = grid.create(comboBoxModel);
    grid.add(box, "box", new Rendering(1,0).west().fillHorizontal());
    comboBox = box;
    if (options.size()>0) {
      for( T option : options ) {
        addOptionToGui(option);
      }
    }
    T prompt_ = prompt.get();
    if (prompt_!=null) {
      // The prompt goes first in the list and stays selected until the user picks something.
      listModel.add(0, prompt_);
      // all options are inactive until prompt_ has been chosen
      comboBoxModel.setPrompt(prompt_); 
      comboBox.setSelectedItem(prompt_);
    }
    LabelIF label = grid.createLabel(labelText(""));
    label.setHorizontalAlignment( SwingConstants.RIGHT );
    grid.add( label, new Rendering(0,0).east());
    if (listener==null) {
      listener = new SelectionListener();
    }
    box.addItemListener(listener);
  }


  private void addOptionToGui( T elem ) {
    listModel.add(elem);
    if (elem instanceof Named) {
      // Sorting by name only applies when options are Named; ActorComparator treats others as
      // equal.
      listModel.sort(new ActorComparator());
    }
    // Each new option becomes the selection unless a prompt is waiting to be chosen.
    if (!comboBoxModel.hasPrompt()) {
      comboBox.setSelectedItem(elem);
    }
  }


  private String labelText( String suffix ) {
    return new HtmlCode().font("Arial", 14).text(nameString()+suffix+":").toString();
  }


  @Override
  public void updateGui() {
    new SmallGuiTask() {

      @Override
      public void run() {
        if (comboBox!=null) {
          // Items are matched by toString text, not by identity, so an equal-looking copy left
          // after undo is picked.
          T select = actor()==null ? nullActor() : actor();
          // restore the selection after undoing which may leave
          // strange values in the combo box which are shown as actor():
          T use = select;
          boolean found = false;
          for (int k=0; k<comboBox.getModel().getSize(); k++) {
            Object item = comboBox.getModel().getElementAt(k);
            if (item!=null && item.toString().equals(select.toString())) {
              use = type().cast(item);
              found = true;
            }
          }
          if (found) {
            // The listener is detached while setting the selection, so restoring it triggers no
            // update or notification.
            comboBox.removeItemListener(listener);
            comboBox.setSelectedItem( use );
            comboBox.addItemListener(listener);
          }
        }
      }

    };
  }



  @Override
  protected void updateGuiColor( Color color ) {
  }


  /**
   * Add a data option for being available on the combo list
   * @param elem
   */
  protected final void addOption( final T elem ) {
    options.add(elem);
    new SmallGuiTask() {
      @Override
      public void run() {
        // Before the GUI exists only the options list is filled; createGui adds those entries
        // later.
        if (listModel!=null ) {
          addOptionToGui(elem);
        }
      }
    };
  }


  /**
   * The first element in the list has an opaque string, but still is an
   * element of the model.
   * @param elem Not <tt>null</tt>.
   */
  protected void addOptionAsPrompt( T elem ) {
    prompt.set(elem);
  }


  private class ActorComparator implements SerializableComparator<T> {

    private final NameComparator nameComparator = new NameComparator();


    @Override
    public int compare( T o1, T o2 ) {
      int cmp = 0;
      if (o1 instanceof Named) {
        // Both items are cast to Named once o1 is Named, so the list must not mix named and
        // unnamed items.
        cmp = nameComparator.compare(Named.class.cast(o1), Named.class.cast(o2));
      }
      return cmp;
    }
  }


  /**
   * Remove a data option from the combo list
   * @param elem
   */

  protected void removeOption( final T elem ) {
    options.remove(elem);
    new SmallGuiTask() {
    @Override
    public void run() {
        if (listModel!=null) {
          listModel.remove(elem);
        }
      }
    };
  }


  /**
   * Clones with access to protected elements
   * @return
   * @throws CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Object clone = null;
    try {
      clone = super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new InternalException("Cloning fails", ex);
    }
    return clone;
  }


  private class SelectionListener implements ItemListener {

    @Override
    public void itemStateChanged( ItemEvent e ) {
      boolean bookReady = Main.book()!=null && Main.book().ready() &&
        Main.book().currentPage() != null;
      // The null actor is compared by identity; the role clears silently only when a book page is
      // open.
      if (e.getItem()==nullActor() && bookReady ) {
        setEmpty(false);
      }
      if (e.getStateChange()==ItemEvent.SELECTED && e.getItem()!=null &&
        !comboBoxModel.isPrompt(e.getItem()) ) {
        T potential = type().cast( e.getItem() );
        if (accept(potential)) {
          update(potential);
        } else {
          // A rejected choice clears the role and, with a page open, switches the box back to the
          // null actor.
          setEmpty(false);
          if (bookReady) {
            ErrorLogger.get().info("Not acceptable, Talratia uses default instead");
            comboBox.setSelectedItem( nullActor() );
          }
        }
      }
    }
  }
  

  /**
   * Appends a string to the role label.
   * @param suffix A string to be appended.
   */
  public void appendLabel( final String suffix ) {
    new SmallGuiTask() {
      @Override
      public void run() {
        // Builds the GUI if needed; the label text is the role name, a space, the suffix and a
        // colon.
        gui().get(LabelIF.class).setText( labelText(" "+suffix) );
      }};
    }


  @Override
  public Object sessionModel() {
    // The combo box model holds the session state and is null before the GUI has been created.
    return comboBoxModel;
  }

}

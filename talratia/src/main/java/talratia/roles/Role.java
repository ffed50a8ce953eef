package talratia.roles;

import talratia.exception.ErrorLogger;

import java.awt.Color;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.exceptions.InternalException;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;
import util.lists.AliasedList;
import util.name.MutablyNamed;
import util.name.NameListener;
import util.name.Named;
import util.patterns.HolderProxy;

/**
 * Holds one actor of type T, the previous actor, and listeners told of each change; the GUI is
 * built on first request.
 */
public abstract class Role<T> implements RoleIF<T>, Gui, Named, Serializable,
  Cloneable {

  /**
   * Actor and previous actor are atomic references, since they are set from the GUI thread and
   * read from background tasks.
   */
  private AtomicReference<T>  actor       = new AtomicReference<T>(null);
  private AtomicReference<T>  oldActor    = new AtomicReference<T>(null);

  private final Class<? extends T>  type;
  private final transient AliasedList<T>       list;

  /** The GUI of this role, created lazily */
  @GuardedBy("this")
  private transient GridBag         grid;

  private RoleListener<T>     listeners;


  private Style                     style;

  protected enum Style {
    BUTTON_GUI, COMBOBOX_GUI, WITHOUT_GUI
  }


  protected static final long serialVersionUID = 280507L;


  /**
   * Constructor instantiates data members, but not the GUI.
   * @param list Has a list of data.
   * @param type The class of the actors.
   * @param style Select a style of the GUI before GUI creation.
   */
  public Role( AliasedList<T> list, Class<? extends T> type, Style style ) {
    this.list = list;
    this.type = type;
    this.style = style;
    // Listener calls go through one proxy that forwards to every registered RoleListener.
    listeners = createListeners();
  }


  /**
   * Creates a Role with the given actor, a button style, a type and an empty
   * data list.
   */
  public Role( T actor, Class<? extends T> type ) {
    // Role built from a fixed actor gets a fresh empty list instead of a shared one.
    this(actor, type, Style.BUTTON_GUI);
  }


  /**
   * Creates a Role with the given actor, a style, a type and an empty data list.
   */
  public Role( T actor, Class<? extends T> type, Style style ) {
    this.actor.set(actor);
    this.type = type;
    this.style = style;
    listeners = createListeners();
    list = new AliasedList<T>();
  }


  protected Class<? extends T> type() {
    return type;
  }


  @Override
  public synchronized GridBag gui() {
    // A WITHOUT_GUI role returns null here, and callers such as setEnabled must allow for that.
    if (grid == null && style!=Style.WITHOUT_GUI) {
      grid = new GridFactory(new GuiBuilder()).create();
    }
    return grid;
  }


  /**
   * Builds the GUI of this role.
   */
  private class GuiBuilder implements GridBuilder {

    @Override
    public void build( GridBag grid ) {
      createGui(grid);
    }
  }


  /**
   * Must create a grid bag with its role's GUI
   * @param grid The empty grid
   */
  abstract protected void createGui( GridBag grid );


  @Override
  public abstract String nameString();


  @Override
  public abstract String tooltip();


  @Override
  public abstract char mnemonic();


  @Override
  public abstract String requirements();


  @Override
  public abstract boolean accept( T actor );


  private T element() {
    // Reads the list on the GUI thread and hands the value back through the holder.
    final HolderProxy<T> proxy = new HolderProxy<T>(type);
    // the last element of the list, or the null actor if there is none
    new SmallGuiTask() {
      @Override
      public void run() {
        if (list!=null && list.size()>0 ) {
          proxy.set( list.get( list.size()-1 ) );
        } else {
          proxy.set( nullActor() );
        }
      }
    };
    return proxy.get();
  }


  @Override
  public T actor() {
    return actor.get();
  }


  @Override
  public void setActor( T actor ) {
    setActor(actor, true);
  }


  @Override
  public void setActor( T actor, boolean notify ) {
    // A null actor clears the role instead of being stored.
    if (actor==null) {
      setEmpty(notify);
    } else {
      update(actor,notify);
      updateGui();
    }
  }


  /**
   * Update the entire GUI.
   */
  @Override
  public abstract void updateGui();


  /**
   * Update the frame in the GUI.
   * @param color
   */
  abstract protected void updateGuiColor( Color color );


  @Override
  public AliasedList<T> list() {
    return list;
  }


  private class Listener implements RoleListener<T> {

    @Override
    public void newActor( RoleIF<T> role ) {
      // deliberately empty
    }

  }


  private RoleListener<T> createListeners() {
   // The proxy is built for the interface of the no-op Listener, which is RoleListener.
   return (RoleListener<T>) new ListenerSet<RoleListener<T>>(this).proxy(
      (Class<RoleListener<T>>) Listener.class.getInterfaces()[0] );
  }


  @Override
  public void setEmpty() {
    setEmpty(true);
  }


  public void setEmpty( boolean notify ) {
    // Stores the null actor and not plain null, so isEmpty depends on how nullActor compares.
    actor.set(nullActor());
    updateGui();
    if (notify) {
      // Listeners run on a background thread, so they may see a later actor than the one set here.
      Background.submit( new Runnable() {
        @Override
        public void run() {
          listeners.newActor(Role.this);
        }
      });
    }
  }


  @Override
  public boolean isEmpty() {
    // Empty means either null or equal to the null actor.
    return actor.get()==null || actor.get().equals(nullActor());
  }


  /**
   * Submits the new actor as the actor of this role
   * @param newActor
   */
  protected void update( T newActor ) {
    update(newActor, true);
  }


  @Override
  public T previousActor() {
    return oldActor.get();
  }


  protected void update( T newActor, boolean notify ) {
    // The previous actor is saved before the acceptance test, so a rejected actor still overwrites
    // it.
    oldActor.set(actor.get());
    if (accept(newActor)) {
      boolean change = false;
      if (newActor==null ) {
        setEmpty(notify);
      } else {
        actor.set(newActor);
        change = true;
      }
      // Listeners hear of a change only when a non-null actor was accepted and notify is set.
      if (change && notify) {
        Background.submit( new Runnable() {
          @Override
          public void run() {
            listeners.newActor(Role.this);
          }
        });
      }
    } else {
      String selection = newActor==null ? "empty selection " : newActor.toString();
      // A selection whose text is "Not used" is rejected without an error message.
      if (!"Not used".equals(selection)) {
        ErrorLogger.log( "<b>"+selection+"</b> not acceptable.<br>Required: " +
          requirements() );
      }
    }
    updateGui();
  }


  @Override
  public void setEnabled( boolean enable ) {
    GridBag gui = gui();
    if (gui != null) {
      gui.setEnabled(enable);
    }
  }


  @Override
  public ListenerContainer<RoleListener<T>> listeners() {
    return (ListenerContainer<RoleListener<T>>) listeners;
  }


  @Override
  public Object clone() throws CloneNotSupportedException {
    Role<T> clone = null;
    try {
      // The cached grid is cleared so that clone and original never share Swing components.
      clone = getClass().cast( super.clone() );
      clone.actor = new AtomicReference<T>(actor.get());
      clone.oldActor = new AtomicReference<T>(oldActor.get());
      clone.listeners = clone.createListeners();
      synchronized( clone ) {
        clone.grid = null;
      }
    } catch (CloneNotSupportedException ex) {
      throw new InternalException("Cloning fails", ex);
    }
    return clone;
  }


  @Override
  public boolean equals( Object arg ) {
    boolean equals = this==arg;
    if (!equals) {
      if (arg==null || arg.getClass()!=getClass() ) {
        equals = false;
      } else {
        Role argv = (Role) arg;
        // Equality compares actors only; two null actors are equal.
        equals = argv.actor()==null ? actor()==null : argv.actor().equals(actor());
      }
    }
    return equals;
  }


  @Override
  public int hashCode() {
    // Hash depends only on the class, which keeps it consistent with equals while actors change.
    return getClass().hashCode();
  }


  private class ActorNameListener implements NameListener, Serializable {

    public static final long serialVersionUID = 190308L;

    @Override
    public void nameChanged( MutablyNamed named ) {

    }
  }


}

package util.gui.gridbag;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.table.TableModel;

import util.collections.Pair;
import util.concurrent.Background;
import util.concurrent.Gate;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.exceptions.InternalException;
import util.gui.ButtonIF;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.ComponentFactory;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.Contained;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.EditorPaneIF;
import util.gui.GuiException;
import util.gui.GuiResources;
import util.gui.LabelIF;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.PanelIF;
import util.gui.RenderingTableModel;
import util.gui.ScrollPaneIF;
import util.gui.TableIF;
import util.gui.TextIF;
import util.html.HtmlCode;
import util.lists.Pairs;
import util.patterns.HolderProxy;
import util.tests.TargetedCommand;

/**
 * A container for components that are rendered in a GridBagConstraints layout.
 * 
 * Components are added at <x, y> coordinates (rather than value of
 * <code>GridBagConstraints.gridx</code>, etc.).
 * 
 * The location of the components are determined while packing the GUI into
 * a container.
 */
public final class GridBag implements
  ComponentFactory, 
  Contained,    
  Externalizable
{
  /** Parent of this grip bag, if any. */
  @ThreadConfined("EDT")
  private GridBag parent;
  
  private final Gate gate;
  
  /** Last used translation when adding another GridBag */
  private final Map<GridBag, Translate> translates;
  
  /** Components in this grid */
  @ThreadConfined("EDT")
  private final Set<ComponentIF> components = new LinkedHashSet<ComponentIF>();  
  
  /** Render information for each component. */
  @ThreadConfined("EDT")
  private final Map<ComponentIF, Rendering> render =
    new HashMap<ComponentIF, Rendering>();

  /** Components not affected by global enabled/disabling */
  private final CopyOnWriteArrayList<ComponentIF> ignoreInSetEnabled;
  
  /** {@link PanelIF} to use as the container, if any */
  @ThreadConfined("EDT")
  private PanelIF container;
  
  public GridBag() {
    translates = new HashMap<GridBag, Translate>();
    container = create(PanelIF.class);
    ignoreInSetEnabled = new CopyOnWriteArrayList<ComponentIF>();
    gate = Gate.createClosed();
  }
  
  /** Verify that no components are overlapping. */
  public synchronized void verifyConstraints() {
    // Every unordered pair is checked once, so the cost grows with the square of the number of
    // components. The list is copied so the pair iteration does not run over the live set.
    for (Pair<ComponentIF> pair : new Pairs<ComponentIF>(new ArrayList<ComponentIF>(components()), Pairs.Style.SUB)) {
      Rendering rendering1 = render.get(pair.first());
      Rendering rendering2 = render.get(pair.second());
      if (rendering1 == null) {
        throw new GuiException("null renderer: " + pair.first());
      }
      if (rendering2 == null) {
        throw new GuiException("null renderer: " + pair.second());
      }
      // Two components whose areas share any cell cause a failure, so a grid that passes this
      // check never has stacked components.
      if (rendering1.area().overlaps(rendering2.area())) {
        String pair1Description = pair.first().getClass() + "(" + pair.first().getName() + ")";
        String pair2Description = pair.second().getClass() + "(" + pair.second().getName() + ")";
        String message = "overlap: " + rendering1 + " of " + pair1Description + " and " + rendering2 + " of " + pair2Description;
        throw new GuiException(message);
      }
    }
  }
  
  /** Access to current components */
  public synchronized Set<ComponentIF> components() {
    return components;
  }
  
  /**
   * Get a component.
   * 
   * The component can be identified by name or title.
   * 
   * When the component is not found--or multiple components
   * satisfy the search--a fatal {@link GuiException} is thrown. 
   * 
   * @param   cl  Class of the desired component
   * @param   name  name or title of component
   * @return  Component found
   */
  public <T extends ComponentIF> T get(Class<T> cl, String name) {
  	ComponentFactoryProxy.checkThread();
    if (cl == null) {
      throw new InternalException("null class");
    }
    if (name == null) {
      throw new InternalException("null name");
    }
    Set<T> candidates = new HashSet<T>();
    List<T> list = getList(cl);
    for (T t : list) {
      if (name.equals(t.getName())) {
        candidates.add(t);
      }
      // A text component can match by name or by its displayed text. If both match the same
      // component it is still counted once, because the candidates are a set.
      if (t instanceof TextIF) {
        String text = text(t);
        if (name.equals(text)) {
          candidates.add(t);
        }
      }
    }
    if (candidates.isEmpty()) {
      throw new GuiException("not found: " + cl.getSimpleName() + " name=" + name);
    }
    // Two different components that match the name, or one by name and another by text, count as
    // ambiguous and fail rather than picking one.
    if (candidates.size() > 1) {
      throw new GuiException("ambiguous: " + cl.getSimpleName() + " name=" + name);
    }
    return candidates.iterator().next();
  }
  
  private String text(final ComponentIF component) {
    final StringBuilder builder = new StringBuilder();
    // The text is read through invokeAndWait so that getText runs on the GUI thread while this
    // method waits for the result.
    Background.invokeAndWait(
      new Runnable() {
        public void run() {
          builder.append(((TextIF) component).getText());          
        }
      });
    return builder.toString();
  }

  /**
   * Get a unique component from the grid.
   * 
   * When more than one is found, or none, then a fatal
   * {@link GuiException} is thrown.
   * 
   * @param   cl    Component class to match
   * @return  Unique instance
   */
  public <T extends ComponentIF> T get(Class<T> cl) {
    List<T> list = getList(cl);
    if (list.isEmpty()) {
      throw new GuiException("not found: " + cl);
    }
    if (list.size() > 1) {
      throw new GuiException("ambiguous: " + cl);
    }
    return list.get(0);
  }

  /**
   * Components of given class.
   */
  private <T extends ComponentIF> List<T> getList(Class<T> cl) {
    ComponentFactoryProxy.checkThread();
    List<T> list = new ArrayList<T>();
    for (ComponentIF c : components()) {
      // The match uses isAssignableFrom, so asking for an interface or a superclass returns every
      // subtype too, and get(cl) is then ambiguous when more than one kind is present.
      if (cl.isAssignableFrom(c.getClass())) {
        list.add((T) c);
      }
    }
    return list;
  }

  /**
   * Rectangle occupied by a component or null.
   */
  public synchronized Slot getArea(ComponentIF component) {
    ComponentFactoryProxy.checkThread();
    Slot result = null;
    if (this.render.get(component) != null) {
      result = this.render.get(component).area();
    }
    return result;
  }

  /**
   * Does the grid contain a component at <i>(x, y)</i>.
   */
  public boolean hasComponentAt(int x, int y) {
    boolean hasComponent = false;
    for (Rendering rendering : render.values()) {
      if (rendering.area().contains(x, y)) {
        hasComponent = true;
      }
    }
    return hasComponent;
  }

  public PanelIF container() {
    return container;
  }

  /**
   * Pack without clearing the container.
   */
  public void packWithoutClearingContainer() {
    Background.invokeAndWait(
      new Runnable() {
        public void run() {
          GridBagLayout layout = new GridBagLayout();
          // Sorting by column first and then row fixes the order in which components go into the
          // container, so the order of adding does not decide it. The comparator returns 0 when
          // either component has no rendering, and a TreeSet drops elements that compare equal, so
          // such a component may be left out.
          SortedSet<ComponentIF> sorted = new TreeSet<ComponentIF>(new ComponentComparator());
          synchronized (GridBag.this) {
            sorted.addAll(GridBag.this.components());
            for (ComponentIF component : sorted) {
              if (component != null && component != container) {
                container.add(component);
                try {
                  if (component instanceof Component) {
                    if (render.get(component) != null) {
                      // The Rendering is passed straight in as the GridBagConstraints, so each
                      // component keeps the constraints it was added with; components without a
                      // rendering are still added but get the layout defaults.
                      layout.setConstraints(Component.class.cast(component), render.get(component));
                    }
                  }
                } catch (Exception e) {
                  throw new GuiException(e);
                }
              }
            }
            container.setLayout(layout);
            if (container instanceof Container) {
              layout.layoutContainer((Container) container);
              }
            container.validate();
            container.repaint();
          }
          // The gate opens only after the first full layout, so code waiting on gate() sees a
          // validated container. It opens once and stays open on later packs.
          gate.open();
        }
      });
  }

  /**
   * Repaint the container.
   */
  public void repaint() {
    ComponentFactoryProxy.checkThread();
    container.validate();
    container.repaint();
  }

  /**
   * Layout this grid bag into its container.
   */
  public void pack() {
    Background.invokeAndWait(
      new Runnable() {
        public void run() {
          if (container == null) {
            container = factory().create(PanelIF.class);
          }
          // Everything is removed first so that a repeated pack does not add the components a
          // second time.
          container.removeAll();
          // Enabling before the pack restores each component's own enabled state from its
          // rendering, so components marked disabled stay disabled.
          setEnabled(true);
          packWithoutClearingContainer();
        }
      });
  }

  /**
   * Get constraints of a component.
   * @return null when the component has no constraints
   */
  public synchronized GridBagConstraints getConstraints(ComponentIF component) {
    ComponentFactoryProxy.checkThread();
    GridBagConstraints result = null;
    if (render.get(component) != null) {
      result = render.get(component);
    }
    return result;
  }

  /**
   * Fix the coordinates of the given GUI, and add to this grid.
   * 
   * @param gui Grid to fix
   */
  public void add(Gui gui) {
    ComponentFactoryProxy.checkThread();
    try {
      add(gui.gui(), gui.getClass().getAnnotation(Translate.class));
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new GuiException(e);
    }
  }

  /**
   * Add a grid bag to be added to the container.
   * 
   * The components of the grid are translated by the given origin.
   * 
   * @param grid    Grid to add
   * @param origin  Translation to apply
   */
  public void add(final GridBag grid, final Translate origin) {
    // The incoming grid is checked on its own before its cells are moved, so an overlap inside it
    // fails before this grid changes.
    grid.verifyConstraints();
    new SmallGuiTask() {
      public void run() {
      for (ComponentIF component : grid.components) {
        components.add(component);
      }
      for (ComponentIF component : grid.components()) {
        // Each component's rendering is shifted by the origin. For example, a component at (1, 2)
        // added with origin (0, 3) lands at (1, 5).
        GridBag.this.render.put(component, grid.render.get(component).translate(origin));
      }
      // Setting the parent makes later removals from the child also remove the component here.
      grid.parent = GridBag.this;
      }
    };
    // The origin is stored so that replace(old, newC) can put a replacement at the same offset.
    this.translates.put(grid, origin);
    // The overlap check runs after merging, so an added grid that collides with existing
    // components fails here.
    verifyConstraints();
  }
  
  

  /**
   * Add a grid bag to be added to the container, at the next free row.
   * 
   * @param grid  Grid to add
   */
  public void add(GridBag grid) {
    // The new grid starts at column 0 on the row after the lowest occupied row.
    Translate next = new Translate.Instance(0, nextRow());
    this.add(grid, next);
  }

  /**
   * Topmost ancestor of this grid bag, or null when it has none.
   */
  public GridBag parent() {
    ComponentFactoryProxy.checkThread();
    GridBag p = this.parent;
    // This climbs to the topmost ancestor, not the direct parent.
    while (p != null && p.parent != null) {
      p = p.parent;
    }
    return p;
  }

  /**
   * Add a component in the current thread.
   * 
   * The field name which will stored as the GUI name.
   * 
   * @param component The component being added
   * @param fieldName Name of the field
   */
  public void add(final ComponentIF component, final String fieldName, final Rendering rendering, final int dx, final int dy) {
    new SmallGuiTask() {
      public void run() {
        components.add(component);
        component.setName(fieldName);
        // Defaults are applied before the offset so that the stored rendering carries both the
        // component defaults and its final position.
        rendering.defaults(component);
        GridBag.this.render.put(component, rendering.translate(dx, dy));
      }};
    verifyConstraints();
  }

  /**
   * Add a component at the given <i>(x, y)</i> position, specifying only location.
   * 
   * GridBagConstraints determined by {@link GuiResources} for type of component.
   * 
   * @param component Component to add
   * @param x         Column
   * @param y         row
   */
  public void add(ComponentIF component, int x, int y) {
    this.add(component, new Rendering(x, y));
  }

  /**
   * Add a component with the given name and rendering.
   * 
   * @param component   Component to add
   * @param name        Name to use
   * @param rendering   Desired grid rendering
   */
  public void add(ComponentIF component, String name, Rendering rendering) {
    add(component, name, rendering, 0, 0);
  }

  /**
   * Add a component at the given <i>(x, y)</i> position, with recommended constraints
   * that can be overridden by default constraints.
   * 
   * @param component   Component to add
   * @param rendering    Desired grid rendering
   */
  public void add(ComponentIF component, Rendering rendering) {
    add(component, "", rendering);
  }

  /**
   * Add a component at the first column of the next free row.
   * 
   * @param component   Component to add
   */
  public void add(ComponentIF component) {
    add(component, "", new Rendering(0, nextRow()).defaults(component));
  }

  /**
   * Add a named component at the first column of the next free row.
   * 
   * @param component   Component to add
   * @param fieldName   Name to use
   */
  public void add(ComponentIF component, String fieldName) {
    add(component, fieldName, new Rendering(0, nextRow()).defaults(component));
  }

  /**
   * Replace a grid with another, using the translation of the old one.
   */
  public void replace(GridBag old, GridBag newC) {
    replace(old, newC, translates.get(old));
  }

  /**
   * Replace a grid with another, at the given translation.
   */
  public void replace(GridBag old, GridBag newC, int dx, int dy) {
    replace(old, newC, new Translate.Instance(dx, dy));
  }

  /**
   * Replace a grid with another, at the given translation.
   */
  public void replace(GridBag old, GridBag newC, Translate translate) {
    remove(old);
    add(newC, translate);
  }

  /**
   * Replace one component with another using the same GridBagConstraints
   * as the old one.
   * 
   * @param old     Original component
   * @param newC  New component to replace old one
   * @throws AssertionError when old component is not found
   */
  public void replace(final ComponentIF old, final ComponentIF newC) {
    verifyConstraints();
    new SmallGuiTask() {
      public void run() {
            assert render.get(old) != null;
            // Replacing a component with itself leaves the grid unchanged. Otherwise the new
            // component takes over the exact rendering, so its cells match those of the old one.
            if (!newC.equals(old)) {
              if (!components().contains(newC)) {
                components.add(newC);
              }
          components.remove(old);
          render.put(newC, render.get(old));
          render.remove(old);
        }
        assert render.get(newC) != null;
      }};
    verifyConstraints();
  }

  /**
   * Remove a component.
   * 
   * Does nothing when component not present.
   * 
   * @param component Component to remove
   */
  public void remove(final ComponentIF component) {
    new SmallGuiTask() {
      public void run() {
        components.remove(component);
        render.remove(component);
        // Removal goes on up the chain so that an ancestor which merged this grid drops the
        // component as well.
        if (parent != null) {
          parent.remove(component);
        }
      }};
  }

  /**
   * Remove the last found component whose displayed area contains the 
   * given point.
   * 
   * Does nothing when no such component exists.
   */
  public void remove(final int i, final int j) {
    new SmallGuiTask() {
      public void run() {
        ComponentIF found = null;
        for (ComponentIF component : render.keySet()) {
          // Every match overwrites the last, so the component removed is the last one in map order
          // whose area contains the point.
          if (render.get(component).area().contains(i, j)) {
            found = component;
          }
        }
        if (found != null) {
          GridBag.this.remove(found);
        }
      }};
  }

  /**
   * Remove the component returned by the given instance of
   * {@link Gui}.
   */
  public void remove(Gui gui) {
    remove(gui.gui());
  }
  
  /**
   * Add the contents of a grid bag, possibly translating
   * the coordinates.
   * 
   * @param grid    Grid to add
   * @param dx      x translation
   * @param dy      y translation
   */
  public void add(GridBag grid, int dx, int dy) {
    add(grid, new Translate.Instance(dx, dy));
  }

  /**
   * Extend the last component of each row up to the
   * given column.
   */
  public void setFullWidth(final int newMaxCol) {
    new SmallGuiTask() {
      public void run() {
        for (int row = 0; row <= maxY(); row++) {
          ComponentIF last = lastOfRow(row);
          if (last != null) {
            Rendering rendering = render.get(last); 
            // Only rows whose last component ends before newMaxCol are widened. For example, if
            // the last component ends at column 2 and newMaxCol is 5, its width grows by 3. The
            // area is changed in place.
            if (rendering.area().xmax() < newMaxCol) {
              int xdiff = newMaxCol - rendering.area().xmax();
              rendering.area().incrementXSize(xdiff);
            }   
          }
        }}};
    verifyConstraints();
  }
  
  /**
   * Last component added (at any column position) in the given
   * row, or null when no such component exists.
   */
  public ComponentIF lastOfRow(final int row) {
    final HolderProxy<ComponentIF> last = new HolderProxy<ComponentIF>(null);
    new SmallGuiTask() {
      public void run() {
        int maxCol = maxX();
        for (ComponentIF component : components()) {
          // Each component is tested against every column up to maxX in the given row, so the one
          // kept is the last in insertion order that touches the row.
          for (int col = 0; col <= maxCol; col++) {
            if(render.get(component).area().contains(col, row)) {
              last.set(component);
            }
          }
        }}};
    return last.get();
  }
  
  /** 
   * Maximum x extent of any component.
   * 
   * @return  Maximum x or 0 when there are no components in the grid
   */
  public int maxX() {
    final HolderProxy<Integer> max = new HolderProxy<Integer>(0, Integer.class);
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : components()) {
          max.set(Math.max(max.get(), render.get(component).area().xmax()));
        }}};
    return max.get();
  }

  /** 
   * Maximum x distance of any component that extends to the given row.
   * 
   * @return  Maximum x or 0 when there are no components at the given row in the grid
   */
  public int maxX(final int y) {
    final HolderProxy<Integer> max = new HolderProxy<Integer>(0, Integer.class);
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : components()) {
          if (render.get(component).area().containsRow(y)) {
            max.set(Math.max(max.get(), render.get(component).area().xmax()));
          }
        }}};
    return max.get();
  }

  /**
   * Maximum y extent of any component.
   * 
   * @return  Maximum y
   */
  public int maxY() {
    final HolderProxy<Integer> max = new HolderProxy<Integer>(0, Integer.class);
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : components()) {
          max.set(Math.max(max.get(), render.get(component).area().ymax()));
        }}};
    return max.get();
  }

  /**
   * Translate all contents of this grid bag.
   */
  public void translate(final Translate translation) {
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : components()) {
          if (component != container) {
            render.put(component, render.get(component).translate(translation));
          }
        }}};
    verifyConstraints();
  }

  /**
   * @param rendering
   *          Rendering to assign to given component
   */
  public void render(final ComponentIF component, final Rendering rendering) {
    new SmallGuiTask() {
      public void run() {
        rendering.defaults(component);
        render.put(component, rendering);
      }};
  }
  
  /**
   * Rendering for a given component.
   */
  public Rendering renderer(ComponentIF component) {
    return render.get(component);
  }

  /**
   * Last row occupied by any component, 0 when grid is empty.
   */
  public int lastRow() {
    final HolderProxy<Integer> max = new HolderProxy<Integer>(0, Integer.class);
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : components()) {
          if (component != container) {
            // The container itself is skipped so it never counts toward the last row.
            max.set(Math.max(max.get(), render.get(component).area().ymax()));
          }
        }}};
    return max.get();
  }

  /**
   * Last col occupied by any component, 0 when grid is empty.
   */
  public int lastCol() {
    final HolderProxy<Integer> max = new HolderProxy<Integer>(0, Integer.class);
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : components()) {
          if (component != container) {
            max.set(Math.max(max.get(), render.get(component).area().xmax()));
          }
        }}};
    return max.get();
  }

  /**
   * Remove a grid from this grid.
   * 
   * @param grid    Grid to remove
   */
  public void remove(final GridBag grid) {
    new SmallGuiTask() {
      public void run() {
        for (ComponentIF component : grid.components()) {
          GridBag.this.remove(component);
          translates.remove(grid);
        }
        if (parent != null) {
          parent.remove(grid);
        }
      }};
  }
  
  /**
   * Discard any GUI and recreate from components in this grid.
   */
  public void reapply() {
    new SmallGuiTask() {
      public void run() {
        container.removeAll();
      }};
    pack();
  }

  /** 
   * Set a custom container.
   */
  public void setContainer(final PanelIF container) {
    new SmallGuiTask() {
      public void run() {
        GridBag.this.container = container;
      }};
    packWithoutClearingContainer();
  }

  /** 
   * Clear all components. The container is cleared on the GUI thread before the lock is taken,
   * since GUI tasks queued earlier may need the lock to finish.
   */
  public void clear() {
    clearContainer();
    synchronized (this) {
      components.clear();
      render.clear();
    }
  }
    
  /** 
   * Clear all components from the container.
   */
  public void clearContainer() {
    new SmallGuiTask() {
      public void run() {
        container.removeAll();
        container.repaint();
      }};
  }
  
  /**
   * Components which should not be affected by global enabling
   * and disabling.
   */
  public void ignoreInSetEnabled(ComponentIF... components) {
    for (ComponentIF component : components) {
      ignoreInSetEnabled.add(component);
    }
  }

  /**
   * Set the enabled state for all enabled components.
   * 
   * Components stay in disabled state if they were
   * previously disabled.
   * 
   * Components in {@link #ignoreInSetEnabled} are not affected.
   */
  public void setEnabled(final boolean enable) {
    Background.invokeLater(
      new Runnable() {
        public void run() {
          for (ComponentIF component : components()) {
            if (ignoreInSetEnabled.contains(component)) {
              continue;
            } else {
              if (enable) {
                // On enable, each component gets the state stored in its rendering instead of
                // plain true, so components rendered as disabled stay disabled.
                component.setEnabled(render.get(component).isEnabled());
              } else {
                component.setEnabled(false);
              }
            }
          }}});
  }
  
  /**
   * Gate to check before operation that need to wait
   * for completed GUI creation.
   */
  public Gate gate() {
    return gate;
  }
  
  /**
   * Set visible state for all components.
   * 
   * * Components in {@link #ignoreInSetEnabled} are also affected.
   */
  public void setVisible(final boolean visible) {
    Background.invokeLater(
      new Runnable() {
        public void run() {
          for (ComponentIF component : components()) {
            component.setVisible(visible);
          }}});
  }

  /**
   * Add a grid bag at next row, starting at given column.
   */
  public void addNextRow(GridBag gridBag, int col) {
    add(gridBag, col, nextRow());
  }
  
  /**
   * Add next grid bag in the row which has the given number.
   */
  public void addNextCol(GridBag gridBag, int row) {
    int col = 0;
    ComponentIF last = lastOfRow(row);
    if (last != null) {
      // The new grid starts one column right of the row's last component, for example at column 4
      // when that component ends at column 3, or at column 0 when the row is empty.
      col = this.render.get(last).area().xmax() + 1;
    }
    add(gridBag, col, row);
  }
  
  /**
   * Add a button using the given action to the next
   * free row, starting at the given column.
   * Uses default rendering.
   */
  public ButtonIF addNextRow(Action action, int col) {
    ComponentFactoryProxy.checkThread();
      ButtonIF button = create(ButtonIF.class, action);
      Rendering rendering = new Rendering(col, 
                          nextRow()).
                      defaults(button);
      if (!action.isEnabled()) {
        rendering.disabled();
      }
      // The action's name becomes the component name, so get(ButtonIF.class, name) can find the
      // button by it.
      String name = action.getValue(Action.NAME).toString();
      add(button, name, rendering);
      button.busy(action);
      return button;
  }

  /**
   * Add a button using the given action to the next
   * free row, starting at the given column.
   * Uses custom rendering.
   */
  public ButtonIF addNextRow(Action action, final Rendering rendering, final int col) {
    ComponentFactoryProxy.checkThread();
    final ButtonIF button = create(ButtonIF.class, action);
    add(button, action.getValue(Action.NAME).toString(), rendering.defaults(button), col, nextRow());
    button.busy(action);
    return button;
  }

  /**
   * Compares components using their rendering
   */
  private class ComponentComparator implements Comparator<ComponentIF>, Serializable {
    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(ComponentIF o1, ComponentIF o2) {
      int result = 0;
      if (render.get(o1) != null && render.get(o2) != null) {
        int x1 = render.get(o1).area().x();
        int x2 = render.get(o2).area().x();
        int y1 = render.get(o1).area().y();
        int y2 = render.get(o2).area().y();
        if (x1 < x2) {
          result = -1;
        } else if (x1 == x2){
          result = (y1 < y2) ? -1 : (y1 > y2) ? 1 : 0;
        } else if (x1 > x2) {
          result = 1;
        }
      } 
      return result;
    }
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal(ObjectOutput out) throws IOException {
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
  }
  
  /**
   * Access a single component as a {@link Gui}.
   */
  public static Gui createGui(ComponentIF component, String name, Rendering rendering) {
    return new ComponentGui(component, name, rendering); 
  }
  
  /**
   * Private implementation of {@link Gui}.
   */
  private static class ComponentGui
    implements Gui
  {
    private final GridBag grid = new GridBag();

    public ComponentGui(ComponentIF component, String name, Rendering rendering) {
      this.grid.add(component, name, rendering, 0, 0);
    }

    public GridBag gui() {
      return grid;
    }
    
  }

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public synchronized String toString() {
		final StringBuilder result = new StringBuilder();
		new SmallGuiTask() {
		  public void run() {
		    for (ComponentIF component : components) {
		      result.append(component.toString() + " at " + render.get(component));
		    }
		  }};
		return result.toString();
	}

  /**
   * Set maximum and preferred sizes of scroll panes to their
   * current sizes.
   */
  public void fixScrollerSizes() {
    new SmallGuiTask() {
    public void run() {
      for (ComponentIF component : components) {
        if (ScrollPaneIF.class.isInstance(component)) {
          component.setMaximumSize(component.getSize());
          component.setPreferredSize(component.getSize());
          }
        }
      }};
	}

  //
  // Delegation of ComponentFactory methods
  //
  private ComponentFactory factory() {
    return ComponentFactoryProxy.getFactory();
  }
    
  public <T extends ComponentIF> T create(Class<T> componentClass, String fieldName) {
    ComponentFactoryProxy.checkThread();
    T result = factory().create(componentClass, fieldName);
    result.setName(fieldName);
    return result;
  }
  
  public LabelIF createLabel(String title) {
    ComponentFactoryProxy.checkThread();
    LabelIF result = factory().create(LabelIF.class, title);
    result.setName(title);
    return result;
  }
  
  public LabelIF createLabel(String title, Font font) {
    ComponentFactoryProxy.checkThread();
    LabelIF label = createLabel(title);
    label.setFont(font);
    return label;
  }

  public void addLabel(String title) {
    addLabel(title, new Rendering(0, nextRow()));
  }
  
  /**
   * Next free row according to current components.
   */
  private int nextRow() {
    int next = 0;
    // An empty grid starts at row 0. Otherwise the next row is lastRow() + 1; lastRow also returns
    // 0 for a grid with nothing in it, which is why that case is handled first.
    if (components.isEmpty()) {
      next = 0;
    } else {
      next = lastRow() + 1;
    }
    return next;
  }
  
  public void addLabel(HtmlCode code, Rendering rendering) {
    addLabel(code.toString(), rendering);
  }
  
  public void addLabel(HtmlCode code) {
    addLabel(code.toString());
  }
  
  public void addLabel(String title, Rendering rendering) {
    ComponentFactoryProxy.checkThread();
    LabelIF label = createLabel(title);
    add(label, rendering);
  }
  
  public void addLabel(String title, Rendering rendering, int align) {
    ComponentFactoryProxy.checkThread();
    LabelIF label = createLabel(title);
    label.setHorizontalAlignment(align);
    add(label, rendering);
  }
  
  public void addLabel(String title, int x, int y) {
    ComponentFactoryProxy.checkThread();
    LabelIF label = createLabel(title);
    add(label, new Rendering(x, y));
  }

  public LabelIF addListHeader(String title, Rendering rendering) {
    ComponentFactoryProxy.checkThread();
    LabelIF label = createLabel(title);
    label.setFont(GuiResources.font().listTitle());
    add(label, rendering);
    return label;
  }

  public <T extends ComponentIF> T create(Class<T> componentClass) {
    return factory().create(componentClass);
  }

  public <T extends ComponentIF> T create(Class<T> componentClass,
      Action action) {
    return factory().create(componentClass, action);
  }

  public ButtonIF create(Action action) {
    return factory().create(ButtonIF.class, action);
  }

  public <T extends ComponentIF> T create(Class<T> componentClass,
      String name, Action action) {
    // The action is enabled and renamed before the component is built, so the component shows the
    // given name.
    action.setEnabled(true);
    action.putValue(Action.NAME, name);
    return factory().create(componentClass, action);
  }

  public ButtonIF createButton(Action action) {
    ComponentFactoryProxy.checkThread();
    action.setEnabled(true);
    return factory().create(ButtonIF.class, action);
  }

  public <T extends ComponentIF> T create(Class<T> componentClass, String name,
      String description) {
    // Only the description reaches the factory; the name argument is not used.
    return factory().create(componentClass, description);
  }

  public <T extends ComponentIF> T create(Class<T> componentClass, ComponentIF component) {
    return factory().create(componentClass, component);
  }

  public DialogIF create(DialogModel model) {
    return factory().create(model);
  }

  public DialogIF createUndecorated(DialogModel model) {
    return factory().createUndecorated(model);
  }

  public void showMessageDialog(ComponentIF parentComponent, Object message,
      String title, int messageType, TargetedCommand<GridBag> command)
      throws HeadlessException {
    ComponentFactoryProxy.checkThread();
    factory().showMessageDialog(parentComponent, message, title, messageType, command);
  }

  public int showConfirmDialog(ComponentIF parentComponent, Object message,
      String title, int optionType, TargetedCommand<GridBag> command) throws HeadlessException {
    ComponentFactoryProxy.checkThread();
    return factory().showConfirmDialog(parentComponent, message, title, optionType, command);
  }

  public int showConfirmDialog(ComponentIF parentComponent, Object message,
      String title, int optionType, int messageType, 
      TargetedCommand<GridBag> command) throws HeadlessException {
    ComponentFactoryProxy.checkThread();
    return factory().showConfirmDialog(parentComponent, message, title, optionType, command);
  }

  public void checkThread() {
    factory().checkThread();
  }

  public ComboBoxIF create(ComboBoxModelIF model) {
    return factory().create(model);
  }

  public <T> ListIF<T> create(ListModelIF<T> model) {
    return factory().create(model);
  }

  public TableIF create(TableModel model) {
    ComponentFactoryProxy.checkThread();
    TableIF result = null;
    if (model instanceof RenderingTableModel) {
      result = factory().create((RenderingTableModel) model);
    } else {
      result = factory().create(model);
    }
    return result;
  }

  public TableIF create(RenderingTableModel model) {
    return factory().create(model);
  }

  public EditorPaneIF create(HtmlCode description) {
    return factory().create(description);
  }
	
  /**
   * Set the preferred, maximum and minimum sizes to their 
   * current values.
   */
  public void fixSizes() {
    for (ComponentIF component : components()) {
      if (component.isVisible()) {
        Dimension size = component.getSize();
        component.setPreferredSize(size);
        component.setMaximumSize(size);
        component.setMinimumSize(size);
      }
    }
  }

  public void invokeAndWait(Runnable runnable) throws InterruptedException,
      InvocationTargetException {
    factory().invokeAndWait(runnable);
  }

  public void invokeLater(Runnable runnable) {
    factory().invokeLater(runnable);
  }

  public boolean isEventDispatchThread() {
    return factory().isEventDispatchThread();
  }

  public String description() {
    StringBuilder result = new StringBuilder();
    String newline = System.getProperty("line.separator");
    // The output order follows the render map, not the order in which components were added.
    for (ComponentIF component : render.keySet()) {
      result.append(component.getClass());
      result.append(" ");
      result.append(component.getName());
      result.append(" at ");
      result.append(getArea(component).toString());
      result.append(newline);
    }
    return result.toString();
  }
}

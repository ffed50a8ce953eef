/*
 * Builds the option panel for domain estimates (totals, means, known domain size, MSE, random
 * effects) and the output area that shows one DomainTable at a time. gui() lazily builds both
 * grids and fills the check-box references, so it must run before create(), setEnabled(), output()
 * or the calculate getters rely on them. create() hands the estimators to FillTable. On a
 * background thread, FillTable builds the totals and/or means tables, each started with domain
 * size columns by addSizes. It then fills the combo box and selects the first table. Selecting an
 * entry places that table in a scroll pane inside the output container.
 */
package talratia.estimation;

import components.buttons.EditableBoolean;

import talratia.Main;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.role.CellSize;
import talratia.data.role.CurrentData;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import util.command.ParameterizedCommand;
import util.concurrent.Background;
import util.concurrent.Immutable;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.AspectedDimension;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelImpl;
import util.gui.ComponentFactoryProxy;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.PanelIF;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.patterns.Conditional;
import util.patterns.ContainerBuilder;
import util.patterns.Factory;

/**
 * Selection and display of tables with domain totals and means.
 * @see DomainTable
 */
public class DomainTables implements Gui, Serializable {
  private final DomainDefinition domains;
  /**
   * Each reference stays empty until GuiBuilder.build sets it, so reading a box before gui() has
   * built the grid fails.
   */
  private final AtomicReference<EditableBoolean> totals;
  private final AtomicReference<EditableBoolean> means;
  private final AtomicReference<EditableBoolean> domain_size_known_in_means;
  private final AtomicReference<EditableBoolean> calculateMse;
  private final AtomicReference<EditableBoolean> calculateRandomEffects;

  private GridBag grid;
  private final AtomicReference<GridBag> outputGrid;
  @ThreadConfined(value="EDT")
  private ComboBoxIF outputBox;
  @ThreadConfined(value="EDT")
  private ListModelIF<DomainTable> outputListModel;

  private static final int WIDTH = 585;
  /**
   * Size of the output container and of each scroll pane showing a table.
   */
  private static final Dimension DIM = AspectedDimension.dim56(WIDTH).vertical();
  /**
   * Passed to ContainerBuilder.build as its column limit when tables are filled.
   */
  private static final int MAXCOLS = 7;

  private static final HtmlCode SAMPLE_SIZE = new HtmlCode("Sample").br().text("Size");
  private static final HtmlCode POPULATION_SIZE = new HtmlCode("Population").br().text("Size");

  @ThreadConfined(value="EDT")
  private PanelIF container;

  public static final long serialVersionUID = 190308L;


  public DomainTables(DomainDefinition domains) {
    this.domains = domains;

    /*
     * Buttons are created when the GUI is built.
     */
    this.totals = new AtomicReference();
    this.means = new AtomicReference();
    this.domain_size_known_in_means = new AtomicReference();
    this.calculateMse = new AtomicReference();
    this.calculateRandomEffects = new AtomicReference();

    outputGrid = new AtomicReference<GridBag>();
  }

  /**
   * Buttons for select types of table, except domain labels.
   */
  @Override @SuppressWarnings("unchecked")
  synchronized public GridBag gui() {

     // Built once and cached; later calls return the same grid, so the check boxes are created
     // only once.
     if (grid==null) {
      grid = new GridFactory(new GuiBuilder()).create();
    }
    return grid;
  }

  /**
   * Clear contents of table.
   */
  public void clear() {
    // Before the GUI exists there is no container to clear.
    if (container!=null) {
      new SmallGuiTask() {
        @Override
        public void run() {
          container.removeAll();
        }
      };
    }
  }

  private class GuiBuilder implements GridBuilder {
    @Override
    public void build(GridBag grid) {

      totals.set(new EditableBoolean("Domain totals", true,
          "Estimate sums of response over domains"));
      means.set   (new EditableBoolean("Domain means", false,
          "Estimate means of response over domains"));
      domain_size_known_in_means.set(new EditableBoolean("Domain size known in means", false,
          "Known domain size is used in means"));
      calculateMse.set(new EditableBoolean("Variance and MSE", false,
          "Estimate MSE and standard errors for every method"));
      calculateRandomEffects.set(new EditableBoolean("Random Effects", false,
          "Show random effects in mixed models"));

      totals.get().setSelected(true);

      int row = 0;
      for (
        EditableBoolean select :
          Arrays.asList(totals.get(), means.get(), domain_size_known_in_means.get(), calculateMse.get(), calculateRandomEffects.get())
          ) {
        select.setAnchor("WEST");
        grid.add(select.gui(), 0, row++);
      }

      /*
       * Selection box for the current table.
       */
      outputGrid.set(new GridBag());

      outputGrid.get().addLabel("Current table:", new Rendering(0,0).east());

      // The combo box reads from this list model; FillTable replaces its contents with each new
      // set of tables.
      outputListModel = new ListModelImpl(new ArrayList() );
      ComboBoxModelImpl<DomainTable> model = new ComboBoxModelImpl<>(outputListModel);
      outputBox = outputGrid.get().create(model);
      outputBox.addItemListener(new SelectionListener());
      outputGrid.get().add(outputBox, new Rendering(1,0).west().fillBoth());

      /*
       * Output table below selection box.
       */
      container = grid.create(PanelIF.class);
      // The container sits under the selection box and holds the scroll pane that
      // SelectionListener inserts.
      outputGrid.get().add(container,
          new Rendering(0,1).setSize(9,16).fillBoth());

      outputGrid.get().pack();
      container.setPreferredSize (DIM);
      container.setMinimumSize (DIM);
    }
  }

  public GridBag output() {
    return outputGrid.get();
  }

  /**
   * Called whenever an item in the combo-box is selected.
   */
  private class SelectionListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      // Combo-box items are DomainTable objects, so the item is cast directly.
      DomainTable table = (DomainTable) e.getItem();

      /*
       * Add to container
       */
      container.removeAll();
      // The scroll pane is made through the cached grid returned by gui().
      ScrollPaneIF scroller = gui().create(ScrollPaneIF.class);

      /*
       * Show the selected table in a scroll pane.
       */
      scroller.setViewportView(table.gui().container());
      scroller.setPreferredSize(DIM);

      container.add(scroller);
    }
  }

  /**
   * Create tables with one column of domain totals or
   * means for each estimator in list.
   * @param estimators Estimators to show in the tables.
   */
  public void create(final List<DomainEstimator> estimators) {

    /*
     * Tables are filled in background, see FillTable.
     */
    Background.invokeLater(new FillTable(estimators));
  }

  public boolean calculateMse() {
    // Reads the check box, which requires the GUI to have been built.
    return calculateMse.get().value();
  }

  public boolean calculateRandomEffects() {
    return calculateRandomEffects.get().value();
  }

  /**
  * Enable/disable user input of buttons.
  */
  public void setEnabled(final boolean enable) {
    new SmallGuiTask() {
      @Override
      public void run() {
        totals.get().setEnabled(enable);
        means.get().setEnabled(enable);
        domain_size_known_in_means.get().setEnabled(enable);
        calculateMse.get().setEnabled(enable);
        calculateRandomEffects.get().setEnabled(enable);

      }
    };
  }

  private class FillTable implements Runnable, Serializable {
    @Immutable private final List<DomainEstimator> estimators;
    public static final long serialVersionUID = 190308L;

    public FillTable(List<DomainEstimator> estimators) {
      this.estimators = Collections.unmodifiableList(new ArrayList(estimators) );
    }

    @Override
    public void run() {
      // Checks the calling thread before the work is handed to the background.
      ComponentFactoryProxy.checkThread();

      Background.submit(new Runnable() {
        @Override
        public void run() {
          final List<DomainTable> tables = new ArrayList();

          // Totals and means tables are built independently, and with both boxes selected the
          // totals tables come first. The known-size flag is passed to both, though DomainTable
          // uses it only in means mode.
          if (totals.get().isSelected()) {
            tables.addAll(createTables("Totals", false,
                domain_size_known_in_means.get().value() ));
          }
          if (means.get().isSelected()) {
            tables.addAll(createTables("Means", true,
                domain_size_known_in_means.get().value() ));
          }

          /*
           * Add list of tables as combo-box items, select first table.
           */
          Background.invokeLater(new Runnable() {
            @Override
            public void run() {
              outputListModel.clear();
              outputListModel.addAll(tables);
              // Selecting index 0 fires SelectionListener, which shows the first table; with no
              // tables nothing is selected.
              if (outputBox.getModel().getSize()>0) {
                outputBox.setSelectedIndex(0);
              }
            }
          });
        }
      });
    }

    private List<DomainTable> createTables(String type, boolean means, boolean domain_size_known_in_means) {
      // Every table the builder creates comes from this factory, so they all share the type, the
      // mean mode and the known-size flag.
      Factory<DomainTable> factory = DomainTable.factory(domains, type, means, domain_size_known_in_means);
      // Adds the population and sample size columns to a table; handed to the builder together
      // with the factory.
      ParameterizedCommand firstCommand= new ParameterizedCommand<DomainTable>() {
        @Override
        public void execute(DomainTable table) {
        addSizes(table);
        }
      };

      ContainerBuilder<DomainEstimator,DomainTable> builder =
          new ContainerBuilder(factory, firstCommand);

      /*
       * Put MSE columns in same container.
       */
      Conditional<DomainEstimator> nextBreakCondition= new Conditional<DomainEstimator>() {
        @Override
        public boolean condition(DomainEstimator estimator) {
          boolean breakCondition = false;
          // True only when MSE is requested, the estimator has more than one root-MSE entry, and
          // it is not itself an MseMethod. For example, with MSE on, an estimator whose sqrtMse
          // holds three values gives true, while an MseMethod gives false.
          if (calculateMse() && estimator.sqrtMse().size() > 1) {
            breakCondition = ! MseMethod.class.isInstance(estimator);
          }
          return breakCondition;
        }
      };
      // The estimators, MAXCOLS and nextBreakCondition are handed to the builder together.
      builder.build(estimators, MAXCOLS, null, nextBreakCondition, true);


      final List<DomainTable> tables = new ArrayList();
      new SmallGuiTask() {
        @Override
        public void run() {
          // The containers the builder produced are copied into a fresh list that is returned to
          // the caller.
          for (DomainTable table : builder.containers()) {
            tables.add(table);
          }
        }
      };
      return tables;
    }
  }

  private void addSizes(DomainTable table) {
    final DatasetIF population =
          Main.book().page(DataPage.class).populationData();
    final DomainVec<Integer> populationSizes = populationSizes();
    final DomainVec<Integer> sampleSizes = sampleSizes();

    // A population domain with fewer units than the sample stops table creation. For example, a
    // population size of 40 against a sample size of 55 logs an error and throws
    // DontContinueException before any size column is added.
    for (DomainIF domain : populationSizes.domains()) {
      if (populationSizes.get(domain) < sampleSizes.get(domain)) {
        ErrorLogger.log("Size of domain "+domain+" smaller in population than" +
          " in sample. Perhaps 'Subpopulation Size' on page 'Data' is not" +
          " correctly defined.");
        throw new DontContinueException();
      }
    }

    new SmallGuiTask() {
      @Override
      public void run() {
        // The population size column is added only for real population data; the sample size
        // column is always added, after the population one when both appear.
        if (population.hasRealData()) {
          table.addColumn(populationSizes);
        }
        table.addColumn(sampleSizes);
      }
    };
  }

  public DomainVec<Integer> populationSizes() {
    // Domain sizes are counted with the current population's cell size.
    DomainVec<Integer> sizes = new DomainVec<Integer>(POPULATION_SIZE,0);
    CellSize cellSize = CurrentData.population().cellSize();
    for (DomainIF domain : domains.populationDomains().domainsInData()) {
      sizes.put(domain, domain.size(cellSize) );
    }

    return sizes;
  }

  public DomainVec<Integer> sampleSizes() {
    DomainVec<Integer> sizes = new DomainVec<Integer>(SAMPLE_SIZE,0);
    for (DomainIF domain : domains.sampleDomains().domainsInData()) {
      sizes.put(domain, domain.size());
    }

    /*
     * If one or more subpopulation domains are not represented
     * in sample, explicitly add zero sample size.
     */
    DatasetIF sample = Main.book().page(DataPage.class).sampleData();
    for (DomainIF domain : domains.populationDomains().domainsInData()) {
      // A population domain whose counterpart in the sample data is absent gets an explicit 0, so
      // addSizes can compare it with the population size.
      if (! domains.sampleDomains().domainsInData().contains(domain.forData(sample))) {
        sizes.put(domain, 0);
      }
    }

    return sizes;
  }
}

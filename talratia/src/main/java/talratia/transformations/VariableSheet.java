/*
 * Builds and shows descriptive tables for the variables and classifications selected on the
 * Transformations page. execute() copies both selections under the object's lock and registers
 * itself to hear renames, so a rename runs execute() again. The work then moves to a background
 * TableAction. TableAction restricts every data set to the selected names and collects
 * descriptions, tabulations, frequency tables and cross tabulations, in that order. It then passes
 * the list to Show, which stacks the tables in a scroll pane and replaces the current page's
 * output with it.
 */
package talratia.transformations;

import talratia.Main;
import talratia.classification.Classifier;
import talratia.classification.CrossClassification;
import talratia.classification.SingleClassification;
import talratia.data.DataList;
import talratia.data.Dataset;
import talratia.data.DatasetIF;
import talratia.data.Description;
import talratia.data.Variables;
import talratia.exception.ErrorLogger;
import talratia.output.TableContainer;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import matrix.BaseVec;
import matrix.VectorIF;

import util.collections.Pair;
import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.AspectedDimension;
import util.gui.ComponentFactoryProxy;
import util.gui.ListIF;
import util.gui.PanelIF;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.lists.Pairs;
import util.name.MutablyNamed;
import util.name.NameList;
import util.name.NameListener;

public class VariableSheet implements Command, NameListener {

  private final DataList dataList;
  private final Variables variables;
  private final ListIF<Classifier> classifiers;
  /**
   * Copy of the selected variables made by execute(); read by TableAction under the same lock.
   */
  @GuardedBy("this")
  private final List<BaseVec> selected;
  @GuardedBy("this")
  private final List<Classifier> selectedClassifications;
  
  
  /**
   * Height in pixels of the separator placed after each table.
   */
  private static final int SEPARATOR_HEIGHT = 20;
  private static final int MARGIN = 50;

  public VariableSheet(DataList data,
          Variables variables,
          ListIF<Classifier> classifiers) {
    this.dataList = data;
    this.variables = variables;
    this.classifiers = classifiers;
    selected = new ArrayList<BaseVec>();
    selectedClassifications = new ArrayList<Classifier>();
  }

  @Override
  @ToInvokeLater
  public void execute() {
    // Both lists are cleared and refilled together under the lock, so TableAction's allNames()
    // never sees one half-updated. Each selected variable and classification gets this sheet as a
    // name listener, so a later rename calls nameChanged().
    synchronized (this) {
      selected.clear();
      selectedClassifications.clear();
      for (BaseVec var : variables.getSelectedValues(BaseVec.class)) {
        selected.add(var);
        var.addNameListener(this);
      }
      for (Classifier clf : classifiers.getSelectedValues(Classifier.class)) {
        selectedClassifications.add(clf);
        clf.name().add(this);
      }
    }
    // The tables are built off the calling thread; Show brings the finished list back through
    // Background.invokeLater.
    Background.submitAndMonitor(new TableAction());
  }

  private class TableAction implements Callable<Integer> {

    @Override
    public Integer call() {
      List<TableContainer> tables = new ArrayList<TableContainer>();
      // Each data set from dataList is wrapped in a Dataset restricted to these names before any
      // table is made.
      List<String> names = allNames();
      List<DatasetIF> data = new ArrayList<DatasetIF>();
      for (DatasetIF superSet : dataList.dataList()) {
        data.add(new Dataset(superSet, names));
      }
      for (DatasetIF set : data) {
        tables.add(new Description(set));
      }
      Set<SingleClassification> singles = findSingleClassifications();
      Set<CrossClassification> composites = findCompositeClassifications();
      for (SingleClassification clf : singles) {
        for (DatasetIF set : data) {
          // One Tabulation per single classification and data set; with 2 singles and 2 data sets
          // this adds 4 tables.
          tables.add(new Tabulation(set, clf));
        }
      }
      for (SingleClassification clf : singles) {
        tables.addAll(frequencyTables(clf, data));
      }
      for (CrossClassification clf : composites) {
        tables.addAll(frequencyTables(clf, data));
      }
      addCrossTabulations(singles, data, tables);
      // An EmptyTabulation always closes the list.
      tables.add(new EmptyTabulation());
      Background.invokeLater(new Show(tables));
      return 0;
    }

    private void addCrossTabulations(Set<SingleClassification> singles, List<DatasetIF> data,
            List<TableContainer> tables) {
      // Loops over ordered pairs of distinct singles, so both (A,B) and (B,A) are tabulated; with
      // 2 singles and 2 data sets this adds 4 tables, and with one single it adds none. The check
      // uses identity, not equals().
      for (SingleClassification clf1 : singles) {
        for (SingleClassification clf2 : singles) {
          if (clf1 != clf2) {
            for (DatasetIF set : data) {
              tables.add(new CrossTabulation(set, clf1, clf2));
            }
          }
        }
      }
    }

    private List<String> allNames() {
      // Names of the selected variables come first, then the variables of each selected
      // classification. Duplicates are kept.
      List<String> names = new ArrayList<String>();
      synchronized (VariableSheet.this) {
        for (BaseVec var : selected) {
          names.add(var.nameString());
        }
        for (Classifier clf : selectedClassifications) {
          names.addAll(new NameList(clf.variables()));
        }
      }
      return names;
    }

    private Set<CrossClassification> findCompositeClassifications() {
      Set<CrossClassification> composites = new LinkedHashSet<CrossClassification>();
      for (Classifier clf : selectedClassifications) {
        if (clf instanceof CrossClassification) {
          composites.add((CrossClassification) clf);
        }
      }
      return composites;
    }

    private Set<SingleClassification> findSingleClassifications() {
      // Collects the marginal of every variable of each selected classification. A cross
      // classification of v and w adds marginal(v) and marginal(w). The LinkedHashSet drops
      // marginals that are equal and keeps first-seen order.
      Set<SingleClassification> singles = new LinkedHashSet<SingleClassification>();
      for (Classifier clf : selectedClassifications) {
        for (VectorIF var : clf.variables()) {
          singles.add(clf.marginal(var));
        }
      }
      return singles;
    }
  }

  private List<TableContainer> frequencyTables(Classifier clf, List<DatasetIF> data) {
    List<TableContainer> tables = new ArrayList<TableContainer>();
    // With a single data set, one frequency table is made from it alone. Otherwise one table is
    // made for each pair that Pairs yields, but only when the classification is valid for both
    // data sets of the pair.
    if (data.size() == 1) {
      tables.add(new FrequencyTable(clf, data.get(0)));
    }
    else {
      for (Pair<DatasetIF> pair : new Pairs<DatasetIF>(data, Pairs.Style.SUB)) {
        DatasetIF a = pair.first();
        DatasetIF b = pair.second();
        if (clf.isValidForData(a) && clf.isValidForData(b)) {
          tables.add(new FrequencyTable(clf, a, b));
        }
      }
    }
    return tables;
  }

  @Override
  public void nameChanged(MutablyNamed named) {
    // Rebuilds all tables from the current selections, which also registers this listener again.
    execute(); // a selected variable or classification has been renamed.
  }

  private class Show implements Runnable {

    private final List<TableContainer> tables;
    /**
     * Upper bound on tables, checked when a Show is created.
     */
    private static final int MAX_TABLES = 100;

    public Show(List<TableContainer> tables) {
      this.tables = tables;
      // When the bound is passed, the count is logged and the list handed in is cut in place,
      // dropping tables from the end.
      if (tables.size() > MAX_TABLES) {
        ErrorLogger.log("Too many tables (" + tables.size() + ")");
        tables.subList(MAX_TABLES + 1, tables.size()).clear();
      }
    }

    @Override
    public void run() {
      PanelIF panel = ComponentFactoryProxy.getFactory().create(PanelIF.class);
      // A vertical BoxLayout is set only when the panel is an AWT Container, and separators are
      // added only when it is a JPanel.
      if (panel instanceof Container) {
        ((Container) panel).setLayout(new BoxLayout((Container) panel, BoxLayout.Y_AXIS));
      }
      for (TableContainer table : tables) {
        // Tables whose gui() returns null are skipped.
        if (table.gui() != null) {
          panel.add(table.gui().container());
          if (panel instanceof JPanel) {
            JSeparator separator = new JSeparator();
            separator.setPreferredSize(new Dimension((int) table.gui().container().getSize().getWidth(), SEPARATOR_HEIGHT));
            panel.add(separator);
          }
        }
      }
      ScrollPaneIF scroller = ComponentFactoryProxy.getFactory().create(ScrollPaneIF.class, panel);
      Dimension dim = AspectedDimension.dim43(610).vertical();
      // Size, preferred size and maximum size all get the same dimension, so the scroll pane stays
      // at that size whatever the number of tables.
      scroller.setSize(dim);
      scroller.setPreferredSize(dim);
      scroller.setMaximumSize(dim);
      PanelIF container = ComponentFactoryProxy.getFactory().create(PanelIF.class);
      container.add(scroller);
      GridBag output = Main.book().currentPage().output().gui();
      // The current page's output is cleared first, so the new tables replace the earlier ones.
      // validate() then lays out the added container.
      output.clear();
      output.container().add(container);
      output.container().validate();
    }
  }
}

/*
 * Builds a results table whose rows are the domains found in the data and whose columns are
 * per-domain vectors. When there is more than one domain, it starts with one label column per
 * classifier variable, followed by one column per added estimator or size vector. Each vector is
 * wrapped in a DomainTableColumn and added to a ColumnCollectionTableModel, which the superclass
 * shows through a FormattedTableModel. Adding estimators records their models, and the TableTitle
 * is told to refresh whenever columns or models change. Column, model and estimator bookkeeping is
 * synchronized on the table, and the HTML title and description are built at call time from the
 * current data and the estimators added so far.
 */
package talratia.estimation;

import components.tables.ColumnCollectionTableModel;
import components.tables.ListTableColumn;

import talratia.Main;
import talratia.data.role.CurrentData;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.domain.DomainVec;
import talratia.models.ModelResultsIF;
import talratia.models.NullModelResultsIF;
import talratia.output.FormattedTableModel;
import talratia.output.TableContainer;
import talratia.output.TableOrnament;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import util.collections.ElementContainer;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.html.HtmlCode;
import util.lists.Finder;
import util.patterns.Factory;

/**
 * Table with columns for domain labels, plus one column for each estimate.
 * A column is added for each method, using a formatted-table-model.
 */

public class DomainTable extends TableContainer implements ElementContainer<DomainEstimator>, TitleSource {
  /**
   * Underlying column model; the same object is wrapped by the FormattedTableModel given to the
   * superclass, so columns added here appear in the displayed table.
   */
  private final ColumnCollectionTableModel model;
  private final String type;
  @Immutable private final Set<DomainIF> domains;
  /**
   * Same domains as the sorted set, in its order; every column is built on this list, so row i is
   * the same domain in all columns.
   */
  @Immutable private final List<DomainIF> listOfDomains;

  /*
   * Columns of the table, and the table column of each.
   */
  @GuardedBy(value="this")
  private final CopyOnWriteArrayList<DomainVec> columns;
  /**
   * Maps each added vector to its table column so removeColumn can take the matching column out of
   * the model.
   */
  @GuardedBy(value="this")
  private Map<DomainVec,ListTableColumn> columnModels;

  /*
   * Needs to be synchronized, in this class and all methods.
   */
  @GuardedBy(value="this")
  private final Set<ModelResultsIF> models;
  /**
   * Estimators in the order added; the first one decides the planned or unplanned wording, and the
   * order drives the description and toString.
   */
  @GuardedBy(value="this")
  private final List<DomainEstimator> estimators;

  /**
   * True makes addColumn(DomainEstimator) show estimator means, false shows estimated values; the
   * known-size flag below is passed on to means().
   */
  private final boolean means;
  private final boolean domain_sizes_known_in_means;

  /**
   * Header names longer than this many characters get their column widened by a factor of 1.2; a
   * 20-character name is widened, a 15-character one is not.
   */
  private static final int NEEDS_WIDER = 15;
  /**
   * Length limit for toString, counted over the whole text including the type prefix.
   */
  private static final int STRING_LEN = 50;

  /**
   * Assigned last in the constructor; addColumn runs earlier for the label columns, which is why
   * it checks title for null.
   */
  private final TableTitle title;

  /**
   * @param label Type of table, shown in the title.
   */
  public DomainTable(DomainDefinition dom, String label, boolean means, boolean domain_sizes_known_in_means) {
    this(dom, new ColumnCollectionTableModel(), label, means, domain_sizes_known_in_means);
  }

  private DomainTable(DomainDefinition dom, ColumnCollectionTableModel  model,
      String label, boolean means, boolean domain_sizes_known_in_means) {
    // The FormattedTableModel wraps the same model kept in this.model, so later model.add calls
    // reach the displayed table.
    super(new FormattedTableModel(model), false, new TableOrnament[0]);
    this.model = model;
    this.type = label;
    this.means = means;
    this.domain_sizes_known_in_means = domain_sizes_known_in_means;
    this.models = new LinkedHashSet<ModelResultsIF>();
    this.estimators = new ArrayList<DomainEstimator>();

    /*
     * Domain must be initialized before we do the table.
     */
    DomainList domains = dom.populationDomains();
    // The sorted set is copied into a list so columns can address rows by index in a fixed order.
    this.domains = Collections.unmodifiableSortedSet(domains.domainsInData());
    this.listOfDomains = Collections.unmodifiableList(new ArrayList(this.domains));
    columns = new CopyOnWriteArrayList();
    columnModels = new LinkedHashMap();

    /*
     * Textual domain variables are allocated one column each.
     */
    List<String> variableNames = domains.classifiers();
    // Label columns are only made when there is more than one domain; with a single domain the
    // table holds only value columns.
    if (this.domains.size()>1) {
      for (String name : variableNames) {
        // The header is the classifier name preceded by three HTML line breaks.
        DomainVec<String> values = new DomainVec(
            new HtmlCode().br().br().br().text(name).toString());
        for (DomainIF domain : this.domains) {
          // Each domain contributes its label for this classifier, so each row shows the class its
          // domain belongs to.
          String label2 = domain.classDef().label(name);

          values.put(domain, label2);
        }

        addColumn(values);
      }
    }

    // Set title
    title = new TableTitle(this);
    addWithDefaults(title);
  }

  /**
   * Factory creating tables with the given arguments.
   */
  public static Factory<DomainTable> factory( final DomainDefinition dom,
      String type, boolean means, boolean domain_sizes_known_in_means) {
    // Argument types and values follow the public constructor's order (DomainDefinition, String,
    // boolean, boolean) so the Factory can locate that constructor; a mismatch surfaces as
    // NoSuchMethodException.
    List<Class<?>> argTypes = new ArrayList();
    argTypes.add(DomainDefinition.class);
    argTypes.add(String.class);
    argTypes.add(Boolean.TYPE);
    argTypes.add(Boolean.TYPE);
    // Booleans are boxed here, while argTypes names the primitive type so the private-free public
    // constructor signature is matched.
    List<?> args = Arrays.asList(dom, type, means, domain_sizes_known_in_means);

    try {
      Factory<DomainTable> factory = new Factory(DomainTable.class, argTypes, args);      return factory;
    }
    catch (NoSuchMethodException ex) {
      // A missing constructor is a programming error here, so it is rethrown unchecked.
      throw new InternalException(ex);
    }
  }

  /**
   * Add estimator to table.
   */
  public final synchronized void addColumn(DomainEstimator estimator) {
    // The column shown depends on the table's mode: estimator.means(flag) for a means table,
    // estimator.value() for a totals table.
    this.addColumn(this.means ?
        estimator.means(domain_sizes_known_in_means) : estimator.value() );

    estimators.add(estimator);

    /*
     * Title depends on models.
     */
    ModelResultsIF model2 = estimator.model();
    // Only a real model is recorded: the estimator must require one, and null or
    // NullModelResultsIF results are skipped. The set drops duplicates, so a model shared with an
    // earlier estimator adds nothing new but still refreshes the title.
    if (estimator.requiresModel() && model2 != null && ! (model2 instanceof NullModelResultsIF)) {
      models.add(model2);
      title.sourceChanged();
    }
  }

  /**
   * Add column with estimates for each domain.
   */
  public final <T> void addColumn(DomainVec<T> vec) {
    // A null vector, or one without domains, is dropped with no column and no error.
    if (vec == null || vec.domains() == null) {
      return; // Ignore silently
    }
    PreCondition.notNull(vec);
    PreCondition.notNull(vec.domains());

    /*
     * Check consistency between domains-vector and data.
     */
    if (!vec.domains().equals(domains)) {
      DomainVec<T> created = new DomainVec(vec.name() );
      for (DomainIF domain : domains) {
        created.put(domain, vec.get(domain));
      }
    }
    // The column reads its rows from vec in the order of listOfDomains.
    DomainTableColumn<T> col = new DomainTableColumn<T>(listOfDomains, vec);

    // Only the bookkeeping is done under the table's lock; the model update follows outside that
    // block.
    synchronized (this) {
      columns.add(vec);
      columnModels.put(vec, col);
    }
    model.add(col);

    /*
     * Title depends on the columns.
     */
    if (title!=null) {
      title.sourceChanged();
    }

    /*
     * Make column wider. Must be done after model.add().
     */
    if (vec.name().length() > NEEDS_WIDER) {
      // getColumnCount() - 1 is the index of the column just added, which is why widening must
      // follow model.add().
      changeColumnWidth(model.getColumnCount() - 1, 1.2);
    }
  }

  /**
   * Remove column with estimates for each domain.
   */
  public synchronized void removeColumn(String name) {
    // Looks up the vector by name among the columns; when none matches, nothing changes.
    DomainVec remove = new Finder<DomainVec>(columns).findNamed(name);
    if (remove != null) {
      columns.remove(remove);
      // The table column removed is the one stored in columnModels when the vector was added.
      model.remove(columnModels.get(remove));
    }
  }

  @Override
  public HtmlCode title() {
    // The title reads "Estimated Domain <type> of <response actor> in <primary data name>", with
    // names taken from the current sample and primary data at call time.
    final String populationType = "Domain";

    HtmlCode code = new HtmlCode();

    // Make title
    code.text("Estimated ");
    code.text(populationType);
    code.text(" ");
    code.text(type);
    code.text(" of ");
    code.append((CurrentData.sample().response()).actor().name().toCode());
    code.text(" in ");
    code.text(CurrentData.primary().nameString());
    return code;
  }

  /**
   * Return HTML text describing the table.
   */
  @Override
  synchronized public HtmlCode description() {
    HtmlCode code = new HtmlCode();

    /*
     * Description of domain variable and planning of sample.
     */
    DomainDefinition dom = Main.book().page(MethodPage.class).domainVariable();
    if (means && domain_sizes_known_in_means) {
      code.text("In means, the domain size is known in population. ");
    }

    // The domain sentence appears only when the data has more than one domain, the same rule that
    // governs the label columns.
    if (dom.populationDomains().domainsInData().size()>1) {
      addDomainDescription(code, dom);
    }
    code.p();

    /*
     * Descriptions of models and estimators
     */
    addModelDescriptions(code);
    addEstimatorDescriptions(code);

    return code;
  }

  @Override
  public boolean add(DomainEstimator elem) {
    // Always reports success; the estimator is added through addColumn.
    addColumn(elem);
    return true;
  }

  @Override
  public synchronized int size() {
    // Counts every column, label and size columns included, not only estimator columns.
    return columns.size();
  }

  @Override
  public String toString() {
    StringBuilder code = new StringBuilder(type+": ");

    Iterator<DomainEstimator> iterator;
    boolean full;
    // The iterator is taken inside the lock; the estimator names are read after the lock is
    // released.
    synchronized (this) {
      iterator = estimators.iterator();
      full = false;
    }
    while (iterator.hasNext() && ! full) {
      String next = iterator.next().baseName().textOnly();
      // Stops at the first name that would push the text past STRING_LEN. For example, with 46
      // characters already built, a 5-character name gives 51 > 50, so "..." is appended instead
      // and the loop ends.
      if (code.length() + next.length() > STRING_LEN) {
        code.append("...");
        full = true;
      }
      else {
        code.append(next);
      }
      if (iterator.hasNext()) {
        code.append(",");
      }
    }
    return code.toString();
  }

  private void addDomainDescription(HtmlCode code, DomainDefinition dom) {
    // The wording comes from the first estimator only; with no estimators added, the domains are
    // called unplanned.
    DomainEstimator estimator = estimators!=null && estimators.size()>0 ? estimators.get(0) : null;
    if (estimator == null) {
      code.text("Unplanned");
    }
    else {
      code.text(estimator.strata_are_within_domains()?"Planned":"Unplanned");
    }
    code.text(" domains defined by ");
    code.text(dom.actor().nameString());
    code.text(" in sample ");
    code.text(CurrentData.sample().actor().nameString());

    // Without population data the sentence ends after the sample name; otherwise the population's
    // name is appended.
    if ( (CurrentData.population().isEmpty()) ) {
      code.text(". ");
    }
    else {
      code.text(" and in population ");
      code.text(CurrentData.population().actor().nameString());
    }
  }

  private void addEstimatorDescriptions(HtmlCode code) {
    code.bold("Methods").br();

    for (DomainEstimator estimator : estimators) {
      // MSE and true-value columns are left out of the method list.
      if ( (estimator instanceof MseMethod) || (estimator instanceof TrueValue) ) {
        continue;
      }
      if (estimator instanceof RandomEffectEstimate) {
        // Exception: short description for random effect estimates.
        code.text(estimator.shortDescription()).br();
      }
      else {
        code.bullet();
        code.text(estimator.longDescription()).br();
      }
    }
  }

  private void addModelDescriptions(HtmlCode sb) {

    // Models appear in insertion order because the set is a LinkedHashSet.
    for (ModelResultsIF model : models) {
      if (model instanceof NullModelResultsIF) {
        continue;
      }
      sb.bold(model.name().toShortString()).text(": ");
      sb.append(model.description()).br();
    }
  }
}

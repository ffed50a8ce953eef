/*
 * Offers classifiers as options for defining domains, adding a "Not used" null classifier and a
 * selection prompt to the supplied list. A classifier is accepted only if it is valid in each of
 * the sample and population roles that currently hold real data. The same real-data filter builds
 * the requirements text.
 */
package talratia.domain;

import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.data.DatasetIF;
import talratia.roles.ClassifierRole;
import talratia.roles.RoleIF;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.concurrent.Immutable;
import util.html.HtmlCode;
import util.lists.Acceptable;
import util.lists.AliasedList;
import util.lists.SubList;
import util.strings.ListSentence;

public class DomainClassifier extends ClassifierRole implements DomainClassifierIF {

  /**
   * Always the sample role followed by the population role.
   */
  @Immutable private final List<RoleIF<DatasetIF>> dataList;
  private final Classifier prompt, nullActor;

  public DomainClassifier(RoleIF<DatasetIF> sample, RoleIF<DatasetIF> population, AliasedList<Classifier> list) {
    super(list);
    List<RoleIF<DatasetIF>> dlist = new ArrayList<>();
    dlist.add(sample);
    dlist.add(population);
    dataList = Collections.unmodifiableList(dlist);
    nullActor = new NullClassifier("Not used");
    addOption(nullActor);
    prompt = new NullClassifier(" <Select classification> ");
    addOptionAsPrompt(prompt);
  }

  public Color color() {
    return Color.blue;

  }

  @Override
  public boolean isEmpty() {
    // Selecting the prompt counts as empty, so no classification is chosen until a real option is
    // picked.
    return super.isEmpty() || actor().equals(prompt);
  }

  @Override
  public ClassVariable classVariable(DatasetIF set) {
    return new ClassVariable(actor(), set);
  }

  @Override
  public boolean accept(Classifier v) {
    boolean accept = true;
    // Null classifiers, including the prompt and the "Not used" option, are always accepted. A
    // null value fails the instanceof test and is rejected below. If neither role has real data,
    // any classifier passes.
    if (!(v instanceof NullClassifier)) {
      if (v == null) {
        accept = false;
      } else {
        for (RoleIF<DatasetIF> data : dataList) {
          if (data.actor().hasRealData()) {
            accept &= v.isValidForData(data.actor());
          }
        }
      }
    }
    return accept;
  }

  @Override
  public String requirements() {
    Acceptable<RoleIF<DatasetIF>> realData = new Acceptable<RoleIF<DatasetIF>>() {
      @Override
      public boolean accept(RoleIF<DatasetIF> role) {
        return role.actor().hasRealData();
      }
    };
    // Builds the sentence from the names of only those data roles that hold real data, matching
    // the roles accept() checks.
    List<RoleIF<DatasetIF>> datas = new SubList<>(dataList).use(realData);
    return "classification valid in " + 
    new ListSentence<RoleIF<DatasetIF>>(datas) {
      @Override
      protected String format(RoleIF<DatasetIF> role) {
        return role.actor().nameString();
      }}.ordinary().toString();
  }

  @Override
  public String tooltip() {
    return "Domains based on classification";
  }

  public String description() {
    HtmlCode code = new HtmlCode().bold("Domains").
            text(" are defined by a classification that should be valid both in sample and in population.  ").
            text("An exception is HT, which does not require population data.  ");
    return code.toString();
  }

  @Override
  public char mnemonic() {
    return 'D';
  }

  @Override
  public String nameString() {
    return "Domains";
  }

  @Override
  public final Classifier nullActor() {
    return nullActor;
  }

  protected String populationDomainName() {
    return "Whole Population";
  }

}

package talratia.roles;

import talratia.classification.Classifier;

import util.lists.AliasedList;

/**
 * Root class of Roles with classifiers
 */
public abstract class ClassifierRole extends RoleWithComboBox<Classifier>  {




  /**
   * Creates a Role whose combo box is empty. The method
   * {@link #addOption(java.lang.Object)} must be used to add options at a
   * later stage.
   * @param list is not <tt>null</tt>
   */
  public ClassifierRole( AliasedList<Classifier> list ) {
    // Starts with an empty combo box of classifiers; options are added later.
    super(list, Classifier.class);
  }

}

/*
 * Renames a selected classifier. found reports names that are already in use. renaming sets the
 * new name, then refreshes the list and the GUI of the roles that hold classifiers.
 */
package talratia.transformations;

import components.lists.Rename;

import talratia.Main;
import talratia.classification.Classifier;
import talratia.estimation.MethodPage;
import talratia.mixed.MixedPage;
import talratia.roles.RoleIF;

import java.util.ArrayList;
import java.util.List;

import util.gui.ListIF;

/**Defines renaming of selected classifiers. */
public class RenameClassifier extends Rename<Classifier>
   {
//////////////////////////// constructors ////////////////////////////////////

    /**Constructor.
     * @param classifierList with classifiers.
     */
    public RenameClassifier(ListIF<Classifier> classifierList)
      {super(classifierList,Classifier.class,"Talratia - Rename Classifier"); }

    @Override
    protected boolean found(String item)
      {boolean found = false;
       // Compares with each classifier's short name and keeps scanning after a match; the result
       // is true if any classifier matches.
       for (Classifier clf:list().getListModel().asList())
         found |= clf.name().toShortString().equals(item);
       return found; }

    @Override
    protected void renaming(Classifier selection, String newName)
      {selection.setName(newName);

       list().validate();

       List<RoleIF<Classifier>> roles = new ArrayList<RoleIF<Classifier>>();
       // The domain variable role of the method page is always refreshed.
       roles.add(Main.book().page(MethodPage.class).domainVariable());

       // Roles from the random part are added only when the mixed page has a model and that model
       // is valid.
       if (Main.book().page(MixedPage.class).model()!=null && Main.book().page(MixedPage.class).model().isValid())
         roles.addAll(Main.book().page(MixedPage.class).model().randomPart().classificationRoles());

       for (RoleIF<Classifier> role: roles)
         role.updateGui(); }

    /**
     * Returning false lets every classifier be renamed.
     */
    @Override
    protected boolean cannotRename(Classifier item)
      {return false; }


    @Override
    public  String name()
      {return "Rename"; }
   }

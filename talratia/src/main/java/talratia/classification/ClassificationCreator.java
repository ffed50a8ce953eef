/*
 * Supplies the class list, name and built classification that ClassificationCheck validates.
 */
package talratia.classification;

import components.edit.EditableString;

import talratia.classes.ClassDef;

import java.util.List;

public interface ClassificationCreator {
	List<ClassDef> classes();

	EditableString name();

	SingleClassification create();
}

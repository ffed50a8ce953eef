/*
 * Declares a source that exposes a list of value sets and accepts new sets in bulk.
 */
package talratia.classification;

import components.lists.ListComponent;

import talratia.classes.ValueSet;

import java.util.List;

public interface ValueSource {

			public ListComponent<ValueSet, String> values();

			public void addAll(List<ValueSet> values);
			
			
}

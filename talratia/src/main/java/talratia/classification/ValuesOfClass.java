package talratia.classification;

import components.lists.ListComponent;

import talratia.classes.ClassDef;
import talratia.classes.Union;
import talratia.classes.ValueSet;

import util.contract.PreCondition;
import util.gui.ScrollPaneIF;

/**
 * A list of values for a single class. These are obtained from the underlying
 * {@link ValueSet set}.
 */
class ValuesOfClass extends ListComponent<ValueSet, String> {

    /**
     * Number of rows to be displayed.
     */
    private static final int ROWS = 20;

    /**
     * Creates a new instance with the values of the given class. This
     * constructor is designed to work also when the given class has union of
     * sets.
     *
     * @param cls the class.
     * @param scroller the scroller for the list.
     */
    public ValuesOfClass(ClassDef cls, ScrollPaneIF scroller) {
        // The superclass is built first, so the null check for cls and scroller runs only after
        // it.
        super(scroller, ROWS);
        PreCondition.notNull("arg", cls, scroller);
        final ValueSet classSet = cls.set();
        // A union is split into its parts so each one is listed separately; any other set is
        // listed as one entry.
        if (Union.class.isInstance(classSet)) {
            final Union castset = Union.class.cast(classSet);
            addAll(castset.split());
        } else {
            add(classSet);
        }
        // Entries are sorted with the same comparator as the factory's value list.
        sort(ValueSet.comparator());
    }

    @Override
    public String description(ValueSet elem) {
        return elem.toString();
    }
}

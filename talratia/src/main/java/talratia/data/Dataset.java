package talratia.data;

import talratia.exception.ErrorLogger;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.ListDataListener;

import matrix.BaseVec;
import matrix.ConstantIVec;
import matrix.SubVec;
import matrix.Vec;

import util.collections.IdKey;
import util.collections.Keyed;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.gui.GuiResources;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.lists.AliasedList;
import util.name.NameComparator;
import util.name.NameList;

/**
 * A Dataset is a list of data VARIABLES and a set of OBSERVATIONS in the form
 * of Vectors.
 * In most cases these variables are measured at the same observation units, but
 * they do not have to be.
 *
 */
public class Dataset implements DatasetIF, Comparable<Dataset>,
                                   Keyed<IdKey>{

    //the name of this dataset
    @N0
    @GuardedBy("this")
    private String name;
    //the list of variables:
    @N0
    private final AliasedList<BaseVec> variables = new AliasedList<BaseVec>();
    //the superset of this set
    @GuardedBy("this")
    private transient DatasetIF variableSuperSet;
    /**
     * Set to this by the constructors; subset() replaces it with the set the rows were taken from.
     */
    @GuardedBy("this")
    private DatasetIF superSet;
    //The dim of all variables in this list
    @GuardedBy("this")
    private int dim;
    /**
     * Counter shared by all instances, used only to give each new empty set a distinct numeric
     * name. It is not synchronized, so concurrent construction can hand out duplicate names.
     */
    private static int sets = 0;
    //the Swing list model
    @ThreadConfined(value = "EDT")
    private transient ListModelIF<BaseVec> listModel;
    @N0
    private final IdKey id;
    private final Invariance invariance;
    protected final static long serialVersionUID = 140507l;

    /**
     * A request for this name never looks in the variable list: it yields a fresh all-ones vector
     * of the current dim, so contains("1") is always true.
     */
    private final static String CONSTANT = "1";

    /**
     * Create an empty dataset
     */
    public Dataset() {
        // Names come out as "1", "2", ... in creation order; a subclass or constructor may
        // overwrite it afterwards with setName.
        name = Integer.toString(++sets);
        this.listModel = new ListModelImpl<BaseVec>(variables);
        id = IdKey.create();
        dim = 0;
        // A fresh set is its own superset and its own variableSuperSet until a derived constructor
        // or subset() says otherwise.
        this.superSet = this;
        invariance = new Invariance(Dataset.class, this);
        this.variableSuperSet = this;
    }

    /**
     * create a dataset with the given dim
     * @param dim
     */
    public Dataset(final int dim) {
        this();
        // A dim of 0 means unknown; the first added variable then fixes it through checkDim0.
        this.dim = dim;
    }

    /**
     * Create a Dataset from a set and an alias variable name string
     * @param names the names of the variables that are to be added
     * @param set the set to take the variables from
     */
    public Dataset(final DatasetIF set, final List<String> names) {
        // Sets dim from the source before any add, so checkDim0 does not take it from the first
        // added variable.
        this(set.dim());
        this.name = set.nameString();
        this.variableSuperSet = set;
        //use natural sort of TreeSet:
        SortedSet<String> nameSet = new TreeSet<String>();
        nameSet.addAll(names);
        for (String name : nameSet) {
            if (set.contains(name)) {
                this.add(set.variable(name));
            }
        }
    }

    protected synchronized void setName(final String name) {
        this.name = name;
    }

    /**
     * Get the standard theme color
     * @return
     */
    public static Color color() {
        return GuiResources.color().mix(Color.yellow.darker(), Color.gray.darker().darker());
    }

    /**
     * Method that returns the Variable with the given name
     * @param name the name that must be searched for
     * @return the variable with this name or null if it is not in this
     * dataset.
     */
    @Override
    public BaseVec variable(final String name) {
        return find(name);
    }

    /**
     * Method that returns the variable with the given name if this is in this Dataset
     * and null otherwise
     * @param name the name of the variable to search
     * @return the variable if present in this Dataset or null otherwise
     */
    private BaseVec find(final String name) {
        BaseVec found = null;
        // Checked before the list, so a real variable named "1" is never found by name.
        if (name.equals(CONSTANT)) {
            found = new ConstantIVec(dim(), 1.0);
        } else {
            // The loop does not stop at a match, so if two variables share a short name the last
            // one wins.
            for (final BaseVec var : variables) {
                if (var.name().toShortString().equals(name)) {
                    found = var;
                }
            }
        }
        return found;
    }

    /**
     * The variableSuperSet is the set this set was derived from by aliasing.
     * @return
     */
    @Override
    public synchronized DatasetIF variableSuperSet() {
        return variableSuperSet;
    }

    /**
     * Method that adds a variable to this dataset
     * @param var the variable to add
     */
    @Override
    public final void add(BaseVec var) {
        // Duplicates by name are ignored rather than replaced; the postcondition still holds
        // because the existing variable satisfies it.
        if (!this.contains(var.nameString())) {
            variables.addAndSort(var);
        }
        //check if variables were really added
        PostCondition.checkR(contains(var.nameString()), "not properly added: " + var.nameString());
        checkDim0();
        invariance.check();
    }

    /**
     * Only fills in dim while it is still 0; later variables of another length do not change it.
     * See variablesHaveSameDimensions.
     */
    private synchronized void checkDim0() {
        if (this.dim == 0 && variables.size() > 0) {
            this.dim = variables.get(0).dim();
        }
    }

    /**
     * The Swing model is re-sorted later off the caller's thread; the null check covers a model
     * that delete() has already dropped.
     */
    private void sortList() {
        Background.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (listModel
                        != null) {
                    listModel.sort(new NameComparator());
                }

            }
        });

    }

    @Override
    public void addAll(final List<BaseVec> vars) {
        // Each incoming name is checked only against variables already present, not against
        // earlier items of the same list.
        final List<BaseVec> addable = accepted(vars);
        variables.addAllAndSort(addable);
        sortList();
        checkDim0();
        invariance.check();
    }

    /**
     * Keeps the incoming order and leaves out every variable whose name this set already holds.
     */
    private List<BaseVec> accepted(final List<BaseVec> vars) {
    final List<BaseVec> accepted = new ArrayList<BaseVec>();
    for (BaseVec var : vars) if (!contains(var.nameString())) accepted.add(var);
    return accepted;
    }

    public void add(Vec... vecs) {
        for (Vec vec : vecs) {
            // Goes to add(BaseVec), so name-duplicates are ignored here as well.
            add(vec);

        }
    }

    @Override
    public AliasedList<BaseVec> variables() {
        return variables;
    }

    @Override
    public List<BaseVec> vectors(Collection<String> varNames) {
        List<BaseVec> list = new ArrayList<BaseVec>();
        for (String name : varNames) {
            BaseVec var = variable(name);
            if (var != null) {
                // Unknown names are dropped, so the result can be shorter than varNames; the name
                // "1" gives an all-ones column.
                list.add(var.toVec());
            }

        }

        return list;
    }

    @Override
    public boolean contains(final String name) {
        return find(name) != null;
    }

    @Override
    public boolean contains(final BaseVec var) {
        return contains(var.nameString());
    }

    @Override
    public String toString() {
        return nameString();
    }

    @Override
    public synchronized int dim() {
        return dim;
    }

    @Override
    public Iterable<Record> records() {
        return records(nameList());
    }

    @Override
    public Iterable<Record> records(final Collection<String> variables) {
        return new Records(variables);
    }

    @Override
    public List<String> nameList() {
        return new NameList<BaseVec>(variables());
    }

    @Override
    public IdKey key() {
        return id;
    }

    @Override
    public boolean delete() {
        variables.clear();
        // The list model belongs to the EDT, so it is torn down in a GUI task. Until that runs,
        // listModel may still be non-null.
        new SmallGuiTask() {

            @Override
            public void run() {
                if (listModel != null) {
                    listModel.clearListeners();
                    listModel.clear();
                    listModel = null;
                }
            }
        };

        return true;
    }

    @Override
    public int compareTo(Dataset o) {
        return nameString().compareTo(o.nameString());
    }

    @Override
    public boolean hasRealData() {
        // Both checks are needed: a set can have a dim with no variables, or variables whose dim
        // was left at 0.
        return variables.size() > 0 && dim() > 0;
    }

    @Override
    public boolean remove(final String name) {
        boolean removed = false;
        if (this.contains(name)) {
            // find is run again after contains; for the name "1" it gives a new constant that the
            // list never holds, so nothing is removed.
            final BaseVec var = find(name);
            removed = variables.remove(var);

            //check if variable was really removed from list
            PostCondition.checkR(!variables.contains(var), "Variable not removed from variables: " + name + " returned " + removed);
            //check if variable is no longer present
            PostCondition.checkR(!this.contains(name), "Variable not removed: " + name);
        }
        invariance.check();
        return removed;
    }

    @Override
    public boolean remove(final BaseVec var) {
        // Unlike remove(String), this path skips the invariance check and calls
        // DataVariable.delete before the list removal.
        if (var instanceof DataVariable) {
            ((DataVariable) var).delete(this);
        }
        return variables.remove(var);
    }

    @Override
    public boolean removeAll(final List<BaseVec> vars) {
        // Gives true only if every listed variable was present and removed; an empty list gives
        // true.
        boolean removed = true;
        for (final BaseVec var : vars) {
            removed &= variables.remove(var);
        }
        invariance.check();
        return removed;
    }

    @Override
    public void renameVariable(final String oldName, final String newName) {
        if (contains(oldName)) {
            // Renaming can change the sort order, so the view model is re-sorted after it.
            find(oldName).setName(newName);
            sortList();
        }
        invariance.check();
    }

    @Override
    public boolean equals(final Object arg) {
        // Identity is the IdKey, not the name or the contents, so two sets with the same variables
        // are still unequal.
        boolean equals = this == arg;
        if (!equals) {
            if (arg != null && arg.getClass() == this.getClass()) {
                Dataset argv = (Dataset) arg;
                equals = argv.key().equals(this.key());
            } else {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void serialize(ObjectOutput out) throws IOException {

        // Writes the whole object through standard serialization; the transient list model and
        // variableSuperSet are not written.
        out.writeObject(this);
    }

    public static DatasetIF deserialize(ObjectInput in) throws IOException,
                                                               ClassNotFoundException {
        DatasetIF data = null;

        data = DatasetIF.class.cast(in.readObject());


        return data;
    }

    //Private inner class Records for implementing DatasetIF.records():
    private class Records implements Iterable<Record> {

        /**
         * A single iterator is made per Records, so a Records can be iterated only once.
         */
        private final Iterator<Record> iterator;
        private final SortedSet<String> names = new TreeSet<String>();
        private final BaseVec[] vecs;
        /**
         * One Record is filled again on every next(); callers that keep records must copy them.
         */
        private final Record record = new Record();

        public Records(final Collection<String> variables) {
            names.addAll(variables);
            vecs = new BaseVec[names.size()];
            int n = 0;
            for (String name : names) {
                // Names not present in the set fall back to an all-ones column of length dim.
                if (Dataset.this.variable(name) == null) {
                    vecs[n] = new ConstantIVec(Dataset.this.dim(), 1.0);
                } else {
                    vecs[n] = Dataset.this.variable(name);
                }
                n++;
            }
            record.clear();
            iterator = new RecordIterator();
        }

        @Override
        public Iterator<Record> iterator() {
            return iterator;
        }

        private class RecordIterator implements Iterator<Record> {

//The index of the next item to return:
            private int next = 0;

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            /**
             * Return the next item
             * @return
             */
            @Override
            public synchronized Record next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                int n = 0;
//construct a Record
                for (String var : names) {
                    // vecs was built in the same TreeSet order as names, so index n lines up with
                    // each name.
                    record.put(var, vecs[n++].elemObject(next));
                }
                // Records the row index before the post-increment moves to the next row.
                record.setIndex(next++);
                return record;
            }

            /**
             * Test if there still is a next element
             * @return
             */
            @Override
            public final synchronized boolean hasNext() {
                // Bounded by the set's dim, not by each vector's own length.
                return next < dim();
            }
        }
    }

    public boolean variablesHaveSameDimensions() {
        boolean valid = true;
        if (variables.size() > 1) {
            // Compares every variable with the first; a set with 0 or 1 variable is always valid.
            final int dim = variables.get(0).dim();
            for (int k = 1; k < variables.size(); k++) {
                valid &= variables.get(k).dim() == dim;
            }
        }
        if (!valid) {
            ErrorLogger.log("Variables do not have same dimensions:");
        }
        return valid;
    }

    /**
     * Method that extracts a subset from this data set by extracting the specified
     * indices.
     * The returned set is a new {@code Dataset}
     * @param list the indices to extract
     * @return the new data set
     */
    @Override
    public DatasetIF subset(final List<Integer> list) {
        PreCondition.notNull("arg", list);
        StringBuilder builder = new StringBuilder();
        builder.append("Subset of ");
        builder.append(this.nameString());
        Dataset subset = new Dataset();
        subset.setName(builder.toString());
        synchronized (this) {
            synchronized (subset) {
                // Locks this and then subset, one after the other.
                subset.dim = list.size();
            }
        }
        List<BaseVec> added = new ArrayList<BaseVec>();
        for (BaseVec var : this.variables()) {
            // Each column is a SubVec view that uses the index list as given, so duplicate or
            // reordered indices carry through.
            added.add(new SubVec(var, list));
        }
        // This goes straight into the list, so the subset's list model is not re-sorted here.
        subset.variables.addAllAndSort(added);
        synchronized (subset) {
            subset.superSet = this;
        }

        return subset;
    }

    @Override
    public synchronized String nameString() {
        return name;
    }

    @Override
    public synchronized DatasetIF superSet() {
        return superSet;
    }

    @Override
    public void print() {

        String header = "";
        for (BaseVec var : variables()) {
            header += var.nameString() + " ";
        }
        System.out.println(header);

        // Each record is printed in nameList order, matching the header.
        for (Record record : records()) {

            System.out.println(record.toString(nameList()));
        }
    }

    @Override
    public boolean listenersContains(final ListDataListener listener) {

        // Throws once delete() has cleared listModel.
        return listModel.listeners().contains(listener);

    }

    @Override
    public boolean modelContains(final BaseVec vec) {

        return listModel.contains(vec);
    }

    @Override
    public BaseVec modelElement(int index) {
        return listModel.getElementAt(index);

    }
}

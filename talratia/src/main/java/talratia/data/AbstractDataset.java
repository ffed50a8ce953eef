/*
 * Models a data set that holds no data: its size is zero, its mutators do nothing, and most
 * queries give fixed empty, false or null answers, keeping only a name and an identity key. The
 * two methods with real logic are contains(String), which matches a single constant name, and
 * subset, which builds another instance of this same class.
 */
package talratia.data;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListDataListener;

import matrix.BaseVec;
import matrix.ConstantIVec;
import matrix.SubVec;

import util.collections.IdKey;
import util.lists.AliasedList;

/**
 * Dummy class to initialize data page.
 */
public class AbstractDataset implements DatasetIF {

    /**
     * The only variable name that contains(String) accepts.
     */
    private static final String CONSTANT = "1";
    private final String name;
    private final IdKey key;

    public AbstractDataset(String name) {
        this.name = name;
        // Created once per instance and returned unchanged by key().
        this.key = IdKey.create();
    }

    @Override
    public String nameString() {
        return name;
    }

    @Override
    public BaseVec variable(String name) {
        // Any name, known or not, yields a constant vector of value 1.0 whose length is dim(),
        // which is zero here.
        return new ConstantIVec(dim(), 1.0);
    }

    @Override
    public AliasedList<BaseVec> variables() {
        return new AliasedList<BaseVec>();
    }

    @Override
    public void add(BaseVec var) {
    }

    @Override
    public void addAll(List<BaseVec> vars) {
    }

    @Override
    public boolean contains(String name) {
        // True only for "1", the name held in CONSTANT; a null name throws NullPointerException.
        return name.equals(CONSTANT);
    }

    public void save(DataOutput stream) throws IOException {
    }

    public String originalFilePath() {
        return "";
    }

    @Override
    public int dim() {
        return 0;
    }

    @Override
    public Iterable<Record> records(Collection<String> variables) {
        // Callers get null here, not an empty iterable, so they must check before iterating;
        // records() and recordsCounted behave the same way.
        return null;
    }

    public Iterable<Record> recordsCounted(Collection<String> variables) {
        return null;
    }

    @Override
    public DatasetIF variableSuperSet() {
        return null;
    }

    public boolean hasSuperSet() {
        return false;
    }

    @Override
    public List<String> nameList() {
        return new ArrayList<String>();
    }

    @Override
    public boolean hasRealData() {
        return false;
    }

    public File folder() {
        return null;
    }

    @Override
    public IdKey key() {
        return key;
    }

    @Override
    public boolean remove(String varName) {
        return false;
    }

    @Override
    public boolean removeAll(List<BaseVec> vars) {
        return false;
    }

    @Override
    public String toString() {
        return nameString();
    }

    @Override
    public void serialize(ObjectOutput outStream) {
    }

    @Override
    public boolean contains(BaseVec var) {
        return false;
    }

    @Override
    public Iterable<Record> records() {
        return null;
    }

    @Override
    public DatasetIF subset(List<Integer> ixList) {
        // add is empty in this class, so the copy keeps the name but never gains variables,
        // whatever ixList holds.
        AbstractDataset set = new AbstractDataset(nameString());
        for (BaseVec var : variables()) {
            set.add(new SubVec(var, ixList));
        }
        return set;
    }

    @Override
    public DatasetIF superSet() {
        // Returns itself, although variableSuperSet gives null and hasSuperSet gives false.
        return this;
    }

    @Override
    public boolean delete() {
        // Reports success without touching any file.
        return true;
    }

    @Override
    public void print() {
    }

    @Override
    public boolean remove(BaseVec var) {
        return false;
    }

    @Override
    public List<BaseVec> vectors(Collection<String> varNames) {
        return new ArrayList<BaseVec>();
    }

    @Override
    public void renameVariable(String old, String newName) {
    }

    @Override
    public boolean listenersContains(ListDataListener listener) {
        return false;
    }

    @Override
    public boolean modelContains(BaseVec vec) {
        return false;
    }

    @Override
    public BaseVec modelElement(int ix) {
        // Gives a new NullVariable for any index, since the model has no elements.
        return new NullVariable();
    }
}

package talratia.classification;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.exception.DomException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import matrix.VectorIF;

import util.name.MutableName;
import util.name.MutablyNamed;

/**
 * <p>Title: Classifier</p>
 * <p>Description: Common interface to any classification. Marginal classification is a single
 * classification. MutablyNamed is via MutablyNamed</p>
 */

public interface Classifier extends MutablyNamed, Serializable
{
    /**
     * Method to get class corresponding to supplied ClassDef. Typically used to resolve a ClassDef from
     * a dataset or different classifier
     * @param def ClassDef
     * @return ClassDef
     */
    public ClassDef correspondingClass(ClassDef def);

    /**
     * Sorted Set of the classes
     * @return SortedSet
     */
    public SortedSet<? extends ClassDef> classes();

    /**
     * Classify an observation
     * @param values Map
     * @return ClassDef
     */
    public ClassDef classify(Map<String, Number> values);

    /**
     * Return a Cross-classification of this and supplied Classification
     * @param compare Classifier
     * @return Classifier
     * @throws DomException
     */
    public Classifier cross(Classifier compare) throws DomException;

    /**
     * Return index of this ClassDef, 0..N-1 if index of N classes.
     * @param def ClassDef
     * @return int
     */
    public int index(ClassDef def);

    /**
     * Return a single classification containing only this vector
     * @param variable VectorIF
     * @return SingleClassification
     */
    public SingleClassification marginal(VectorIF variable);

    /**
     * Return a Classifier composed only of the VectorIFs in input
     * @param variables List
     * @return Classifier
     */
    public Classifier marginal(List<VectorIF> variables);

    /**
     * Predicates a Classification that is valid for the input bag. Means that the Classification
     * is effectively defined over values included in the BagIF
     * range of values in input bag.
     * @param bag Dataset
     * @return boolean
     */
    public boolean isValidForData(DatasetIF bag);

    /**
     * List of VectorIFs this classification is based on
     * @return List
     */
    public List<VectorIF> variables();

    /**
     * String list of the Classifier's variable names.
     * @return List
     */
    public List<String> variableNames();

    /**
     * Return the ClassDef corresponding to index together with the label
     * @param index int
     * @throws IndexOutOfBoundsException if index is out of range
     * @return ClassDef
     */
    public ClassDef classWithIndex(int index);

    /**
     * Implement a Classifier for the given data domain
     * that has every variable in the list, even if not in the set
     * @param data Dataset
     * @return Classifier
     */
    public Classifier forDataCompleted(DatasetIF data);

    /**
     * Implement a Classifier for the given data domain
     * whose variables are limited to the variables in the data
     * @param data Dataset
     * @return Classifier
     */
    public Classifier forData(DatasetIF data);

    /**
     * Adjust the classifier to only consider classes found in the data.
     * @param data Dataset
     */
    public void compressBy(DatasetIF data);

    /**
     * Set the Name of Classifier
     * @param shortName String
     */
    public void setName(String shortName);

    /**
     * Predicates that this Classifier covers all possible values of its variables
     * @return boolean
     */
    public boolean covers();

    /**
     * The returned name is mutable, so implementations must notify listeners registered through
     * MutablyNamed when it is set rather than hand out a fresh copy.
     */
    @Override
    public MutableName name();

    /**
     * Retrieve the size of the classification (total number of classes)
     * @return int
     */
    public int size();
}

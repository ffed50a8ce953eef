/*
 * Holds an immutable vector of ints alongside a parallel array of boxed Integers, so elemObject
 * can return an element without boxing it on each call. Every constructor copies its input before
 * filling both arrays, and each arithmetic or selection method builds a new IVec instead of
 * changing this one. Helpers cover counting, sums, distinct values, reordering by another vector
 * and conversion to a double-valued Vec; iteration uses an inner iterator that reads elemObject up
 * to the length fixed when it was created.
 */
package matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import util.arrays.ComparableContents;
import util.contract.PostCondition;
import util.contract.PreCondition;

public class IVec extends BaseVec<Integer> implements Serializable, ComparableContents{
    private final int [] data;
    /**
     * Boxed copy of data, index for index, filled once by createObjects.
     */
    private final Integer [] objects;

    public IVec(String name, int ... da){
	PreCondition.checkR(da!=null, 
			    NullPointerException.class, "null array");
	data=da.clone();
	objects=new Integer[data.length];
	createObjects(data);
	PostCondition.check(data!=null, "null data");
	setName(name);
    }

    public IVec(int [] da){
	this("", da);
    }

    /**
     * Unlike the other constructors, this one rejects an empty array and takes its name from
     * vector.
     */
    public IVec(BaseVec vector, int [] da){
	super(vector);
	PreCondition.checkR(da!=null, 
			    NullPointerException.class, "null array");
	PreCondition.checkR(da.length>0, IllegalArgumentException.class, "empty array");
	data=da.clone();
	objects=new Integer[data.length];
	createObjects(data);
	PostCondition.check(data!=null, "null data");
	setName(vector.nameString());
    }

    /**
     * Reads each element through intValue, so a Double such as 2.7 becomes 2.
     */
    public IVec(NumberSource var){
	super(var);
	data=new int[var.dim()];
	int ind=0;
	for(Number elem : var)
	    data[ind++]=elem.intValue();
	objects=new Integer[data.length];
	createObjects(data);
	setName(var.nameString());
    }

    public IVec(Integer ... elements){
	this(createData(elements));
    }

    //fills the boxed copies of the elements
    private void createObjects(int [] data){
	for(int k=0; k<data.length; k++)
	    objects[k]=data[k];
    }
    
    //helper method for the constructor taking Integer elements
    private static int [] createData(Integer ... elements){
	int [] data=new int[elements.length];
	int k=0;
	for(Integer elem : elements)
	    data[k++]=elem;
	return data;
    }

    public double elem(int k){
	return data[k];
    }

    public Integer elemObject(int k){
	return objects[k];
    }

    public static IVec create(int [] data){	
	int [] clone=data.clone();
	return new IVec(clone);
    }

    public static IVec create(BaseVec vec, int [] data){	
	int [] clone=data.clone();
	return new IVec(vec, clone);
    }

    public int dim(){
	return data.length;
    }

    public int [] data(){
	return data.clone();
    }

    public Class<? extends Number> type(){
	return Integer.class;
    }

    public String toString(){
	return nameString();
    }

    public String inspect(){
	return Arrays.toString(data);
    }

    public List<Integer> asList(){
	List<Integer> list=new ArrayList<Integer>();
	for(int elem : data)
	    list.add(elem);
	return list;
    }

    /**
     * Compares with any BaseVec element by element via elemObject; an element boxed as another
     * type, such as Double, never equals an Integer, so such vectors compare unequal even when the
     * values agree.
     */
    public boolean equalContents(Object arg){
	boolean equals=this==arg;
	if(!equals && (arg instanceof BaseVec)){
	    BaseVec argv=(BaseVec) arg;
	    equals=dim()==argv.dim();
	    if(equals){
		for(int k=0; k<dim(); k++){
		    equals &= elemObject(k).equals(argv.elemObject(k));
		    if(!equals){
			break;
		    }
		}
	    }
	}
	return equals;
    }

    /**
     * Seeds the minimum with the first element, so an empty vector throws
     * ArrayIndexOutOfBoundsException; max below behaves the same way.
     */
    public double min(){
	int currMin=elemObject(0);
	for(int elem : data)
	    if(elem<currMin)
		currMin=elem;
	return currMin;
    }

    public double max(){
	int currMax=elemObject(0);
	for(int elem : data)
	    if(elem>currMax)
		currMax=elem;
	return currMax;
    }

    /**
     * Accumulates in an int, so a sum past Integer.MAX_VALUE wraps around.
     */
    public Integer sum(){
	int sum=0;
	for(int k=0; k<dim(); k++)
	    sum+=elemObject(k);
	return sum;
    }

    /**
     * Adds the elements at the given positions; a position listed twice is counted twice.
     */
    public Integer sum(Iterable<Integer> obs){
	int sum=0;
	for(int index : obs)
	    sum+=elemObject(index);
	return sum;
    }

    //unique elements, sorted
    public SortedSet<Integer> unique(){
	HashSet<Integer> set=new HashSet<Integer>();
	for(Integer elem : objects)
	    set.add(elem);
	TreeSet<Integer> sorted=new TreeSet<Integer>();
	sorted.addAll(set);
	return sorted;
    }

    public boolean contains(int val){
	boolean contains=false;
	for(int elem : data)
	    if(elem==val){
		contains=true;
		break;
	    }
	return contains;
    }

    public IVec minus(int val){
	int [] newdata=data();
	for(int k=0; k<dim(); k++)
	    newdata[k]-=val;
	return new IVec(newdata);
    }

    public IVec plus(int val){
	int [] newdata=data();
	for(int k=0; k<dim(); k++)
	    newdata[k]+=val;
	return new IVec(newdata);
    }

    //sorted using another vector
    public IVec sortBy(BaseVec sorter){
	// Sorts the positions 0..dim-1 by the sorter's values and then reads this vector in that
	// order; Arrays.sort on objects is stable, so ties keep their original order. With data [10,
	// 20, 30] and sorter [3, 1, 2], the positions become [1, 2, 0] and the result [20, 30, 10].
	Integer [] index=new Integer[dim()];
	for(int k=0; k<dim(); k++)
	    index[k]=k;
	Arrays.sort(index, new SortComparator(sorter));
	int [] copy=new int[dim()];
	for(int k=0; k<dim(); k++)
	    copy[k]=elemObject(index[k]);
	return new IVec(copy);
    }

    /**
     * Class to help in sorting a vector by the values in another vector
     */
    private static class SortComparator implements Comparator<Integer>, Serializable{
	private final BaseVec sorter;

	public SortComparator(BaseVec sorter){
	    this.sorter=sorter;
	}

	public int compare(Integer o1, Integer o2){
	    double d1=sorter.elem(o1), d2=sorter.elem(o2);
	    int ret=0;
	    if(d1<d2)
		ret=-1;
	    else if(d1==d2)
		ret=0;
	    else
		ret=1;
	    return ret;
	}
    }

    //returns frequencies as a map $element->frequency
    public Map<Integer, Integer> frequencies(){
	// LinkedHashMap keeps keys in order of first occurrence, so [5, 3, 5] gives {5=2, 3=1}.
	Map<Integer, Integer> fr=new LinkedHashMap<Integer, Integer>();
	for(int elem : data)
	    if(fr.containsKey(elem)){
		int val=fr.get(elem).intValue();
		fr.put(elem, ++val);
	    }
	    else
		fr.put(elem, 1);
	return fr;
    }

    /**
     * Picks elements at the listed positions in list order, duplicates included, and keeps this
     * vector's name.
     */
    public IVec sub(List<Integer> subset){
	int [] data=new int[subset.size()];
	int k=0;
	for(int index : subset)
	    data[k++]=elemObject(index);
	IVec sub=new IVec(data);
	sub.setName(name());
	return sub;
    }
    
    /**
     * Makes a product of corresponding elements of two vectors of the same dimension
     */
    public IVec weightedBy(IVec w){
	if(dim()!=w.dim())
	    throw new IllegalArgumentException("Dimensions");
	int [] prod=new int[dim()];
	for(int k=0; k<dim(); k++)
	    prod[k]=elemObject(k)*w.elemObject(k);
	return new IVec(prod);
    }

    /**
     * Does nothing
     */
    public void clear(){
    }

    /**
     * Multiplies each element by coeff in int arithmetic.
     */
    public IVec prod(int coeff){
	int [] prod=new int[dim()];
	for(int k=0; k<dim(); k++)
	    prod[k]=coeff*elemObject(k);
	return new IVec(prod);
    }

    /**
     * Creates a new Vec from IVec
     */
    public Vec toVec(){
	double [] data=new double[dim()];
	for(int k=0; k<dim(); k++)
	    data[k]=elem(k);
	Vec vec=new Vec(data);
	vec.setName(name());
	return vec;
    }

    public Iterator<Number> iterator(){
	return new NumberIterator();
    }

    /**
     * An iterator over the elements of this vector, treating them as Number objects. 
     */
    private class NumberIterator implements Iterator<Number>{
	/**
	 * Position of the next element to return; dim is fixed when the iterator is made.
	 */
	private final AtomicInteger next;
	private final int dim;
	
	public NumberIterator(){
	    dim=dim();
	    next=new AtomicInteger(0);
	}
	
	public final void remove(){
	    throw new UnsupportedOperationException();
	}

	/**
	 * Throws NoSuchElementException past the end, as the Iterator contract requires.
	 */
	public final Number next(){
	    if(!hasNext())
		throw new NoSuchElementException();
	    return elemObject(next.getAndIncrement());
	}
	
	public final boolean hasNext(){
	    return next.get()<dim;
	}
    }
}

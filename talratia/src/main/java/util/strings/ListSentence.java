package util.strings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.contract.Invariance;
import util.contract.N0;

/**
 * Creates list of string representations of objects put in a list.
 */
public class ListSentence<T> implements Serializable {

    /** List of items. */
    @N0
    @Immutable
    private final List<T> list = new LinkedList<T>();

    /** Comma which runs between items. */
    @N0
    @GuardedBy("this")
    private String comma;

    /** Last comma. */
    @N0
    private String lastSeparator;

    /** 
     * Method name used to call to retrieve single item's String 
     * representation. 
     */
    @N0
    @GuardedBy("this")
    private transient Method method;

    /** Default comma which runs between items. */
    private static final String COMMA = ", ";

    /** Flag for use of special last comma. */
    private boolean lastSpecified;

    private final Invariance invariance;

    private static final long serialVersionUID = 2007010607L;

    /**
     * The source collection is copied, so later changes to it do not reach this list.
     */
    public ListSentence(Collection<T> list) {
	for (T elem : list)
	    this.list.add(elem);
	comma = COMMA;
	lastSeparator = comma;
	lastSpecified = false;
	// An empty collection has no element to look the method up on, so Object's is taken.
	method = findMethod(first(), "toString");
	invariance = new Invariance(this);
    }

    /**
     * Uses method name when calling to retrieve items' String representation.
     * <PRE>
     * pre methodName Method name to use.
     * post result Single object is returned to enable chaining.
     * </PRE>
     * @param methodName Method name used to retrieve representative String
     * of single item.
     * @return Single object is returned to enable chaining.
     */
    public synchronized ListSentence<T> by(String methodName) {
	// An empty list keeps its current method.
	if (!list.isEmpty())
	    this.method = findMethod(list.get(0), methodName);
	return this;
    }

    protected synchronized String commaBefore(T elem) {
	return comma;
    }

    /**
     * The first element, on which the method is looked up, or a plain Object for an empty list.
     */
    private Object first() {
	return list.isEmpty() ? new Object() : list.get(0);
    }

    /**
     * Tries declared methods first so non-public ones on the element's own class are found, then
     * public inherited ones; the lookup is by the first element's class only.
     */
    private Method findMethod(Object elem, String methodName) {
	Method method = null;
	try {
	    method = elem.getClass().getDeclaredMethod(methodName, (Class[]) null);
	    method.setAccessible(true);
	} catch (NoSuchMethodException ex) {

	    try {
		method = elem.getClass().getMethod(methodName, (Class[]) null);
		method.setAccessible(true);
	    } catch (NoSuchMethodException ex2) {
		// Unchecked, so a bad name passed to by() fails at the call, not when formatting.
		throw new RuntimeException("Method not found: " + methodName);
	    }
	}
	return method;
    }

    public synchronized ListSentence<T> comma(String comma) {
	this.comma = comma;
	// Resets the last separator too, so comma() called after last() overrides it; lastSpecified
	// stays as it was.
	this.lastSeparator = comma;
	return this;
    }

    public synchronized ListSentence<T> last(String lastComma) {
	lastSeparator = lastComma;
	lastSpecified = true;
	return this;
    }

    /**
     * Uses all default values.
     * @return Single object is returned to enable chaining.
     */
    public ListSentence<T> ordinary() {
	comma(COMMA);
	// Two items read "a and b", three or more read "a, b, and c".
	if (list.size() <= 2)
	    last(" and ");
	else
	    last(", and ");
	return this;
    }

    protected synchronized String format(T elem) {
	String elemString = "";
	try {
	    // If the chosen method fails or returns null, the item's own toString is used instead.
	    elemString = method.invoke(elem).toString();
	} catch (RuntimeException exr) {
	    elemString = elem.toString();
	} catch (Exception ex) {
	    elemString = elem.toString();
	}
	return elemString;
    }

    @Override
    public String toString() {
	StringBuilder string = new StringBuilder();
	int size = list.size();
	if (size > 0) {
	    int k = 0;
	    boolean first = true;
	    for (T elem : list) {
		// k counts the separators written so far; the separator goes before every item except the
		// first.
		if (!first && ++k < size) {
		    // Only the separator before the final item can be the special last one.
		    if (k < size - 1)
			string.append(commaBefore(elem));
		    else if (lastSpecified)
			synchronized (this) {
			    string.append(lastSeparator);
			}
		    else
			string.append(commaBefore(elem));
		}
		first = false;
		string.append(format(elem));
	    }
	}
	return string.toString();
    }

    public synchronized boolean isSimple() {
	return method.getName().equals("toString");
    }

    public synchronized void setSimple() {
	this.method = findMethod(first(), "toString");
    }

    public boolean isNotSimple() {
	return !isSimple();
    }

    public synchronized void setNotSimple() {
	// The items are then shown by their hash codes.
	this.method = findMethod(first(), "hashCode");
    }

    /**
     * Serializer method.
     * @param out Output stream.
     * @throws java.io.IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
    }

    /**
     * De-Serializer method.
     * @param in Input stream.
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	// The method is transient, so after reading it is rebuilt from the first element and always
	// reverts to toString.
	this.method = findMethod(first(), "toString");
    }
}

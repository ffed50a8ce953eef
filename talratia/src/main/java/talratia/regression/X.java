package talratia.regression;

import talratia.Main;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.exception.ErrorLogger;
import talratia.models.XContainer;
import talratia.models.XContainerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import matrix.ConstantVec;
import matrix.Matrix;
import matrix.Vec;

import util.collections.IdKey;
import util.concurrent.GuardedBy;
import util.contract.ClassInvariant;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.html.HtmlCode;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;
import util.lists.Finder;
import util.name.NameComparator;
import util.name.NameList;

/**
 * X is a collection of x variables. It also takes care of the constant x =
 * <b>1</b> which is always included by default.
 * <p>
 * X is NOT inert to subsetting and filtering, X must be manually refreshed.
 */
public class X implements Serializable, XContainer
{
	/** X variables */
	@N0 @GuardedBy("this")
	private final ArrayList<AuxiliaryVariable> xvars = new ArrayList<AuxiliaryVariable>();

	/** Constant */
	@N0
	final private AuxiliaryVariable constant;

	/** Maximum row-length in lines in HTML table */
	private static final int EQUATION_SAMEROW = 75;

	/** Listeners */
	@N0
	private final ListenerSet<XContainerListener> listeners = new ListenerSet<XContainerListener>(this);

	/** Available data which can be used */
	private final SampleIF data;

	/**
	 * Used for invariance control to make sure the Xvars are
	 * set correctly.
	 */
	private final Invariance invariance;

	/** Serial id */
	public static final long serialVersionUID = 190308L;

	/**
	 * Initialize X with only the constant
	 * @param y Response, whose sample is used
	 */
	public X(ResponseIF y)
	{
		// The constant is built from the response sample, so its length matches the sample rows;
		// the same sample becomes the data that xVariables() checks every dimension against.
		constant = new Constant(y.sample());						 // Arg: Need size to make; use minimal data set
		// Starting with the constant means a new X already satisfies the rule that the list is
		// never empty.
		xvars.add(constant);
		invariance = new Invariance(X.class, this);
		data = y.sample();
	}

	/** Initialize explanatory X:s to only the constant. */
	public synchronized void clear()
	{
		// Clear and re-add happen under the same lock, so no caller ever sees an empty list in
		// between.
		xvars.clear();
		xvars.add(constant);
	}

	/**
	 * Check for presence of a constant.
	 * @return True/False
	 */
	synchronized public boolean hasConstant()
	{
		return xvars.contains(constant);
	}

	/**
	 * Add a constant
	 */
	synchronized public void addConstant()
	{
		// This looks for any variable flagged as constant, not just the shared instance, so a
		// constant that came in through add() or init() blocks a second one.
		boolean constant_already = false;

		for ( AuxiliaryVariable vec:xvars ){
			if ( vec.isConstant() ){
				constant_already = true;
			}
		}

		if ( constant_already == false ){
			xvars.add(constant);
		}
	}

	/**
	 * Remove the constant from the dataset
	 */
	synchronized public void removeConstant()
	{
		xvars.remove(constant);
	}

	/**
	 * Initialize X with a list of aux-variables (which don't contain
	 * any null-variable)
	 * @param initialX List of initialX, may be empty
	 */
	synchronized public void init(List<AuxiliaryVariable> initialX)
	{
		for ( AuxiliaryVariable vec:initialX ){
			if ( vec.isConstant() ){
				// Any incoming constant is replaced by the shared instance, so contains() and
				// removeConstant(), which compare against that instance, still find it.
				vec = constant;
			}

			// Duplicates are skipped, and so are entries already present before this call, since
			// init() does not clear the list first.
			boolean accept = ! xvars.contains(vec) && ( vec != null );
			if ( accept ){
				xvars.add(vec);
			}
		}

		// An empty input on an empty list still leaves the constant, which keeps the postcondition
		// below true.
		if ( xvars.isEmpty() ){							// Always add a constant by default
			xvars.add(constant);
		}

		Collections.sort(xvars, new AuxComparator());

		// PostCondition
		PostCondition.checkR(xvars.isEmpty() == false, "no x");
	}

	/**
	 * Returns key
	 * @return key
	 */
	public IdKey key()
	{
		return IdKey.create(xVariables());
	}

	/**
	 * Returns constant
	 * @return constant
	 */
	public AuxiliaryVariable constant()
	{
		return constant;
	}

	/**
	 * Return a vector with the k:th row
	 * @param k Row
	 * @return Vec
	 */
	public synchronized Vec row(int k)
	{
		// There is one entry per variable, in list order, so the vector lines up with the columns
		// of matrix().
		double _data[] = new double[xvars.size()];

		int v = 0;
		for ( AuxiliaryVariable xvar:xvars ){
			_data[v++] = xvar.elem(k);
		}
		return Vec.create(_data);
	}

	/**
	 * Check if variable is present
	 * @param var Variable
	 * @return True if var is present, else false
	 */
	public boolean contains(AuxiliaryVariable var)
	{
		// Membership is by name, so a different object with the same name also counts as present.
		return names().contains(var.nameString());
	}

	/**
	 * Returns the explanatory variables
	 * @return Auxiliaries, the constant is included
	 */
	@SuppressWarnings({ "nls", "resource", "boxing" })
	synchronized public List<AuxiliaryVariable> xVariables()
	{
		// Refilling here means callers never get an empty list, even after removeConstant() or
		// remove() took out the last variable.
		if ( xvars.size() == 0 ){
			xvars.add(constant);
		}

		for ( AuxiliaryVariable var:xvars ){
			// A mismatch is only logged; the variable is still returned.
			if ( var.dim() != data.actor().dim() ){
				ErrorLogger.log("Var.dim=" + var.dim() + " data dim=" + data.actor().dim());
			}
		}
		// A copy is returned, so callers can change it without touching xvars.
		return new ArrayList<AuxiliaryVariable>(xvars);
	}

	/**
	 * As Vector
	 * @return Explanatory Variables
	 */
	public List<AuxiliaryVariable> variables()
	{
		return xVariables();
	}

	/**
	 * Create and return new list of X variables
	 * @return New List
	 */
	public List<AuxiliaryVariable> xVariablesExcluding1()
	{
		List<AuxiliaryVariable> list = new ArrayList<AuxiliaryVariable>();
		for ( AuxiliaryVariable aux:xVariables() ){
			if ( ! aux.isConstant() ){
				list.add(aux);
			}
		}
		return list;
	}

	/**
	 * Returns the explanatory variables
	 * @return List of names
	 */
	synchronized public List<String> names()
	{
		return new NameList<AuxiliaryVariable>(xvars);
	}

	/**
	 * Set new X variables
	 * @param newX New X variables; all must exist in current data
	 */
	public synchronized void set(Collection<AuxiliaryVariable> newX)
	{
		xvars.clear();
		// The LinkedHashSet drops duplicates from newX and keeps their first-seen order.
		for ( AuxiliaryVariable x:new LinkedHashSet<AuxiliaryVariable>(newX) ){
			// Constants are dropped both by flag and by the name "1"; exactly one shared constant
			// is then added below.
			if ( !x.isConstant() && x.nameString().equals("1") == false ){
				xvars.add(x);	// Don't let anybody enter constant from outside
			}
		}
		xvars.add(constant());

		// This sorts by name, while init() uses AuxComparator, so the two methods can leave the
		// variables in different orders.
		Collections.sort(xvars, new NameComparator());
		// Listeners are notified while the lock is held, so a listener that calls back into X runs
		// on the same thread and re-enters the lock.
		listeners.proxy(XContainerListener.class).xContainerChanged();
		invariance.check();
	}

	/**
	 * Returns explanatory X:s as matrix. The constant is always included
	 * @return Matrix
	 */
	@SuppressWarnings({ "unchecked", "nls" })
	public Matrix matrix()
	{
		List<Vec> cols = new ArrayList<Vec>();

		int dim;
		synchronized(this){
			PreCondition.checkR( xvars.isEmpty() == false, "no X" );
			// The constant column uses the shortest variable length. For example, with lengths 10
			// and 8 it becomes a column of 8 ones.
			dim = xvars.get(0).dim();
			for ( AuxiliaryVariable var:xvars ){
				dim = Math.min(dim, var.dim());
			}
		}

		// This reads the list again outside the first lock, so it can differ from the list that
		// dim came from if another thread changed X in between.
		for ( AuxiliaryVariable var:xVariables() ){
			if ( var.isConstant() ){
				cols.add(new ConstantVec(dim, 1.0));
			} else {
				cols.add(var.toVec());
			}
		}

		return Matrix.createColumns(cols);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	@SuppressWarnings("nls")
	public String toString()
	{
		return "X=" + xVariables();
	}

	/**
	 * Returns X as string.
	 * @return String
	 */
	@SuppressWarnings("nls")
	public String asString()
	{
		HtmlCode code = new HtmlCode();
		for ( AuxiliaryVariable aux:xVariables() ){
			if ( ! aux.isConstant() ){
				code = code.text(aux.nameString()).sp();
			}
		}
		return code.linebreak(EQUATION_SAMEROW, Main.frame()).toString();
	}

	/**
	 * Returns dimension of variables
	 * @return Dim
	 */
	synchronized public int dim()
	{
		return xvars.size();
	}

	/**
	 * Returns aux-var with specified name
	 * @param name Name
	 * @return Auxiliary, if inside x.data.vars else warning logged and case ignored
	 */
	synchronized public AuxiliaryVariable get(String name)
	{
		// The lookup only searches the current X variables, not all data variables.
		return new Finder<AuxiliaryVariable>(xvars).findUniqueNamed(name);
	}

	/**
	 * Returns aux-var with specified name
	 * @param name Name
	 * @return Auxiliary, if inside x.data.vars else warning logged and case ignored
	 */
	public AuxiliaryVariable variable(String name)
	{
		return get(name);
	}

	/**
	 * @see talratia.models.XContainer#getX()
	 */
	@Override
	public Set<AuxiliaryVariable> getX()
	{
		return new LinkedHashSet<AuxiliaryVariable>(xVariables());
	}

	/**
	 * Returns the X listeners
	 * @return Listeners
	 */
	public ListenerContainer<XContainerListener> xListeners()
	{
		return listeners;
	}

	/**
	 * Return iterator of X:s
	 * @return Iterator
	 */
	@Override
	synchronized public Iterator<AuxiliaryVariable> iterator()
	{
		// The iterator runs over the live list and is used outside the lock, so changing X while
		// iterating can throw ConcurrentModificationException.
		return xvars.iterator();
	}

	/**
	 * Returns size
	 * @return Size
	 */
	@Override
	synchronized public int size()
	{
		return xvars.size();
	}

	/**
	 * @see talratia.models.XContainer#contains(java.lang.String)
	 */
	@Override
	synchronized public boolean contains(String name)
	{
		boolean found = false;
		for ( AuxiliaryVariable aux:xvars ){
			if ( aux.nameString().equals(name) ){
				found = true;
			}
		}
		return found;
	}

	/**
	 * Add a variable unless already present
	 * @param aux Variable
	 * @return True if added
	 */
	synchronized public boolean add(final AuxiliaryVariable aux)
	{
		boolean added = false;
		if ( xvars.contains(aux) == false ){
			added = xvars.add(aux);
		}

		invariance.check();
		return added;
	}

	/**
	 * Add variables not already present; a constant is only added if none exists
	 * @param x Variables
	 * @return True if any was added
	 */
	synchronized public boolean addAll(List<AuxiliaryVariable> x)
	{
		boolean added = false;
		for ( AuxiliaryVariable aux:x ){
			// A constant is accepted only while none is present, so a list that holds two
			// constants adds just the first.
			if ( ( !aux.isConstant() || !hasConstant() ) && xvars.contains(aux) == false ){
				added |= xvars.add(aux);
			}
		}

		invariance.check();
		return added;
	}

	/**
	 * Remove a variable
	 * @param aux Variable
	 * @return True if removed
	 */
	synchronized public boolean remove(AuxiliaryVariable aux)
	{
		boolean removed = false;
		removed = xvars.remove(aux);
		invariance.check();
		return removed;
	}

	/**
	 * Returns variable at index
	 * @param index Index
	 * @return Variable
	 */
	synchronized public AuxiliaryVariable get(int index)
	{
		return xvars.get(index);
	}

	/**
	 * ClassInvariant: Check same dimension for all variables
	 * @return True
	 */
	@ClassInvariant
	synchronized private boolean variablesHaveSameDimension()
	{
		boolean valid = true;
		if ( xvars.size() > 0 ){
			int dim = xvars.get(0).dim();
			// The shared constant must match the dimension even when it is not in the list.
			valid &= constant.dim() == dim;
			for ( AuxiliaryVariable var:xvars ){
				if ( var != null ){
					valid &= var.dim() == dim;
				}
			}
		}
		return valid;
	}
}

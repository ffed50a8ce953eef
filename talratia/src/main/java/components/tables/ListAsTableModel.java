package components.tables;

import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.table.AbstractTableModel;

import util.collections.ListContainer;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.exceptions.InternalException;
import util.lists.Acceptable;
import util.lists.Finder;

/**
 * Class for taking lists of Java objects and display them as a so-called table
 * or two-dimensional grid of rows and columns. Each row represents an object
 * while each column represents one attribute, state varible, or method of these
 * objects. You can choose and configure the columns to add to the table in the
 * same order as addressed.
 * 
 * 
 */
public class ListAsTableModel<T> extends AbstractTableModel implements
		Serializable, ListContainer<T> {

	@GuardedBy("this")
	private List<T> list;
	@GuardedBy("this")
	private final transient List<Method> methods;
	@GuardedBy("this")
	private final ConcurrentHashMap<Method, String> colNames;
	@GuardedBy("this")
	private final ConcurrentHashMap<Method, Class> renderers;

	private final transient AtomicReference<Method> editableMethod,
			editor;
	private final Class<T> cls;
	private final Class[] argC;
	private final Object[] argS;

	/**
	 * A null argument array means a method is invoked with no parameters. Both arrays are compared
	 * by identity with these constants.
	 */
	private static final Class[] NO_CLASSES = null;
	private static final Object[] NO_ARGS = null;
	
	public static final long serialVersionUID = 200308L;

	/**
	 * Initializes the table with a given list of objects.
	 * 
	 * @param cls
	 *            Base class for objects to be added in the table, usually
	 *            generic parameter T. It is used for method selection and
	 *            invocation.
	 * @param argC
	 *            Array of argument types for methods to be called. May be an
	 *            empty array to indicate no arguments.
	 * @param argS
	 *            Array of arguments for methods to be called. Must be null if
	 *            <code>argC</code> is null. For methods with zero arguments,
	 *            included as an empty array.
	 */
	public ListAsTableModel(List<T> list, Class<T> cls, Class[] argC,
			Object[] argS) {
		this.list = new ArrayList<T>(list);
		this.cls = cls;
		methods = new ArrayList<Method>();
		colNames = new ConcurrentHashMap<Method, String>();
		renderers = new ConcurrentHashMap<Method, Class>();
		// Non-null arrays are cloned so the caller cannot change the argument lists later.
		this.argC = (argC == NO_CLASSES ? argC : argC.clone());
		this.argS = (argS == NO_ARGS ? argS : argS.clone());
		editor = new AtomicReference<Method>();
		editableMethod = new AtomicReference<Method>();
	}

	public ListAsTableModel(List<T> list, Class<T> cls) {
		this(list, cls, NO_CLASSES, NO_ARGS);
	}

	/**
	 * Looks the method up with the table-wide argument types. Declared methods, including private
	 * ones, are tried first and public inherited ones second. The method is made accessible so it
	 * can be invoked.
	 */
	private Method getMethod(String name) throws NoSuchMethodException {
		Method method;
		try {
			method = cls.getDeclaredMethod(name, argC);
			method.setAccessible(true);
		} catch (SecurityException ex) {
			throw new InternalException(ex);
		} catch (NoSuchMethodException ex) {
			method = cls.getMethod(name, argC);
			method.setAccessible(true);
		}
		return method;
	}

	/**
	 * Same lookup as above, but with explicit parameter types, as used for setter methods.
	 */
	private Method getMethod(String name, Class[] args)
			throws NoSuchMethodException {
		Method method = null;
		try {
			method = cls.getDeclaredMethod(name, args);
			method.setAccessible(true);
		} catch (SecurityException ex) {
			throw new InternalException(ex);
		} catch (NoSuchMethodException ex) {
			method = cls.getMethod(name, args);
			method.setAccessible(true);
		}
		return method;
	}

	/**
	 * Adds to the table the result of invoking a given method on each element
	 * in the list. To be used only when the table has already been initialized.
	 * The method is looked up among those declared by the base class and,
	 * failing that, among its public methods.
	 * 
	 * @param methodName
	 *            Name of the method to invoke on list elements
	 * @param colName
	 *            Name to attach to the column that corresponds to invocation
	 *            result
	 * 
	 * @return Method itself, to allow for chaining of calls "configuration"
	 *         calls
	 * 
	 * @throws NoSuchMethodException
	 *             if the indicated method does not exist
	 */
	@SuppressWarnings("unchecked")
	public synchronized ListAsTableModel<T> show(final String methodName,
			final String colName) throws NoSuchMethodException {
		// Calling this twice with the same name adds two columns that share one Method key, so
		// both get the last column name given.
		Method method = getMethod(methodName);
		methods.add(method);
		colNames.put(method, colName);
		return this;
	}

	/**
	 * Calls {@link #show(String, String)} and also calls
	 * {@link #showAs(String, Class)} to indicate that the result should be
	 * displayed in a different type
	 * 
	 * @param methodName
	 * @param colName
	 * @param colType
	 * @return
	 * @throws NoSuchMethodException
	 */
	public ListAsTableModel<T> show(final String methodName, String colName,
			Class colType) throws NoSuchMethodException {
		show(methodName, colName);
		showAs(methodName, colType);
		return this;
	}

	/**
	 * Adds to the table a column with a given methods that allows for data
	 * editing in the table. Only a single method can be given for this, either
	 * because a column only displays one value for each object in the table or
	 * because editing can only be performed by transferring the new value to
	 * each element in the table. The latter also applies when there are several
	 * columns
	 * 
	 * @param methodName
	 * @param colName
	 * @return
	 * @throws NoSuchMethodException
	 */
	public ListAsTableModel<T> edit(final String methodName,
			final String colName) throws NoSuchMethodException {
		boolean includedAlready;
		synchronized (this) {
			// Checks by name only, so a method already shown under another column name is not
			// added again.
			includedAlready = (new Finder<Method>(methods).contains(new Acceptable<Method>() {

				@Override
				public boolean accept(Method method) {
					return method.getName().equals(methodName);
				}
			}));
		}
		if (!includedAlready)
			show(methodName, colName);
		// The edited method is looked up again rather than taken from the list; isCellEditable
		// compares the two with equals.
		editableMethod.set(getMethod(methodName));
		return this;
	}

	/**
	 * Defines the method to be called when a new value is entered in a cell in
	 * the edit column configured previously through
	 * {@link #edit(String, String)} or its overload. The method must be already
	 * included in the table, and it receives the new content for the cell as
	 * input. You must also provide an argument class corresponding to the
	 * method parameter.
	 * 
	 * @param methodName
	 * @param arg
	 * @return
	 * @throws NoSuchMethodException
	 */
	public ListAsTableModel<T> setBy(final String methodName, Class arg)
			throws NoSuchMethodException {
		// The setter receives only the new cell value as its single argument.
		editor.set(getMethod(methodName, new Class[] { arg }));
		return this;
	}

	/**
	 * Defines the method to be called when a new value is entered in a cell in
	 * the edit column configured previously through
	 * {@link #edit(String, String)} or its overload. The method must be already
	 * included in the table, and it receives the new content for the cell as
	 * input. You must also provide all argument classes corresponding to the
	 * method parameters.
	 * 
	 * @param methodName
	 * @param args
	 * @return
	 * @throws NoSuchMethodException
	 */
	public ListAsTableModel<T> setBy(final String methodName, Class[] args)
			throws NoSuchMethodException {
		// Each table-wide argument type must match args at the same position. The editor is stored
		// before the check, so a mismatch throws after the editor has already been set.
		editor.set(getMethod(methodName, args));
		int k = 0;
		if (argC != null)
			for (Class cls : argC)
				if (!cls.equals(args[k++]))
					throw new IllegalArgumentException("Class list mismatch");
		return this;
	}

	/**
	 * Indicates that the column generated for a method should be displayed as a
	 * different class or type. The result of invoking the method must provide so
	 * for the operation to succeed
	 * 
	 * @param methodName
	 * @param colType
	 * @return
	 * @throws NoSuchMethodException
	 */
	public ListAsTableModel<T> showAs(final String methodName, Class colType)
			throws NoSuchMethodException {
		renderers.put(getMethod(methodName), colType);
		return this;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value;
		synchronized (this) {
			// Rows beyond the list size show an empty string instead of throwing.
			if (rowIndex < list.size()) {
				T elem = list.get(rowIndex);
				Method method = methods.get(columnIndex);
				try {
					value = method.invoke(elem, argS);
				} catch (final RuntimeException exr) {
					value = "";
					ErrorLogger.log("Severe error", exr);
				} catch (Exception ex) {
					value = "";
					ErrorLogger.log("Table not complete", ex);
				}
			} else
				value = "";
		}
		return value;
	}

	/**
	 * Returns the value in the cell corresponding to a given row and (by method
	 * name) column
	 *
	 * @param rowIndex
	 *            Index of the row within the table
	 * @param methodName
	 *            Name of the method whose column is to be retrieved
	 * @return Cell contents as stored in the table

	 */
	public synchronized Object getValueAt(int rowIndex, final String methodName) {
		Acceptable<Method> named = new Acceptable<Method>() {

			@Override
			public boolean accept(Method element) {
				return element.getName().equals(methodName);
			}
		};		
		// If no method has this name, indexOf returns -1 and methods.get then throws.
		Method method = (new Finder<Method>(methods)).find(named);
		return getValueAt(rowIndex, methods.indexOf(method));
	}

	@Override
	synchronized public int getRowCount() {
		return list.size();
	}

	@Override
	synchronized public int getColumnCount() {
		return methods.size();
	}

	@Override
	synchronized public String getColumnName(int columnIndex) {
		return colNames.get(methods.get(columnIndex));
	}

	@Override
	synchronized public Class<?> getColumnClass(int columnIndex) {
		Method method = methods.get(columnIndex);
		Class type;
		// A type registered through showAs overrides the method's return type for rendering.
		if (renderers.containsKey(method))
			type = renderers.get(method);
		else
			type = method.getReturnType();
		return type;
	}

	@Override
	synchronized public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the column of the method registered with edit() is editable, and the row does not
		// matter.
		return (methods.get(columnIndex).equals(editableMethod.get()));
	}

	/**
	 * Without a setter the value is dropped, but the update event still fires. Reflection failures
	 * are rethrown as InternalException.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		T elem = get(rowIndex);
		try {
			if (editor.get() != null) {
				int k = 0;
				Object[] arguments;
				if (argS != null) {
					// The call arguments are the table-wide arguments followed by the new value.
					// For example, argS [a, b] gives [a, b, aValue].
					arguments = new Object[argS.length + 1];
					for (Object tableArg : argS)
						arguments[k++] = tableArg;
					arguments[k++] = aValue;
				} else
					arguments = new Object[] { aValue };
				editor.get().invoke(elem, arguments);
			}
		} catch (IllegalArgumentException ex) {
			throw new InternalException(ex);
		} catch (IllegalAccessException ex) {
			throw new InternalException(ex);
		} catch (InvocationTargetException ex) {
			throw new InternalException(ex);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public boolean add(T elem) {
		boolean added;		
		synchronized (this) {
			added = list.add(elem);
		}
		// The size is read after the insert, so one is subtracted to get the new row. For
		// example, adding to 2 elements reports row 2.
		final int newRow = getRowCount() - 1;
		new SmallGuiTask() {

			@Override
			public void run() {
				fireTableRowsInserted(newRow, newRow);
			}
		};
		return added;
	}

	@Override
	public boolean remove(T elem) {
		boolean removed;
		int foundIndex;
		synchronized (this) {
			// The index is taken before removal, because the deletion event needs the row's old
			// position.
			foundIndex = list.indexOf(elem);
			removed = list.remove(elem);
		}
		final int index = foundIndex;
		if (removed)
			new SmallGuiTask() {

				@Override
				public void run() {
					fireTableRowsDeleted(index, index);
				}
			};
		return removed;
	}

	@Override
	synchronized public T get(int index) {
		return list.get(index);
	}

	@Override
	synchronized public <S extends T> int indexOf(S elem) {
		return list.indexOf(elem);
	}

	/**
	 * Removes a list of elements from the list. Row indexes are understood
	 * based on the original collection and not any filtering mechanism that
	 * might be in place for the view; this means that if the table view is
	 * displaying a rearranged or reduced view because of filtering or sorting,
	 * the original indexes must be still used, keeping in mind the original
	 * collection order (e.g. as filled via {@link #asList()}).
	 * 
	 * @param indexes
	 *            Indexes of elements to be removed
	 */
	public void remove(int[] indexes) {
		// The indexes are copied and sorted so the caller's array stays unchanged and binarySearch
		// works. Duplicates and out-of-range indexes have no extra effect.
		int[] copy = new int[indexes.length];
		System.arraycopy(indexes, 0, copy, 0, indexes.length);
		Arrays.sort(copy);
		boolean removed = false;
		synchronized (this) {
			ListIterator<T> iterator = list.listIterator();
			int k = 0;
			while (iterator.hasNext()) {
				iterator.next();
				// k counts original positions, so removals do not shift the indexes still to be
				// checked.
				if (Arrays.binarySearch(copy, k) >= 0) {
					iterator.remove();
					removed = true;
				}
				k++;
			}
		}
		if (removed)
			fireChange();
	}

	private void fireChange() {
		new SmallGuiTask() {

			@Override
			public void run() {
				fireTableDataChanged();
			}
		};
	}

	public boolean addAll(Collection<? extends T> elements) {
		boolean added;
		synchronized (this) {
			added = list.addAll(elements);
		}
		if (added)
			fireChange();
		return added;
	}

	public void clear() {
		synchronized (this) {
			list.clear();
		}
		fireChange();
	}

	public void sort(Comparator<? super T> comparator) {
		synchronized (this) {
			Collections.sort(list, comparator);
		}
		fireChange();
	}

	@Override
	public T set(int index, T elem) {
		T old;
		synchronized (this) {
			old = list.set(index, elem);
		}
		// Unlike the other mutators, this event is fired on the calling thread rather than through
		// SmallGuiTask.
		fireTableRowsUpdated(index, index);
		return old;
	}

	/**
	 * Returns an unmodifiable view of the table contents
	 * 
	 * @return Contents of the table as an immutable list
	 */
	synchronized public List<T> asList() {
		// This is a view, not a copy, so later changes to the table show through it.
		return Collections.unmodifiableList(list);
	}

	@Override
	synchronized public int size() {
		return list.size();
	}
	
}

package quaneria.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.math.Types;

/**
 * Serializes only the class and whether declared methods were added; the method list and name map
 * are rebuilt from them after reading.
 */
public class OldMethods implements Externalizable {
	private Class cl;
	private transient List<Method> list;
	private transient Map<String, List<Method>> nameMap;
	/**
	 * True for an instance made by createWithDeclaredMethods, so that reading it back restores the
	 * declared methods too.
	 */
	private boolean declared;

	// For external serialization
	public OldMethods() {
	}

	public OldMethods(Class cl) {
		this.cl = cl;
		init(cl);
	}

	private void init(Class cl) {
		list = new ArrayList<Method>();
		list.addAll(Arrays.asList(cl.getMethods()));
		nameMap = new HashMap<String, List<Method>>();
		createNameMap();
	}

	private void createNameMap() {
		for (Method method : list) {
			// Bridge methods are skipped, so a generic override does not show up twice under one
			// name and make get(name) ambiguous.
			if(method.isBridge()){
				continue;
			}
			String key = method.getName();
			if (nameMap.get(key) == null) {
				nameMap.put(key, new ArrayList<Method>(1));
			}
			nameMap.get(key).add(method);
		}
	}

	public static OldMethods createWithDeclaredMethods(Class cl) {
		OldMethods methods = new OldMethods(cl);
		for (Method method : cl.getDeclaredMethods()) {
			// Adds declared non-public methods that getMethods leaves out, then rebuilds the name
			// map so it matches the longer list.
			if (!methods.list.contains(method)) {
				methods.list.add(method);
			}
		}
		methods.nameMap.clear();
		methods.createNameMap();
		methods.declared = true;
		return methods;
	}

	public boolean has(String name) {
		return (nameMap.get(name) != null);
	}

	public Map<String, List<Method>> map() {
		return Collections.unmodifiableMap(nameMap);
	}

	/**
	 * 
	 * @param name
	 * @return unique method
	 */
	public Method get(String name) throws NoSuchMethodException {
		List<Method> found = nameMap.get(name);
		if (found == null) {
			throw new NoSuchMethodException("not found");
		}
		checkNonAmbiguous(found.size(), name);
		return found.get(0);
	}

	private void checkNonAmbiguous(int number, String name) throws NoSuchMethodException {
		if (number == 0) {
			throw new NoSuchMethodException("not found:" + name);
		}
		if (number > 1) {
			throw new NoSuchMethodException("ambiguous " + name);
		}
	}

	public Method get(String name, Object... args) throws NoSuchMethodException {
		Class[] cls = null;
		if (args != null) {
			cls = new Class[args.length];
			int ind = 0;
			Class classOfArg = null;
			for (Object arg : args) {
				if (arg == null) {
					classOfArg = null;
				} else if (arg == Class.class || (arg.getClass() == Class.class)) {
					// A Class argument is mapped to ClassType, and the get below maps Class
					// parameters the same way, so matching does not rely on Class being
					// assignable.
					classOfArg = ClassType.class;
				} else {
					classOfArg = arg.getClass();
				}
				cls[ind++] = classOfArg;
			}
		}
		return get(name, cls);
	}

	private static class ClassType {
		// Represents actual Class type;
	}

	/**
	 * 
	 * @param name
	 * @param arg0
	 * @return uniquely matched method
	 * @throws NoSuchMethodException
	 */
	public Method get(String name, Class[] arg0) throws NoSuchMethodException {
		Class[] args = arg0;
		if (arg0 == null) {
			// A null array is treated as one null argument. With that, a no-parameter method also
			// matches, and it wins over others below.
			args = new Class[] { null };
		}
		if (nameMap.get(name) == null) {
			throw new NoSuchMethodException(name + " not found");
		}
		List<Method> found = new ArrayList<Method>(nameMap.get(name).size());
		for (Method method : nameMap.get(name)) {
			boolean match = true;
			Class[] cls = method.getParameterTypes();
			for (int k = 0; k < cls.length; k++) {
				// Rewrites the array returned by getParameterTypes; a fresh array each call, so
				// the Method is not changed.
				if(cls[k]==Class.class)cls[k]=ClassType.class;
			}
			if(cls.length==0 && args.length==1&&args[0]==null){
				match=true;
			} else if (cls.length == args.length) {
				int ind = 0;
				for (Class<?> cl : cls) {
					match &= classMatch(args[ind++], cl);
				}
			} else {
				match = false;
			}
			if(match){
				found.add(method);
			}
		}
		// Special case: a single null argument prefers the no-argument method
		if(found.size()>1 && args.length==1&&args[0]==null){
			for (Method method : nameMap.get(name)) {
				Class[] cls = method.getParameterTypes();
				if (cls.length == 0) {
					found.clear();
					found.add(method);
				}
			}
		}
		
		checkNonAmbiguous(found.size(), name);
		return found.get(0);
	}

	/**
	 * Tests if argCl can be assigned to cl
	 * 
	 * @param argCl
	 * @param cl
	 * @return true if argCl can be assigned to cl
	 */
	private boolean classMatch(Class<?> argCl, Class<?> cl) {
		// null is assumed to be for any argument
		boolean match = false;
		// A null argument type matches any parameter, primitives included.
		if (argCl == null) {
			match = true;
		} else if (cl.isAssignableFrom(argCl)) {
			match = true;
		} else {
			List<Class> classes = new ArrayList<Class>();
			// unwrapper (wrapper)class = primitive class
			Class<?> unwrapper = Types.unwrapper(argCl);
			if (unwrapper != null) {
				classes.add(unwrapper);
			}
			// wrapper (primitive) class = wrapper class
			Class<?> wrapper = Types.wrapper(argCl);
			if (wrapper != null) {
				classes.add(wrapper);
			} else {
				if (argCl == boolean.class) {
					classes.add(Boolean.class);
				}
				if (argCl == char.class) {
					classes.add(Character.class);
				}
			}
			for (Class<?> acl : classes) {
				if (cl.isAssignableFrom(acl)) {
					match = true;
				}
			}
		}
		return match;
	}

	@Override
	public String toString() {
		return list.toString();
	}

	public Class getArgumentType(String name, int index) throws NoSuchMethodException {
		// Adds declared methods missing from the list and rebuilds nameMap, so the lookup below
		// sees them. Throws ArrayIndexOutOfBoundsException if the index is out of range.
		for (Method method : cl.getDeclaredMethods()) {
			if (!list.contains(method)) {
				list.add(method);
			}
		}
		nameMap.clear();
		createNameMap();
		return get(name).getParameterTypes()[index];
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(cl);
		out.writeBoolean(declared);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		cl = (Class) in.readObject();
		init(cl);
		if (in.readBoolean()) {
			OldMethods methods = createWithDeclaredMethods(cl);
			list = methods.list;
			nameMap = methods.nameMap;
			declared = true;
		}
	}
}

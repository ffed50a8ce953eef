/*
 * Operations the import code needs on one stored variable: reading values by index or in order,
 * reporting its name, type and line count, and closing or deleting its file.
 */
package talratia.data.imported;

import talratia.data.parsers.SasType;

import java.io.Serializable;
import java.util.Iterator;

import util.name.Named;

/**
 * Abstraction on the variable file.
 */
public interface VariableFileIF extends Named, Serializable {
public void close();
public int number_of_lines();
public String fileName();
public void delete();
@Override
public String nameString();
public Iterator<String> iterator();
public SasType type();
public boolean hasFile();
public Number elem(int index);
}

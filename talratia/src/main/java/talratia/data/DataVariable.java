/*
 * Represents a vector of numbers backed either by only a size and element type, or by a variable
 * file. A file-backed vector takes its name, length and element type from the file and reads each
 * element from it on demand. Two variables are equal when they share a backing file.
 */
package talratia.data;

import talratia.data.imported.VariableFileIF;
import talratia.data.parsers.DomParser;
import talratia.data.parsers.ParsingNumbers;
import talratia.data.parsers.ParsingStrategy;
import talratia.data.parsers.ParsingStrings;
import talratia.data.parsers.ParsingUnknown;

import matrix.BaseVec;

public class DataVariable extends BaseVec<Number> {
	private final VariableFileIF file;
	private final int dim;
	private final Class<? extends Number> type;

	public DataVariable(int dim, Class<? extends Number> type) {
		this.file = null;
		this.dim = dim;
		this.type = type;
	}

	/**
	 * file is assigned first because parser() reads file.type(). dim is the file's line count, and
	 * type comes from parsing the file's lines.
	 */
	public DataVariable(VariableFileIF file) {
		this.file = file;
		setName(file.nameString());
		dim = file.number_of_lines();
		type = parser().type(file.iterator());
	}

	/**
	 * NUMERICAL files are parsed as numbers and CHARACTER files as strings; any other type uses
	 * the unknown strategy.
	 */
	private DomParser parser() {
		ParsingStrategy strategy;
		switch (file.type()) {
		case NUMERICAL:
			strategy = new ParsingNumbers();
			break;
		case CHARACTER:
			strategy = new ParsingStrings();
			break;
		default:
			strategy = new ParsingUnknown();
		}
		return new DomParser(strategy);
	}


	public synchronized int dim() {
		return dim;
	}
	
	public synchronized Class<? extends Number> type() {
		return type;
	}

	public synchronized VariableFileIF file() {
		return file;
	}

	/**
	 * Deletes the file, then removes the variable from the data set by name and returns that
	 * removal's result.
	 */
	public synchronized boolean delete(DatasetIF data) {
		file.delete();
		return data.remove(nameString());
	}
	
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			if ((arg != null) && (arg.getClass() == getClass())) {
				DataVariable argv = (DataVariable) arg;
				equals = argv.file.equals(file);
			} else {
				equals = false;
			}
		}
		return equals;
	}

	/**
	 * A constant hash is consistent with equals, since equal variables share a file.
	 */
	public int hashCode() {
		return 0;
	}

	public double elem(int k) {
		return elemObject(k).doubleValue();
	}

	public Number elemObject(int k) {
		return file.elem(k);
	}
	
	public void clear() {
		file.delete();
	}
	
	public String toString() {
		return name().toShortString();
	}

}

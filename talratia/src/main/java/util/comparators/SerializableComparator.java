/*
 * Joins Comparator and Serializable into one type that fields and parameters can require.
 */
package util.comparators;

import java.io.Serializable;
import java.util.Comparator;

public interface SerializableComparator<T> extends Comparator<T>, Serializable {}

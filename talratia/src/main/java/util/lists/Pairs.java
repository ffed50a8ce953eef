/*
 * Walks pairs of positions (i, j) over a copy of a list, building each pair from the two elements
 * and their positions. The style picks which cells of the n by n grid are visited, always row by
 * row. ALL visits every cell, SUB the cells below the diagonal (j < i) and SUPER the cells above
 * it (j > i). The WITH_DIAGONAL styles also visit i == j, and EXCLUDE_DIAGONAL visits every cell
 * except i == j. Each call to iterator starts a new walk, and no iterator supports remove.
 */
package util.lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import util.collections.Pair;
import util.collections.PairClass;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;

public class Pairs<T> implements Iterable<Pair<T>> {

	public enum Style {
		ALL, SUB, SUPER, SUB_WITH_DIAGONAL, SUPER_WITH_DIAGONAL, EXCLUDE_DIAGONAL
	}

	private final List<T> list;

	private final Style style;

	private final int size; // count

	public Pairs(List<T> list, Style style) {

		PreCondition.notNull("arg", list, style);

		// The copy and the size taken here fix the contents, so later changes to the caller's list
		// are not seen.
		this.list = new ArrayList<T>(list);
		this.style = style;

		size = list.size();

	}

	public Iterator<Pair<T>> iterator() {

		Iterator<Pair<T>> iterator = null;

		switch (style) {
		case ALL:
			iterator = new AllPairs();
			break;
		case SUB:
			iterator = new SubDiagonal();
			break;
		case SUB_WITH_DIAGONAL:
			iterator = new SubDiagonal(true);
			break;
		case SUPER:
			iterator = new SuperDiagonal();
			break;
		case SUPER_WITH_DIAGONAL:
			iterator = new SuperDiagonal(true);
			break;
		case EXCLUDE_DIAGONAL:
			iterator = new ExcludeDiagonal();
			break;
		default:
			iterator = new AllPairs();
			break;
		}

		return iterator;

	}

	private class AllPairs implements Iterator<Pair<T>> {

		@GuardedBy("this")
		private int i;

		@GuardedBy("this")
		private int j;

		public AllPairs() {
			i = 0;
			j = 0;
		}

		public synchronized boolean hasNext() {
			return i < size;
		}

		public synchronized Pair<T> next() {

			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			Pair<T> pair = new PairClass<T>(list.get(i), list.get(j), i, j);

			j++;

			// For n = 2 the order is (0,0), (0,1), (1,0), (1,1); for n = 0, hasNext is false at
			// once.
			if (j == size) {
				j = 0;
				i++;
			}

			return pair;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private class SubDiagonal implements Iterator<Pair<T>> {

		private final boolean includeDiagonal;

		@GuardedBy("this")
		private int i;

		@GuardedBy("this")
		private int j;

		public SubDiagonal() {
			this(false);
			// Without the diagonal the walk starts one row down, since row 0 has no cell left of
			// it; for n = 3 it yields (1,0), (2,0), (2,1).
			i = 1;
			j = 0;
		}

		public SubDiagonal(boolean includeDiagonal) {
			this.includeDiagonal = includeDiagonal;
			i = 0;
			j = 0;
		}

		public synchronized boolean hasNext() {
			return i < Pairs.this.size;
		}

		public synchronized Pair<T> next() {

			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			Pair<T> pair = new PairClass<T>(list.get(i), list.get(j), i, j);

			j++;

			boolean endRow;

			if (includeDiagonal) {
				// With the diagonal a row ends after j == i, so for n = 2 the walk is (0,0),
				// (1,0), (1,1).
				endRow = (j == (i + 1));
			} else {
				endRow = (j == i);
			}

			if (endRow) {
				j = 0;
				i++;
			}

			return pair;

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private class SuperDiagonal implements Iterator<Pair<T>> {

		@GuardedBy("this")
		private int i;

		@GuardedBy("this")
		private int j;

		private final AtomicBoolean includeDiagonal;

		public SuperDiagonal() {
			this(false);
			// Starts at (0,1), above the diagonal; for n = 3 it yields (0,1), (0,2), (1,2).
			// hasNext checks only j, which never falls below i.
			i = 0;
			j = 1;
		}

		public SuperDiagonal(boolean includeDiagonal) {
			this.includeDiagonal = new AtomicBoolean(includeDiagonal);
			i = 0;
			j = 0;
		}

		public synchronized boolean hasNext() {
			return j < Pairs.this.size;
		}

		public synchronized Pair<T> next() {

			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			Pair<T> pair = new PairClass<T>(list.get(i), list.get(j), i, j);

			j++;

			if (j == size) {

				i++;

				// The next row starts on the diagonal or just right of it; after the last row j
				// reaches size and the walk ends.
				j = includeDiagonal.get() ? i : i + 1;

			}

			return pair;

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private class ExcludeDiagonal implements Iterator<Pair<T>> {

		@GuardedBy("this")
		private int i;

		@GuardedBy("this")
		private int j;

		public ExcludeDiagonal() {
			i = 0;
			j = 1;
		}

		public synchronized boolean hasNext() {
			return (i < Pairs.this.size) && (j < Pairs.this.size);
		}

		public synchronized Pair<T> next() {

			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			Pair<T> pair = new PairClass<T>(list.get(i), list.get(j), i, j);

			j++;

			// Steps over the diagonal cell; for n = 3 the walk is (0,1), (0,2), (1,0), (1,2),
			// (2,0), (2,1).
			if (j == i) {
				j = i + 1;
			}

			if (j >= size) {
				i++;
				j = 0;
			}

			return pair;

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

}

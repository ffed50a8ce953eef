package util.gui.gridbag;

import java.io.Serializable;

import util.concurrent.GuardedBy;
import util.gui.GuiException;

/**
 * Position in grid layout.
 */
@Cell
@Size
public class Slot implements Cloneable, Serializable {
	/**
	 * Column of the upper left cell.
	 */
	private final int x;
	/**
	 * Row of the upper left cell.
	 */
	private final int y;
	/**
	 * Number of columns spanned.
	 */
	@GuardedBy("this")
	private int xsize;
	/**
	 * Number of rows spanned.
	 */
	@GuardedBy("this")
	private int ysize;
	private static final long serialVersionUID = 10607L;

	public Slot(int ux, int uy) {
		this(ux,uy, 1,1);
	}

	public Slot(Cell position, Size size) {
		// Reads value()[0] and value()[1]; shorter annotation arrays throw
		// ArrayIndexOutOfBoundsException.
		x = position.value()[0];
		y = position.value()[1];
		xsize = size.value()[0];
		ysize = size.value()[1];
		verify();
	}

	public Slot(int ux, int uy, int size_x, int size_y) {
		x = ux;
		y = uy;
		xsize = size_x;
		ysize = size_y;
		verify();
	}

	@Override
	public Slot clone()  throws CloneNotSupportedException {
		// Shallow copy, which is enough here because every field is a primitive.
		return (Slot)super.clone();
	}

	public synchronized void setSize(int size_x, int size_y) {
		// Throws IllegalArgumentException here, unlike the GuiException thrown by verify.
		if (size_x <= 0 || size_y <= 0) {
			throw new IllegalArgumentException("Zero or negative size");
		}
		xsize = size_x;
		ysize = size_y;
	}

	/**
	 * Throw if not consistent.
	 */
	private void verify() {
		if (x() < 0 || y() < 0) {
			throw new GuiException("negative coordinates");
		}
		if (xsize() <= 0 || ysize() <= 0) {
			throw new GuiException("negative or zero size");
		}
	}

	public final int x() {
		return x;
	}

	public final int y() {
		return y;
	}

	public final synchronized int xsize() {
		return xsize;
	}

	public final synchronized int ysize() {
		return ysize;
	}

	/**
	 * Inclusive last column: x=2 with xsize=3 gives xmax 4.
	 */
	public int xmax() {
		return x() + xsize() - 1;
	}

	public int ymax() {
		return y() + ysize() - 1;
	}

	/**
	 * True if this slot and c share at least one cell; the result is symmetric.
	 */
	public boolean overlaps(Slot c) {
		boolean hasOverlap = true;
		hasOverlap &= x() <= c.xmax();
		hasOverlap &= c.x() <= xmax();
		hasOverlap &= y() <= c.ymax();
		hasOverlap &= c.y() <= ymax();
		return hasOverlap;
	}

	public boolean innerPoint(int x, int y) {
		if (x < x()) return false;
		if (x > xmax()) return false;
		if (y < y()) return false;
		if (y > ymax()) return false;
		return true;
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = (this == arg);
		if (!equals) {
			if (
					arg != null && 
					arg.getClass() == getClass()
					) {
				Slot c = Slot.class.cast(arg);
				equals = true;
				equals &= x() == c.x();
				equals &= y() == c.y();
				equals &= xsize() == c.xsize();
				equals &= ysize() == c.ysize();
			} else {
				equals = false;
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps equals and hashCode consistent while xsize and ysize change, at
		// the cost of all slots sharing one hash bucket.
		return 0;
	}

	@Override
	public String toString() {
		return 
		"("+x() +","+y() +") x (" +xmax() +","+ymax() +")";
	}

	public Slot translate(int dx, int dy) {
		// The new Slot runs verify, so a negative resulting coordinate throws GuiException.
		return  new Slot(x() + dx, y() + dy, xsize(), ysize());
	}


	/**
	 * Skips the positive-size check, so a negative ds can leave xsize at zero or below.
	 */
	public synchronized void incrementXSize(int ds) {
		xsize += ds;
	}

	public synchronized void incrementYSize(int ds) {
		ysize += ds;
	}
	/**
	* Check if this coordinate lies 
	* within this.
	* @param xc x tobe checked
	* @param yc y tobe checked
	* @return true if this contains (xc, yc).
	*/
	public boolean contains(final int xc, int yc) {
		return innerPoint(xc, yc);
	}
	/**
	 * Check if any slot in 
	 * row yc is contained in this.
	 * @param yc row index tobe checked.
	 * @return true if this spans row yc.
	 */
	public boolean containsRow(final int yc) {
		return y() <= yc && ymax() >= yc;
	}
}

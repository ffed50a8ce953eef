package util.gui.gridbag;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import util.concurrent.GuardedBy;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.gui.ComponentIF;
import util.gui.GuiException;
import util.gui.LabelIF;
import util.gui.RadioButtonIF;
import util.gui.TextFieldIF;

/**
 * Documents the view detail of this cell.
 * <b>Side effects</b>:
 * repeated mutators modify parent.
 */
public class Rendering extends GridBagConstraints implements Cloneable, Serializable {
	/**
	 * Convenience for defining
	 * spaces around buttons and combo boxes.
	 */
	private static final int INSET = 6;
	/**
	 * Define the orthogonal area spanned
	 * by this. 
	 * Redundant specification that synchronizes
	 * with gridx, gridy, gridwidth, gridheight.
	 */
	@GuardedBy("this")
	private Slot area;
	
	/**
	 * True if rendering liable to stimulus.
	 */
	private final AtomicBoolean enabled = new AtomicBoolean(true);
	
	/**
	 * Define default rendering at indicated 
	 * grid position.
	 * Sets defaults: anchored center, not filled.
	 * @param x
	 * @param y
	 */
	public Rendering(int x, int y) {
		// gridx and gridy must always match area; every mutator that moves one also moves the
		// other.
		gridx = x;
		gridy = y;
		area = new Slot(x, y);
		// Starts with zero insets, so the Math.max calls in defaults can tell that no padding was
		// set.
		insets = new Insets(0,0,0,0);
	}
	/**
	 * Create default rendering at upper left.
	 */
	public Rendering() {
		this(0,0);
	}
	/**
	 * Create deep copy of this.
	 */
	@Override
	public Rendering clone() {
		Rendering cloned = null;
		try {
			// super.clone copies the fields shallowly, so insets stays shared with the source;
			// only area is replaced below.
			cloned = (Rendering) super.clone();
			// Lock order is source first, then clone; the clone is not yet visible to other
			// threads, so this order cannot deadlock.
			synchronized(this) {
				synchronized(cloned) {
					cloned.area = area.clone();
				}
			}
		} catch (java.lang.CloneNotSupportedException ex) {
			// Unreachable in practice, since this class implements Cloneable; it is wrapped to
			// keep clone free of checked exceptions.
			throw new GuiException(ex);
		}
		return cloned;
	}
	/**
	 * Create a valid rendering for the 
	 * given component if none has been explicitly set.
	 * @param <T> type of component.
	 * @param base for spec.
	 * @return rendered component.
	 */
	public <T extends ComponentIF> Rendering defaults(T base) {
		// adjust for button if not set
		if (
				base instanceof ButtonIF ||
				base instanceof ComboBoxIF
		) {
			// Buttons and combo boxes get at least 6 pixels on each side; larger insets that are
			// already set are kept.
			int bot = Math.max(INSET, insets.bottom);
			int top = Math.max(INSET, insets.top);
			int lef = Math.max(INSET, insets.left);
			int rig = Math.max(INSET, insets.right);
			insets = new Insets(top, lef, bot, rig);
		}
		// adjust for radio button if not set
		if (
				base instanceof RadioButtonIF ||
				base instanceof CheckBoxIF
		) {
			// Radio buttons and check boxes keep their insets, with negative values clamped to 0.
			int bot = Math.max(0, insets.bottom);
			int top = Math.max(0, insets.top);
			int lef = Math.max(0, insets.left);
			int rig = Math.max(0, insets.right);
			insets = new Insets(top, lef, bot, rig);
		}
		// adjust fill if not set
		if (fill == NONE) {
			setDefaultFill(base);
		}
		// adjust anchor west if not set
		if (anchor == CENTER) {
			if  (base instanceof TextFieldIF) {
				setAnchor("WEST");
			}
		}
		return this;
	}
	/**
	 * Adjust this to lie along the east side
	 * of the palette.
	 * @return this adjusted.
	 */
	public Rendering east() {
		anchor = EAST;
		return this;
	}
	/**
	 * Adjust this to lie along the west side
	 * of the palette.
	 * @return this adjusted.
	 */
	public Rendering west() {
		anchor = WEST;
		return this;
	}
	/**
	 * Adjust this to lie along the north side
	 * of the palette.
	 * @return this adjusted.
	 */
	public Rendering north() {
		anchor = NORTH;
		return this;
	}
	/**
	 * Adjust this to lie in the northeast corner
	 * of the palette.
	 * @return this adjusted.
	 */
	public Rendering northeast() {
		anchor = NORTHEAST;
		return this;
	}
	/**
	 * Adjust this to lie along the south side
	 * of the palette.
	 * @return this adjusted.
	 */
	public Rendering south() {
		anchor = SOUTH;
		return this;
	}
	/**
	 * Adjust this to lie in the southwest corner
	 * of the palette.
	 * @return this adjusted.
	 */
	public Rendering southwest() {
		anchor = SOUTHWEST;
		return this;
	}
	/**
	 * Set anchor field of this according to supplied code.
	 * @param codeName is one of several GridBagConstraints predefined fields.
	 * @return this adjusted.
	 */
	public Rendering setAnchor(final String codeName) {
		// Throws GuiException at call time when codeName is not a public static field of
		// GridBagConstraints.
		anchor = interpret(codeName);
		return this;
	}
	/**
	 * Fill horizontally predominantly.
	 * @return this filled.
	 */
	public Rendering fillHorizontal(){
		fill = HORIZONTAL;
		return this;
	}
	/**
	 * Fill horizontally and vertically.
	 * @return this filled in both directions.
	 */
	public Rendering fillBoth() {
		fill = BOTH;
		return this;
	}
	/**
	 * Set fill field of this according to supplied code.
	 * @param codeName is one of several GridBagConstraints predefined fields.
	 * @return this adjusted.
	 */
	public Rendering setFill(String codeName) {
		fill = interpret(codeName);
		return this;
	}
	/**
	 * Assign a considered raw size,
	 * defaulting to one unit on each side.
	 * <i>Side effects</i>: sets gridheight, gridwidth.
	 * @param columns spanned in x direction.
	 * @param rows spanned in y direction.
	 * @return panel with updated component.
	 * @throw IllegalArgumentException for any value not positive.
	 */
	public Rendering setSize(int columns, int rows) {
		synchronized(this) {
			// Validates first: a non-positive size throws here, before gridwidth and gridheight
			// change.
			area.setSize(columns, rows);
		}
		// side effect
		gridheight = rows;
		gridwidth = columns;
		return this;
	}
	/**
	 * Define padding as given.
	 * @param insets to pad.
	 * @return this padded.
	 */
	public Rendering setInsets(Insets insets) {
		// Stores the caller's Insets object itself, so later changes to it also affect this
		// rendering.
		this.insets = insets;
		return this;
	}
	/**
	 * Define internal x pad.
	 * @param pixels to pad.
	 * @return this padded.
	 */
	public Rendering setIpadx(int pixels) {
		ipadx = pixels;
		return this;
	}
	/**
	 * Define internal y pad.
	 * @param pixels to pad.
	 * @return this padded.
	 */
	public Rendering setIpady(int pixels) {
		ipady = pixels;
		return this;
	}
	/**
	 * Set relative  x weight for display purposes.
	 * @param weight to apply.
	 * @return this weighted.
	 */
	public Rendering setWeightX(double weight) {
		weightx = weight;
		return this;
	}
	/**
	 * Set relative y weight for display purposes.
	 * @param weight to apply.
	 * @return this weighted.
	 */
	public Rendering setWeightY(double weight) {
		weighty = weight;
		return this;
	}
	/**
	 * Mark this as not active
	 * or available to user
	 * inputs.
	 * @return this marked.
	 */
	public Rendering disabled() {
		enabled.set(false);
		return this;
	}
	/**
	 * Mark this as active
	 * wrt user inputs.
	 * @return this marked.
	 */
	public Rendering enabled() {
		enabled.set(true);
		return this;
	}
	/**
	 * Report activity state of this.
	 * @return true if active, else disabled.
	 */
	public boolean isEnabled() {
		return enabled.get();
	}
	/**
	 * Look up the value of a GridBagConstraints field by its name.
	 * @param codeName is one of several GridBagConstraints predefined fields.
	 * @return value matching field name.
	 */
	private int interpret(String codeName){
		int value =0;
		try {
			// Reflection on a static int field, e.g. "WEST" gives GridBagConstraints.WEST. A
			// non-int field fails at the cast.
			value = (int)Integer.class.cast(GridBagConstraints.class.getField(codeName).get(null));
		} 
		catch (java.lang.IllegalArgumentException ex) {
			throw new GuiException(ex);
		}
		catch (java.lang.SecurityException ex) {
			throw new GuiException(ex);
		}
		catch (java.lang.NoSuchFieldException ex) {
			throw new GuiException(ex);
		}
		catch (java.lang.IllegalAccessException ex) {
			throw new GuiException(ex);
		}
		return value;
	}
	/**
	 * Access the area spanned by this.
	 * @return area.
	 */
	public synchronized Slot area() {
		// Returns the live Slot, not a copy, so resizing it changes this rendering.
		return area;
	}
	/**
	 * Translate this rendering into new reference frame.
	 * @param translated amount, reflecting a dx and dy for amounts.
	 * @return translated rendering in new location. 
	 */
	public Rendering translate(Translate translated) {
		// Reads element 0 as dx and element 1 as dy; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		return translate(translated.value()[0], translated.value()[1]);
	}
	/**
	 * Translate this rendering into new reference frame.
	 * @param dx translation in x
	 * @param dy translation in y
	 * @return translated rendering in new location. 
	 */
	public Rendering translate(int dx, int dy) {
		// Works on a clone, so the original is left unchanged. E.g. (2,3) moved by (1,-1) gives
		// (3,2).
		Rendering cloned = clone();
		synchronized(cloned) {
			// Slot.translate rejects negative results, so a shift past column or row 0 throws
			// GuiException.
			cloned.area = cloned.area.translate(dx, dy);
		}
		cloned.gridx = gridx + dx;
		cloned.gridy = gridy + dy;
		return cloned;
	}
	/**
	 * Relocate this rendering into new reference frame at new location.
	 * @param x reference frame position x.
	 * @param y reference frame position y.
	 * @return translated rendering in new location. 
	 */
	public Rendering at(int x, int y) {
		Rendering cloned = clone();
		cloned.gridx = x;
		cloned.gridy = y;
		synchronized(cloned) {
			cloned.area = new Slot(x, y);
			// Keeps the current span; setSize throws if gridwidth or gridheight is REMAINDER or
			// RELATIVE, which are not positive.
			cloned.area.setSize(gridwidth, gridheight);
		}
		return cloned;
	}
	@Override
	public synchronized String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[");
		s.append(area.toString());
		s.append("]");
		return s.toString();
	}
	/**
	 * Define default fill.
	 * @param component to inspect.
	 */
	private void setDefaultFill(ComponentIF component) {
		if (component instanceof ButtonIF) {
			setFill("BOTH");
		} else if (component instanceof LabelIF) {
			setFill("HORIZONTAL");
		}
	}
}

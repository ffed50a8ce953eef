/*
 * Edits a double in a text field through EditableItem's hooks. parseable screens the text, parse
 * reads it, process clamps the number into the current bounds, and accept checks the range. The
 * bounds start at negative infinity and Double.MAX_VALUE. They are kept in atomic references, so
 * setMin and setMax can change them while editing is in progress.
 */
package components.edit;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

public class EditableDouble extends EditableItem<Double> implements Serializable
{
	public final static String INITIAL = "<Write Number>";
	
	private final AtomicReference<Double> min;
	private final AtomicReference<Double> max;
	public final static String OUTSIDE_RANGE = "Outside accepted range";
	public final static String NOT_NUMBER = "Not number";
	public final static long serialVersionUID = 190308L;

	public EditableDouble(String name)
	{
		this(name, EditableItem.Style.OK);
	}

	public EditableDouble(String name, Style msg)
	{
		super(name, msg);
		setInitial(INITIAL);
		this.min = new AtomicReference<Double>(Double.NEGATIVE_INFINITY);
		// The upper bound is Double.MAX_VALUE, not positive infinity, so the text "Infinity"
		// parses but accept rejects it, and process clamps it down to Double.MAX_VALUE.
		this.max = new AtomicReference<Double>(Double.MAX_VALUE);
	}

	public EditableDouble(String name, Double defaultValue, Style msg)
	{
		super(name, defaultValue, msg);
		setInitial(INITIAL);
		this.min = new AtomicReference<Double>(Double.NEGATIVE_INFINITY);
		this.max = new AtomicReference<Double>(Double.MAX_VALUE);
	}

	public void setMin(Double min)
	{
		this.min.set(min);
	}

	public void setMax(Double max)
	{
		this.max.set(max);
	}

	public Double min()
	{
		return this.min.get();
	}

	public Double max()
	{
		return this.max.get();
	}

	@Override
	protected boolean parseable(String fieldValue)
	{
		boolean parsed;
		// Null text counts as unparseable instead of letting parseDouble throw.
		if (fieldValue == null)
		{
			parsed = false;
		}
		else
		{
			try
			{
				Double read = Double.parseDouble(fieldValue);
				// NaN fails every comparison, so it is refused here rather than reaching the range
				// checks.
				parsed = !Double.isNaN(read);//it is actually possible to write NaN in fieldValue
			}
			catch (NumberFormatException ex)
			{
				parsed = false;
			}
		}
		return parsed;
	}

	@Override
	protected Double parse(String fieldValue)
	{
		return Double.parseDouble(fieldValue);
	}

	@Override
	protected String valueToString(Double value)
	{
		return value.toString();
	}

	@Override
	protected Double process(Double val)
	{
		// Example with min 0 and max 10: 12 becomes 10, -3 becomes 0, and 4.5 is returned
		// unchanged.
		double maks = max.get();
		double mini = min.get();
		Double value;
		if (val > maks)
			value = maks;
		else if (val < mini)
			value = mini;
		else
			value = val;
		return value;
	}

	@Override
	public boolean accept(Double value)
	{
		// Both bounds are inclusive, and a null value is never accepted.
		return (value != null) && (min.get() <= value) && (value <= max.get());
	}

	@Override
	protected String errorMessage(boolean parseable, Double read)
	{
		// Text that parses but fails accept gets OUTSIDE_RANGE; text that does not parse gets
		// NOT_NUMBER.
		return parseable ? OUTSIDE_RANGE : NOT_NUMBER;
	}
}

/*
 * Edits an integer the same way as the double editor. The bounds are kept in atomic integers and
 * default to the full int range, and out-of-range values are clamped by process.
 */
package components.edit;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class EditableInteger extends EditableItem<Integer> implements Serializable
{
	public final static String INITIAL = "<Write Integer>";

	private final AtomicInteger min;
	private final AtomicInteger max;
	public final static String OUTSIDE_RANGE = "Outside accepted range";
	public final static String NOT_INTEGER = "Not integer";

	public EditableInteger(String name, Integer defaultValue, Style msg)
	{
		super(name, defaultValue, msg);
		setInitial(INITIAL);
		this.min = new AtomicInteger(Integer.MIN_VALUE);
		this.max = new AtomicInteger(Integer.MAX_VALUE);
	}

	public void setMin(Integer min)
	{
		this.min.set(min);
	}

	public void setMax(Integer max)
	{
		this.max.set(max);
	}

	public Integer min()
	{
		return this.min.get();
	}

	public Integer max()
	{
		return this.max.get();
	}

	@Override
	protected boolean parseable(String fieldValue)
	{
		boolean parsed;
		// parseInt throws for null, for fractions such as "2.5", and for values beyond int range
		// such as "3000000000", so all of these yield false; for accepted text the double read
		// must equal the int read.
		try
		{
			Integer read = Integer.parseInt(fieldValue);
			Double doubleRead = Double.parseDouble(fieldValue);//Double allows fractions
			parsed = (read.doubleValue() == doubleRead.doubleValue());
		}
		catch (NumberFormatException ex)
		{
			parsed = false;
		}
		return parsed;
	}

	@Override
	protected Integer parse(String fieldValue)
	{
		return Integer.parseInt(fieldValue);
	}

	@Override
	protected String valueToString(Integer value)
	{
		return value.toString();
	}

	@Override
	protected Integer process(Integer val)
	{
		// Example with min 1 and max 5: 9 becomes 5, 0 becomes 1, and 3 stays 3.
		Integer value;
		if (val > max.get())
			value = max.get();
		else if (val < min.get())
			value = min.get();
		else
			value = val;
		return value;
	}

	@Override
	public boolean accept(Integer value)
	{
		return (value != null) && (min.get() <= value) && (value <= max.get());
	}

	@Override
	protected String errorMessage(boolean parseable, Integer read)
	{
		// Parsed integers outside the bounds get OUTSIDE_RANGE; anything unparseable gets
		// NOT_INTEGER.
		return parseable ? OUTSIDE_RANGE : NOT_INTEGER;
	}
}

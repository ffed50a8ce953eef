package talratia.classification;

import components.lists.ListComponent;

import talratia.classes.OneElement;
import talratia.classes.RangeSet;
import talratia.classes.ValueSet;
import talratia.data.NullVariable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import matrix.BaseVec;
import matrix.Vec;

import util.collections.DistinctElements;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.gui.ScrollPaneIF;
import util.math.PercentageRange;

/**
 * List of the distinct values of a variable, filled in the background and then shown as one entry
 * per value or per range.
 */
class ValueList extends ListComponent<ValueSet,String> implements Callable<Set<Number>>, Runnable {

	private final BaseVec variable;

	/**
	 * Values may mix number types, such as Long and Double, so they are kept unordered; run sorts
	 * the list.
	 */
	private final @GuardedBy("this") Set<Number> set;

	private final List<PercentageRange> ranges;

	private static final int MAX_SHOWN = 45;

	public ValueList(final BaseVec variable, final ScrollPaneIF scroller,
			final int rows) {
		super(scroller, rows);
		this.variable = variable;
		ranges = new ArrayList<>();
		set = new HashSet<>();
		// Distinct values are gathered off the calling thread; the list is filled later by run.
		Background.submit((Callable<Set<Number>>) this);
	}

	public ValueList(final ScrollPaneIF scroller,
			final int rows) {
		super(scroller, rows);
		set = new HashSet<>();
		ranges = new ArrayList<>();
		// Without a variable nothing is submitted, so the list stays empty until filled from
		// outside.
		variable =new NullVariable();
	}

	@Override
	public String description(final ValueSet elem) {
		return elem.toString();
	}

	@Override
	public Set<Number> call() throws Exception {
		// Counts at most MAX_SHOWN+1 values, enough to tell whether there are too many to list.
		final Set<Number> distinct = (Set<Number>)
		new DistinctElements<> (variable, MAX_SHOWN+1).set().get();
		synchronized(this) {
			// More than MAX_SHOWN values leaves the set empty, so run shows the ranges instead: the
			// tenths of the sorted values, each closed at its upper end and the first also at the
			// minimum.
			if (distinct.size() <= MAX_SHOWN) {
				set.addAll(distinct);
			} else {
				final Vec sorted = variable.toVec().sorted();
				for (int pct = 0; pct < 100; pct += 10) {
					ranges.add(new PercentageRange(sorted, (double) pct, pct + 10.0, pct == 0, true));
				}
			}
		}
		// Fills the list later through invokeLater, on the thread used for interface updates.
		util.concurrent.Background.invokeLater(this);
		return distinct;
	}

	@Override
	public void run() {
		synchronized(this) {
			if (set.size() > 0) {
				for (final Number value: set) {
					add(new OneElement(value));
				}
			} else {
				for (final PercentageRange elem: ranges) {
					add(new RangeSet(elem));
				}
			}
		}

		sort(ValueSet.comparator());
	}
}

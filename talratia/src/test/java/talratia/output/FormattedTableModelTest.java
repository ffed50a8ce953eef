/*
 * Wraps a one-cell table holding 1.2e-6 in a FormattedTableModel and checks that the default
 * format shows 0.000. It then ticks "Scientific notation" and polls until the cell shows an
 * exponent.
 */
package talratia.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import util.concurrent.Background;
import util.gui.CheckBoxIF;
import util.gui.ComponentFactoryProxy;

/**
 * The number formats under an output table: ticking "Scientific notation" shows small numbers in
 * scientific notation.
 */
public class FormattedTableModelTest {

	@Test
	public void scientificNotationBoxFormatsSmallNumbers() throws Exception {
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		final FormattedTableModel table = new FormattedTableModel(
				new DefaultTableModel(new Object[][]{{1.2e-6}}, new Object[]{"v"}));
		final AtomicReference<String> shown = new AtomicReference<String>();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				shown.set(table.getValueAt(0, 0).toString());
				table.gui().get(CheckBoxIF.class, "Scientific notation").setSelected(true);
			}
		});
		assertEquals("0.000", shown.get());
		// The new format may show up some time after the tick, so the cell is read again up to 100
		// times, every 100 ms.
		for (int wait = 0; wait < 100 && !shown.get().contains("E"); wait++) {
			Thread.sleep(100);
			Background.invokeAndWait(new Runnable() {
				public void run() {
					shown.set(table.getValueAt(0, 0).toString());
				}
			});
		}
		// The message gives the last text seen.
		assertTrue(shown.get().contains("E"), shown.get());
	}
}

package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.data.role.CurrentData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.ComboBoxIF;
import util.gui.PanelIF;

/**
 * "Calculate" on the estimation page after the response is emptied: nothing is calculated, and
 * the tables of the last calculation stay, the shown one still shown.
 */
public class MissingResponseTest {

	@Test
	public void calculateWithoutResponseLeavesTheTables() throws Exception {
		EstimationBook book = EstimationBook.get();
		book.methodPage.setSelected("HT", book.regression);
		click(book);
		List<Object> before = tables(book);
		for (int wait = 0; wait < 600 && before.size() < 2; wait++) {
			Thread.sleep(100);
			before = tables(book);
		}
		assertTrue(before.size() >= 2, "No tables");

		CurrentData.sample().response().setEmpty();
		click(book);
		// A calculation would empty the shown table at once and then list new tables.
		for (int wait = 0; wait < 50 && tables(book).equals(before); wait++)
			Thread.sleep(100);
		assertEquals(before, tables(book));
	}

	private static void click(final EstimationBook book) {
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				book.methodPage.gui().get(ButtonIF.class, "calculate").doClick();
			}
		});
	}

	/**
	 * @return the tables offered in the box of the current table, then what is shown under it
	 */
	private static List<Object> tables(final EstimationBook book) {
		final List<Object> tables = new ArrayList<>();
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				ComboBoxIF box = book.methodPage.tables().output().get(ComboBoxIF.class);
				for (int i = 0; i < box.getModel().getSize(); i++)
					tables.add(box.getModel().getElementAt(i));
				tables.addAll(book.methodPage.tables().output().get(PanelIF.class).getGuiComponents());
			}
		});
		return tables;
	}
}

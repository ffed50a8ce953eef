package talratia.regression;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;
import talratia.data.DatasetIF;
import talratia.data.imported.DataImporter;
import talratia.data.imported.TextImport;
import talratia.data.role.CurrentData;
import talratia.data.role.Response;
import talratia.exception.DialogHandler;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import util.gui.ComboBoxIF;

/**
 * The program started with its Swing interface at its starting window size: once a population,
 * a sample, the weight and y as the response are chosen, the Fixed Effects Model page shows the
 * rows of its variable table, where the user ticks the auxiliaries.
 */
public class RegressionTableHeightTest {

	@Test
	public void variableTableShowsItsRows() throws Exception {
		TestHome.create();
		MainWithGui.main(new String[]{});
		DialogHandler.turnOff();
		CurrentData.population().setActor(load("population.txt"));
		CurrentData.sample().setActor(load("sample.txt"));
		// The weight is set by name after the sample it belongs to.
		CurrentData.sample().weight().setActor("w");
		final RegressionPage page = Main.book().page(RegressionPage.class);
		Main.book().setSelected(RegressionPage.class);
		// The Y Variable box offers the sample's variables a moment after the sample is chosen.
		final AtomicBoolean chosen = new AtomicBoolean();
		// Poll every 100 ms for at most 30 s; the box is read and set on the Swing thread.
		for (int wait = 0; wait < 300 && !chosen.get(); wait++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ComboBoxIF box = ((Response) CurrentData.sample().response()).gui().get(ComboBoxIF.class);
					for (int k = 0; k < box.getModel().getSize(); k++)
						if ("y".equals(String.valueOf(box.getModel().getElementAt(k)))) {
							box.setSelectedItem(box.getModel().getElementAt(k));
							chosen.set(true);
						}
				}
			});
		}
		// The table shows once the model of y is fitted; then the page is laid out anew.
		final AtomicReference<int[]> shown = new AtomicReference<int[]>();
		for (int wait = 0; wait < 300 && shown.get() == null; wait++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Container container = (Container) page.gui().container();
					JTable table = table(container);
					// Measure only once the table shows rows and the page has been validated after
					// the new layout, so heights are final.
					if (table != null && table.isShowing() && table.getRowCount() > 0 && container.isValid())
						shown.set(new int[]{table.getParent().getHeight(), table.getRowCount() * table.getRowHeight()});
				}
			});
		}
		assertNotNull(shown.get(), "the table of y did not show");
		// The visible height must hold every row, without scrolling.
		assertTrue(shown.get()[0] >= shown.get()[1],
				"visible height " + shown.get()[0] + " of the table, its rows need " + shown.get()[1]);
	}

	/**
	 * Depth-first search that returns the first JTable found, or null if there is none.
	 */
	private static JTable table(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTable)
				return (JTable) component;
			if (component instanceof Container) {
				JTable found = table((Container) component);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static DatasetIF load(String name) throws Exception {
		return new DataImporter(new TextImport()).importFile(new File(RegressionTableHeightTest.class.getResource(name).toURI())).get();
	}
}

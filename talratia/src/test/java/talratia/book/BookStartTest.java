/*
 * Starts the program without its Swing interface and checks that the book's tabs carry the eight
 * pages' names in a fixed order. The expected names come from the pages themselves. The tab titles
 * are then polled on the background thread until all have appeared or the wait runs out.
 */
package talratia.book;

import static org.junit.jupiter.api.Assertions.assertEquals;

import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.data.DataPage;
import talratia.estimation.MethodPage;
import talratia.mixed.MixedPage;
import talratia.regression.RegressionPage;
import talratia.regression.modelgroups.ModelGroupPage;
import talratia.session.SessionPage;
import talratia.transformations.TransformationPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.TabbedPaneIF;

/**
 * The book started as MainWithoutGui starts it holds every page as a tab, in order.
 */
public class BookStartTest {

	@Test
	public void everyPageIsATabInOrder() throws Exception {
		TestHome.create();
		MainWithoutGui.main(new String[]{});
		final BookIF book = Main.book();
		List<Class<? extends Page>> order = Arrays.asList(FrontPage.class, SessionPage.class,
				DataPage.class, TransformationPage.class, RegressionPage.class,
				ModelGroupPage.class, MixedPage.class, MethodPage.class);
		List<String> expected = new ArrayList<String>();
		for (Class<? extends Page> page : order)
			expected.add(book.page(page).name());
		final List<String> titles = new ArrayList<String>();
		// Tabs may still be arriving after main returns, so the titles are reread every 100 ms for
		// at most 300 rounds (30 seconds). The loop stops as soon as as many titles as pages are
		// seen.
		for (int wait = 0; wait < 300 && titles.size() < order.size(); wait++) {
			Thread.sleep(100);
			Background.invokeAndWait(new Runnable() {
				public void run() {
					TabbedPaneIF tabs = book.container();
					titles.clear();
					// A null container counts as no tabs yet, so that round gives an empty list.
					for (int i = 0; tabs != null && i < tabs.getTabCount(); i++)
						titles.add(tabs.getTitleAt(i));
				}
			});
		}
		assertEquals(expected, titles);
	}
}

package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.classification.SingleClassification;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.data.role.CurrentData;
import talratia.exception.DialogHandler;
import talratia.exception.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import matrix.Vec;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ButtonIF;

/**
 * "Calculate" on the estimation page before a response is chosen.
 */
public class MissingResponseTest {

	@Test
	public void calculateWithoutResponseAsksForIt() throws Exception {
		TestHome.create();
		MainWithoutGui.main(new String[]{});
		DialogHandler.turnOff();
		final List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());
		ErrorLogger.get().addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		DatasetIF population = new VecDataset(Vec.create("area", EstimationBook.POP_AREA));
		DatasetIF sample = new VecDataset(Vec.create("area", EstimationBook.AREA),
				Vec.create("y", EstimationBook.Y));
		Main.book().page(DataPage.class).datalist().add(population);
		Main.book().page(DataPage.class).datalist().add(sample);
		CurrentData.population().setActor(population);
		CurrentData.sample().setActor(sample);
		Thread.sleep(1000);
		final MethodPage page = Main.book().page(MethodPage.class);
		page.domainVariable().setActor(
				SingleClassification.create(population, population.variable("area")));

		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				page.gui().get(ButtonIF.class, "calculate").doClick();
			}
		});
		for (int wait = 0; wait < 100 && records.isEmpty(); wait++)
			Thread.sleep(100);
		Thread.sleep(500);
		assertEquals(1, records.size());
		assertEquals(Level.WARNING, records.get(0).getLevel());
		assertTrue(records.get(0).getMessage().contains("response"));
		assertTrue(page.calculating().isClosed());
	}
}

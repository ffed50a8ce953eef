/*
 * Reads five-record ranges of a one-variable VecDataset from eight threads at once and checks that
 * each range gives exactly its own records, in order. A second test checks that a pass left
 * unfinished does not shorten a later pass over the same range.
 */
package talratia.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import matrix.Vec;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import util.gui.ComponentFactoryProxy;

/**
 * The logistic fit reads its ranges of one population data set in parallel tasks: each task gets
 * the records of its own range.
 */
public class VecDatasetTest {

	@Test
	public void rangesReadAtOnceGiveTheirRecords() throws Exception {
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		// 8 · 200 · 5 = 8000 values in all.
		final int threads = 8, ranges = 200, length = 5;
		double[] x = new double[threads * ranges * length];
		for (int k = 0; k < x.length; k++)
			x[k] = k + 1;
		VecDataset data = new VecDataset(Vec.create("x", x));
		List<String> names = Arrays.asList("x");
		// The barrier holds every task until all eight are ready, so their reads overlap.
		CyclicBarrier start = new CyclicBarrier(threads);
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		List<Future<Boolean>> tasks = new ArrayList<>();
		for (int t = 0; t < threads; t++) {
			final int first = t;
			tasks.add(pool.submit(() -> {
				start.await();
				// Thread t starts at 5t and steps by 40, so thread 2 reads [10, 15), [50, 55) and
				// so on; together the threads cover each index once.
				for (int begin = first * length; begin < x.length; begin += threads * length) {
					Iterable<PackedXVector> records = data.records_packed(names, begin, begin + length);
					assertNotNull(records, "records from " + begin);
					int k = begin;
					for (PackedXVector record : records)
						assertEquals(x[k++], record.prod(new double[]{1}), "record " + (k - 1));
					// This holds only if exactly five records came.
					assertEquals(begin + length, k, "end of the records from " + begin);
				}
				return true;
			}));
		}
		for (Future<Boolean> task : tasks)
			task.get(60, TimeUnit.SECONDS);
		pool.shutdown();
	}

	@Test
	public void rangeReadAgainAfterAnUnfinishedPassGivesAllRecords() {
		VecDataset data = new VecDataset(Vec.create("x", new double[]{1, 2, 3}));
		List<String> names = Arrays.asList("x");
		// Only the first record is taken, and the iterator is dropped.
		data.records_packed(names, 0, 3).iterator().next();
		int k = 0;
		for (PackedXVector record : data.records_packed(names, 0, 3))
			assertEquals(++k, record.prod(new double[]{1}));
		assertEquals(3, k);
	}
}

/*
 * Builds a Counter of ten million and times a single call to its sum, reading the clock before and
 * after.
 */
package util.speed;

import matrix.Counter;

public class CounterTest {

    public static void main(String[] s) {
	new CounterTest().run();
    }

    public void run() {
	int n = 10 * 1000 * 1000;
	Counter cnt = new Counter(n);
	double begin = System.currentTimeMillis();
	cnt.sum().doubleValue();
	double end = System.currentTimeMillis();
    }
}

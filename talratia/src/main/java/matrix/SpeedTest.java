/*
 * Times three loops of 1000 iterations each: LU decomposition of a 101x101 matrix, summing that
 * matrix, and summing a million-element vector, each loop bracketed by System.currentTimeMillis
 * readings.
 */
package matrix;

/**
 * Times LU decomposition, matrix sum and vector sum.
 * 
 */
public class SpeedTest {

	public static void main(String[] s) {
		// Column c of every row holds c + 1, so each row reads 1 to 101.
		double[][] data = new double[101][101];
		for (int r = 0; r <= 100; r++) {
			for (int c = 0; c <= 100; c++)
				data[r][c] = c + 1d;
		}

		Matrix mat = Matrix.create(data);
		int T = 1000;
		double begin = System.currentTimeMillis();
		for (int t = 0; t < T; t++) {
			new LUDecomposition(mat);
		}
		double end = System.currentTimeMillis();

		begin = System.currentTimeMillis();
		for (int t = 0; t < T; t++) {
			mat.sum();
		}
		end = System.currentTimeMillis();

		int N = 1000000;
		double[] arr = new double[N];
		for(int k = 0; k < N; k++)
			arr[k] = k;
		Vec vec = Vec.create(arr);
		begin = System.currentTimeMillis();
		for (int t = 0; t < T; t++) {
			vec.sum().doubleValue();
		}
		end = System.currentTimeMillis();
	}
}

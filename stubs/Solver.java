// Stand-in for the solver under test, which comes from outside the project and can't be had here.
// It speaks the tester's protocol on standard input and output, and ranks the testing samples by
// the first value after the sample id in each expressions row: rank 1 to the lowest, ties in row
// order. Run from source by the java launcher: java Solver.java
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;

public class Solver {
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		// Training block: the count, header included, then that many lines of each of the four files.
		int count = Integer.parseInt(in.readLine());
		for (int i = 0; i < 4 * count; i++) {
			in.readLine();
		}
		System.out.println(0);
		System.out.flush();

		// Testing block: the count, header included, then expressions, copy numbers and mutations.
		count = Integer.parseInt(in.readLine());
		int samples = count - 1;
		in.readLine();
		double[] value = new double[samples];
		for (int i = 0; i < samples; i++) {
			value[i] = Double.parseDouble(in.readLine().split(",")[1]);
		}
		for (int i = 0; i < 2 * count; i++) {
			in.readLine();
		}

		// The sort is stable, so equal values keep their row order.
		Integer[] order = new Integer[samples];
		for (int i = 0; i < samples; i++) {
			order[i] = i;
		}
		Arrays.sort(order, Comparator.comparingDouble(i -> value[i]));
		int[] rank = new int[samples];
		for (int k = 0; k < samples; k++) {
			rank[order[k]] = k + 1;
		}

		System.err.println("Solver: ranked " + samples + " samples");
		System.out.println(samples);
		for (int r : rank) {
			System.out.println(r);
		}
		System.out.flush();
	}
}

/*
 * Splits a labelled data set into training and testing parts and scores an external program's
 * ranking of the testing rows. generate loads four CSV files whose rows line up by index, shuffles
 * the row order with a seeded generator, and sends about 65% of rows to the training lists and the
 * rest to the testing lists, with each file's header at the front of both. runTest then writes the
 * training lists and then the testing lists, without ground truth, to the child process's standard
 * input. It reads back one rank per testing row and checks that the ranks form a permutation. It
 * scores the ranks against the held-back times and returns a value between -1 and 1, or -1 or 0 on
 * failure.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

public class mmrfVis {
	public static final double PERCENT_TRAINING = 0.65d;
	/**
	 * Returns every line of the file in order, header included; an empty file gives an empty list,
	 * which makes generate fail when it removes the header.
	 */
	ArrayList<String> loadfile(String filename) throws IOException {
		String line;
		ArrayList<String> contents = new ArrayList<String>();

		BufferedReader in = new BufferedReader(new FileReader(filename));
		line = in.readLine();
		while (line != null) {
			contents.add(line);
			line = in.readLine();
		}
		in.close();

		return contents;
	}

	/**
	 * Filled only by generate, which appends; index 0 of each list is the header and data rows
	 * follow in the same shuffled order across all four lists of a group.
	 */
	public ArrayList<String> training_expr_avg = new ArrayList<String>();
	public ArrayList<String> training_copy_number = new ArrayList<String>();
	public ArrayList<String> training_mutation = new ArrayList<String>();
	public ArrayList<String> training_prog_obs_time = new ArrayList<String>();
	public ArrayList<String> testing_expr_avg = new ArrayList<String>();
	public ArrayList<String> testing_copy_number = new ArrayList<String>();
	public ArrayList<String> testing_mutation = new ArrayList<String>();
	public ArrayList<String> testing_prog_obs_time = new ArrayList<String>();

	// BEGIN CUT HERE
	boolean generate(String seed_str) {
		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// The seed fixes the shuffle, so the same seed string gives the same split; a
			// non-numeric seed throws and generate returns false.
			random.setSeed(Long.parseLong(seed_str));

			ArrayList<String> tmp_expr_avg = loadfile("expressions_training.csv");
			ArrayList<String> tmp_copy_number = loadfile("copynumber_training.csv");
			ArrayList<String> tmp_mutation = loadfile("mutations_training.csv");
			ArrayList<String> tmp_obs_time = loadfile("groundtruth_training.csv");

			// skip headers
			String tmp_expr_avg_head = tmp_expr_avg.remove(0);
			String tmp_copy_number_head = tmp_copy_number.remove(0);
			String tmp_mutation_head = tmp_mutation.remove(0);
			String tmp_obs_time_head = tmp_obs_time.remove(0);

			// The row count comes from the expressions file alone; if another file has fewer data
			// rows, get throws below and the whole split fails.
			int count = tmp_expr_avg.size();

			// add headers
			training_expr_avg     .add(tmp_expr_avg_head);
			training_copy_number  .add(tmp_copy_number_head);
			training_mutation     .add(tmp_mutation_head);
			training_prog_obs_time.add(tmp_obs_time_head);

			testing_expr_avg      .add(tmp_expr_avg_head);
			testing_copy_number   .add(tmp_copy_number_head);
			testing_mutation      .add(tmp_mutation_head);
			testing_prog_obs_time .add(tmp_obs_time_head);

			// Rounds to the nearest row: 10 rows give 6.5 + 0.5 = 7 training rows and 3 testing
			// rows.
			int size_training = (int) ( count * PERCENT_TRAINING + 0.5 );

			//generate random indices
			ArrayList<Integer> indices = new ArrayList<Integer>();
			for( int i = 0; i < count; i++ ){
				indices.add(i);
			}

			// Shuffling one index list and using it for all four files keeps each row's
			// expression, copy number, mutation and time entries together.
			java.util.Collections.shuffle( indices, random );

			// The first size_training shuffled positions go to training and the remaining
			// positions go to testing, so each data row is used exactly once.
			for( int i = 0; i < count; i++ ){

				if(i < size_training){
					training_expr_avg     .add(tmp_expr_avg     .get(indices.get(i)));
					training_copy_number  .add(tmp_copy_number  .get(indices.get(i)));
					training_mutation     .add(tmp_mutation     .get(indices.get(i)));
					training_prog_obs_time.add(tmp_obs_time     .get(indices.get(i)));
				}else{
					testing_expr_avg      .add(tmp_expr_avg     .get(indices.get(i)));
					testing_copy_number   .add(tmp_copy_number  .get(indices.get(i)));
					testing_mutation      .add(tmp_mutation     .get(indices.get(i)));
					testing_prog_obs_time .add(tmp_obs_time     .get(indices.get(i)));
				}

			}
			return true;

		} catch (Exception e) {
			addFatalError("An exception occurred while generating test case.");
			e.printStackTrace();
			return false;
		}
	}
	// END CUT HERE

	// BEGIN CUT HERE
	public double runTest(String seed) {
		try {
			double ret_val = 0; //return value
			// A split that failed to build is not sent to the program, and scores 0.
			if (!generate(seed)) return 0;

			/* Here is how to call your method. */
			if (proc != null) {
				try {

					// Training must be sent before testing, because the child reads both blocks
					// from one input stream in that order.
					trainingData(   training_expr_avg.toArray(new String[0])
							      , training_copy_number.toArray(new String[0])
							      , training_mutation.toArray(new String[0])
							      , training_prog_obs_time.toArray(new String[0]) );

					int[] rank_order = testingData( testing_expr_avg.toArray(new String[0])
							                      , testing_copy_number.toArray(new String[0])
							                      , testing_mutation.toArray(new String[0]) );

					// The testing lists hold header rows, so n data rows means the program must
					// return n ranks, numbered 1 to n.
					int    size_testing         = testing_expr_avg.size() - 1; //-1 because of header

					double[] testing_time_prog = new double[size_testing];
					double[] testing_time_obs  = new double[size_testing];

					for(int i=0;i<size_testing;i++){

						// A limit of -1 keeps trailing empty fields, so a line such as "4.2,"
						// gives a second field that is empty rather than absent, and an empty
						// field is stored as -1.
						String[] split = testing_prog_obs_time.get(i+1).split(",", -1);

						if(split[0].isEmpty())
							testing_time_prog[i]   = -1.0;
						else
							testing_time_prog[i]   = Double.parseDouble(split[0]);

						if(split[1].isEmpty())
							testing_time_obs[i]    = -1.0;
						else
							testing_time_obs[i]    = Double.parseDouble(split[1]);

					}

					if (rank_order.length != size_testing) {
						addFatalError("Wrong number of elements returned by testingData() method.");
						return -1;
					}

					// Check that rank order is valid.
					boolean[] check_rank_order = new boolean[size_testing];
					// The marker array accepts each rank in 1..n only once; with exactly n entries
					// this proves the ranks are a permutation.
					for (int i = 0; i < size_testing; i++) {
						if (rank_order[i] <= 0 || rank_order[i] > size_testing) {
							addFatalError("Rank order outside of the acceptable bounds.");
							return -1;
						} else if (check_rank_order[rank_order[i] - 1]) {
							addFatalError("Rank order duplicates found.");
							return -1;
						} else
							check_rank_order[rank_order[i] - 1] = true;
					}

					// Weighted agreement between the returned ranks and the observed times, normalized by the total weight.
					double weightedOrdering = 0;
					double norm = 0;
					for (int i=0; i<size_testing; i++) {
						for (int j=0; j<size_testing; j++) {
							// The sign is positive when i has the higher rank, so a pair adds
							// weight when the higher rank goes with the longer time.
							int sign           = Integer.signum(rank_order[i] - rank_order[j]);

							double weightTime1 = 0.0;
							double weightTime2 = 0.0;

							// When either progression time is missing, the pair counts only if i's
							// observation time exceeds j's progression time, or i's progression time
							// is below j's observation time. Otherwise the pair adds no weight.
							if ( testing_time_prog[i] < 0.0 || testing_time_prog[j] < 0.0){
								// Example: i observed to 5 and j progressed at 3 gives (5-3)/(5+3)
								// = 0.25, which is added when rank i is above rank j and
								// subtracted otherwise.
								if( testing_time_prog[j] >= 0.0 && testing_time_obs[i] >= 0.0){
									if(testing_time_obs[i] > testing_time_prog[j] ){
										weightTime1      = (testing_time_obs[i] - testing_time_prog[j])/(testing_time_obs[i] + testing_time_prog[j]);
										weightedOrdering += sign * weightTime1;
										norm             += Math.abs(weightTime1);
									}
								}else if( testing_time_prog[i] >= 0.0 && testing_time_obs[j] >= 0.0){
									if(testing_time_prog[i] < testing_time_obs[j] ){
										weightTime2      = (testing_time_prog[i] - testing_time_obs[j])/(testing_time_prog[i] + testing_time_obs[j]);
										weightedOrdering += sign * weightTime2;
										norm             += Math.abs(weightTime2);
									}
								}
							}else{
								// This is the relative gap. Times 3 and 1 give (3-1)/(3+1) = 0.5.
								weightTime1      = (testing_time_prog[i] - testing_time_prog[j])/(testing_time_prog[i] + testing_time_prog[j]);
								weightedOrdering += sign * weightTime1;
								norm             += Math.abs(weightTime1);
							}

						}
					}

					// Each unordered pair is visited as (i,j) and (j,i) with the same signed term,
					// so dividing by the total weight gives a score from -1, fully reversed, to 1,
					// fully agreeing.
					if (norm > 0) {
						weightedOrdering /= norm;
					}

					ret_val = weightedOrdering;

				} catch (Exception e) {
					addFatalError("Failed to get result.");
					ret_val = -1;
				}
			}
			return ret_val;
		} catch (Exception e) {
			addFatalError("An exception occurred while trying to process your program's results.");
			e.printStackTrace();
			return 0;
		}
	}
	// END CUT HERE

	int trainingData(
					  String[] training_expr_avg
					, String[] training_copy_number
					, String[] training_mutation
					, String[] training_prog_obs_time )
	throws IOException {
		// Writes input to your program using standard input
		// and returns your program's return value.
		StringBuffer data = new StringBuffer();

		// The count sent first includes the header line, so the reader gets that many lines per
		// block, header first, in four blocks.
		int size_training = training_expr_avg.length;
		data.append(size_training).append('\n');

		for (int i=0; i<size_training; i++) {
			data.append(training_expr_avg[i]).append('\n');
		}

		for (int i=0; i<size_training; i++) {
			data.append(training_copy_number[i]).append('\n');
		}

		for (int i=0; i<size_training; i++) {
			data.append(training_mutation[i]).append('\n');
		}

		for (int i=0; i<size_training; i++) {
			data.append(training_prog_obs_time[i]).append('\n');
		}

		os.write(data.toString().getBytes());
		os.flush();

		// The child must answer with one integer line after training, or parsing throws and
		// runTest scores -1.
		return Integer.parseInt(br.readLine());
	}

	int[] testingData(
					  String[] testing_expr_avg
					, String[] testing_copy_number
					, String[] testing_mutation )
	throws IOException {
		// Writes input to your program using standard input
		// and returns your program's return value.
		StringBuffer data = new StringBuffer();

		// Same layout as training, minus the ground-truth block, which stays with the scorer.
		int size_testing = testing_expr_avg.length;
		data.append(size_testing).append('\n');

		for (int i=0; i<size_testing; i++) {
			data.append(testing_expr_avg[i]).append('\n');
		}

		for (int i=0; i<size_testing; i++) {
			data.append(testing_copy_number[i]).append('\n');
		}

		for (int i=0; i<size_testing; i++) {
			data.append(testing_mutation[i]).append('\n');
		}

		os.write(data.toString().getBytes());
		os.flush();

		// The first line of the reply gives how many ranks follow, one per line; runTest rejects a
		// count other than the number of data rows.
		int[] rank_order = new int[Integer.parseInt(br.readLine())];
		for (int i=0; i<rank_order.length; i++) {
			rank_order[i] = Integer.parseInt(br.readLine());
		}

		return rank_order;
	}

	// BEGIN CUT HERE
	public mmrfVis(String seed) {
		// Without -exec no process starts, proc stays null, and runTest returns 0 after building
		// the split.
		if (exec != null) {
			try {
				proc = Runtime.getRuntime().exec(exec);
				os = proc.getOutputStream();
				is = proc.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				new ErrorReader(proc.getErrorStream()).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Score = " + runTest(seed));
		if (proc != null) {
			try {
				proc.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Set by main from the command line before the constructor runs, since the constructor reads
	 * it to launch the process.
	 */
	static String exec = null;
	static Process proc;
	InputStream is;
	OutputStream os;
	BufferedReader br;

	// END CUT HERE

	public static void main(String[] args) {

		// BEGIN CUT HERE
		String seed = "1";
		// Reads flag-value pairs; -seed defaults to "1" when absent.
		for (int i = 0 ; i < args.length ; i++)
		{	if (args[i].equals("-seed"))
			seed = args[++i];
		if (args[i].equals("-exec"))
			exec = args[++i];
		}
		new mmrfVis(seed);
		// END CUT HERE

	}

	/**
	 * Errors are only printed to standard output; the caller chooses the score to return.
	 */
	void addFatalError(String message) {
		System.out.println(message);
	}
}

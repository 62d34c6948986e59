/*
 * JUnit tests that launch the compiled mmrfVis class in a separate JVM and check what it prints.
 * Each test passes command-line flags to run, which captures both output streams through temporary
 * files and returns them as two strings. Tests give -exec either Solver.java, run by the java
 * launcher, or answer.sh with a fixed reply, so score and rejection messages can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Starts the tester as a user does, in stubs/, which holds the four training files.
public class mmrfVisTest {
	/**
	 * The trailing space lets the reply be appended as script arguments; the relative path
	 * resolves from stubs.
	 */
	static final String ANSWER = "bash ../src/test/resources/answer.sh ";

	// Returns what the tester printed on standard output and standard error.
	static String[] run(String... args) throws Exception {
		// The classes path is made absolute because the child's working directory is stubs.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath(), "mmrfVis"));
		command.addAll(List.of(args));
		File out = File.createTempFile("out", ".txt");
		File err = File.createTempFile("err", ".txt");
		Process p = new ProcessBuilder(command).directory(new File("stubs")).redirectOutput(out).redirectError(err).start();
		// On timeout waitFor returns false and the child is left running.
		assertTrue("the tester did not end", p.waitFor(60, TimeUnit.SECONDS));
		return new String[] { Files.readString(out.toPath()), Files.readString(err.toPath()) };
	}

	@Test
	public void scoresSolver() throws Exception {
		assertEquals("Score = 1.0\n", run("-seed", "2", "-exec", "java Solver.java")[0]);
	}

	@Test
	public void showsSolverErrorOutput() throws Exception {
		assertEquals("Solver: ranked 7 samples\n", run("-seed", "1", "-exec", "java Solver.java")[1]);
	}

	@Test
	public void withoutExecOnlyBuildsSplit() throws Exception {
		assertEquals("Score = 0.0\n", run("-seed", "1")[0]);
	}

	@Test
	public void rejectsInvalidRanks() throws Exception {
		// Seed 1 yields 7 samples, so the replies give 6 ranks, rank 8, a repeated 6, and a
		// non-number.
		String[][] cases = {
			{ "6 1 2 3 4 5 6", "Wrong number of elements returned by testingData() method." },
			{ "7 1 2 3 4 5 6 8", "Rank order outside of the acceptable bounds." },
			{ "7 1 2 3 4 5 6 6", "Rank order duplicates found." },
			{ "seven", "Failed to get result." },
		};
		for (String[] c : cases) {
			assertEquals(c[1] + "\nScore = -1.0\n", run("-seed", "1", "-exec", ANSWER + c[0])[0]);
		}
	}

	@Test
	public void rejectsSeedThatIsNotANumber() throws Exception {
		assertEquals("An exception occurred while generating test case.\nScore = 0.0\n", run("-seed", "x", "-exec", ANSWER + "0")[0]);
	}
}

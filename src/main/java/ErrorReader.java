import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Copies the solver's standard error, line by line, to this program's standard error.
public class ErrorReader extends Thread {
	InputStream error;

	public ErrorReader(InputStream is) {
		error = is;
	}

	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(error));
			String line = in.readLine();
			while (line != null) {
				System.err.println(line);
				line = in.readLine();
			}
			// Reached only at end of stream; after an IOException the reader is left open.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

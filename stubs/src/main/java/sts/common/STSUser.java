// Stand-in for the EMV kernel (not shipped with the project): console prompts for the test programs;
// the end of the input ends the program.
package sts.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class STSUser {
	public String readString(String prompt) {
		System.out.print(prompt);
		System.out.flush();
		try {
			String line = readLine();
			if (line == null) {
				// end of input ends the console program
				System.out.println();
				System.exit(0);
			}
			return line;
		} catch (IOException e) {
			return "";
		}
	}

	/** One line of System.in, read without reading ahead (other readers share the stream). */
	private static String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = System.in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return (c < 0 && line.size() == 0) ? null : line.toString();
	}

	public void writeln(String text) {
		System.out.println(text);
	}
}

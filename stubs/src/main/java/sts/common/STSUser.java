// Stand-in for the EMV kernel (not shipped with the project): console prompts for the test programs;
// the end of the input ends the program.
package sts.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class STSUser {
	private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));

	public String readString(String prompt) {
		System.out.print(prompt);
		System.out.flush();
		try {
			String line = IN.readLine();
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

	public void writeln(String text) {
		System.out.println(text);
	}
}

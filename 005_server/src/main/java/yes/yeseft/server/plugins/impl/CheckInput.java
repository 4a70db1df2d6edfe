package yes.yeseft.server.plugins.impl;

import java.util.StringTokenizer;

/**
 * The <code>CheckInput</code> extracts the txn type from the request and sets a boolean flag for that.
 * <pre><h4>Request parameters required</h4>
 * 99=X
 * 2=Y
 * </pre>
 */

public class CheckInput {
	private static final String RECORD_SEPARATOR = "\n";

	/**
	 * Static, so the carried-over partial line is shared by all callers and kept between calls.
	 */
	private static String residual = "";
	private static final int IN_TXN_TYPE = 2;
	private static final int IN_END = 99;
	
	/**
	 * returns true if a non-empty txn type followed by a non-empty end field was found
	 * 
	 * @param request
	 * @return
	 */
	
	public static boolean checkInput(String request) {
	
		// Null or empty input returns false and leaves the carried-over data as it is.
		if (request == null || request.equals("")) {
			return false;
		}
		boolean requestFlag = false;
		boolean transTypeFlag = false;
		
		StringTokenizer inputTokenizer;
		StringTokenizer fieldTokenizer;
		int id;
		String value;
		String line; // Request is obtained in a sequence of message exchanges. It is possible that partial data is obtained. The residual is used to handle that case

		// Append any data remaining from the last write
		inputTokenizer = new StringTokenizer(residual + request, RECORD_SEPARATOR);
		residual = "";
		// Message block must end with a LF otherwise it is a partial block
		String lastChar = (request.endsWith(RECORD_SEPARATOR)) ? RECORD_SEPARATOR : "";

		while (inputTokenizer.hasMoreElements()) {
			line = inputTokenizer.nextToken();
			// Each complete line is kept with a trailing "\n"; the last line gets one only when this request ended in one.
			// Otherwise it stays unterminated and is joined to the next call's data.
			String piece = line + (inputTokenizer.hasMoreTokens() ? RECORD_SEPARATOR : lastChar);
			residual = residual + piece; // Save it for completing, if not a full block

			fieldTokenizer = new StringTokenizer(line, "=");
			
			try {

				// Convert the ID to int
				try {
					id = Integer.parseInt(fieldTokenizer.nextToken());
				} catch (NumberFormatException ne) {
					// A line whose id is not an integer is dropped rather than carried over.
					residual = residual.substring(0, residual.length() - piece.length());
					continue;
				}

				// Get the value of the field
				if (line.indexOf("=") + 1 == 0) {
					continue;
				}
				
				// Only the txn type and end fields are of interest
				if (id != IN_TXN_TYPE && id != IN_END) {
					continue;
				}

				// The value must be non-space to be valid. So if no value or white space, continue
				value = line.substring(line.indexOf("=") + 1);
				// Process by field
				switch (id) {
					case IN_TXN_TYPE:
						if (value == null || value.trim().equals("")) {
							continue;
						}
						transTypeFlag = true;
						continue;
						
						case IN_END:
							if (value == null || value.trim().equals("")) {
									continue;
								}
								// A non-blank end field clears the carry-over. The result is true
								// only if a non-blank type field came earlier: "2=S\n99=X\n" gives
								// true, "99=X\n2=S\n" gives false.
								residual = "";
								
								if(transTypeFlag){
									requestFlag = true;
								}
								
								continue;
						
					}
				} catch (Exception nfe) {
					continue;
				}
			}

		return requestFlag;
		}
	}

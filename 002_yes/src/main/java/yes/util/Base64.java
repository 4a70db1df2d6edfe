package yes.util;

/**
 * Base64 decoding, and the streams that decode on reading and encode on writing, over
 * java.util.Base64.
 */
public class Base64 {

	/** Decodes Base64 text (line breaks allowed). */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/** Reads Base64 text from in as bytes; options is 0 (decode). */
	public static class InputStream extends java.io.FilterInputStream {
		public InputStream(java.io.InputStream in, int options) {
			super(java.util.Base64.getMimeDecoder().wrap(in));
		}
	}

	/** Writes bytes as Base64 text to out; options is 1 (encode). */
	public static class OutputStream extends java.io.FilterOutputStream {
		public OutputStream(java.io.OutputStream out, int options) {
			super(java.util.Base64.getMimeEncoder().wrap(out));
		}

		public void write(byte[] b, int off, int len) throws java.io.IOException {
			out.write(b, off, len);
		}
	}
}

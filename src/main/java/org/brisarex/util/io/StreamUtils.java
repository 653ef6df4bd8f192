package org.brisarex.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Copies from an inputstream or reader to a writer through a buffer, and
 * writes strings to outputstreams
 * 
 */

public class StreamUtils {

	/** the system file separator character */
	public static final char FILE_SEPARATOR;
	/** the system line separator */
	public static final String LINE_SEPARATOR;

	static {
		// The line separator is found by printing an empty line, so it matches what
		// PrintWriter.println writes; 4 is only the initial buffer capacity.
		FILE_SEPARATOR = File.separatorChar;
		StringWriter buf = new StringWriter(4);
		PrintWriter out = new PrintWriter(buf);
		out.println();
		LINE_SEPARATOR = buf.toString();
	}

	/**
	 * Returns -1 when more than Integer.MAX_VALUE chars were copied, though everything is still
	 * copied; neither stream is closed.
	 */
	public static int copy(Reader input, Writer output) throws IOException {
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	/**
	 * Copy chars from an <code>InputStream</code> to a
	 * <code>Writer</code> using the default character encoding of the
	 * platform.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * 
	 * @param input
	 *            the <code>InputStream</code> to read from
	 * @param output
	 *            the <code>Writer</code> to write to
	 * @throws IOException
	 *             In case of an I/O problem
	 */
	public static void copy(InputStream input, Writer output)
			throws IOException {
		// Decodes with the platform default charset.
		copy(new InputStreamReader(input), output);
	}

	/**
	 * Copy chars from an <code>InputStream</code> to a
	 * <code>Writer</code> using the character encoding specified (or
	 * default encoding if null).
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * <p>
	 * 
	 * @param input
	 *            the <code>InputStream</code> to read from
	 * @param output
	 *            the <code>Writer</code> to write to
	 * @param encoding
	 *            the encoding to use, null means platform default
	 * @throws IOException
	 *             In case of an I/O problem
	 */
	public static void copy(InputStream input, Writer output,
			String encoding) throws IOException {
		if (encoding == null) {
			copy(input, output);
		} else {
			// An unknown encoding name throws UnsupportedEncodingException before anything is
			// read.
			copy(new InputStreamReader(input, encoding), output);
		}
	}

	/**
	 * Get the contents of an <code>InputStream</code> as a String using the
	 * character encoding specified (or default encoding if null).
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * <p>
	 * 
	 * @param input
	 *            the <code>InputStream</code> to read from
	 * @param encoding
	 *            the encoding to use, null means platform default
	 * @return the requested String
	 * @throws IOException
	 *             In case of an I/O problem
	 */

	public static String readToString(InputStream input, String encoding)
			throws IOException {
		// Reads to end of stream and leaves the input open.
		StringWriter sw = new StringWriter();
		copy(input, sw, encoding);
		return sw.toString();
	}

	/**
	 * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedReader</code>.
	 * 
	 * @param input
	 *            the <code>Reader</code> to read from
	 * @param output
	 *            the <code>Writer</code> to write to
	 * @return the number of characters copied
	 * @throws NullPointerException
	 *             if the input or output is null
	 * @throws IOException
	 *             In case of an I/O problem
	 */
	public static long copyLarge(Reader input, Writer output) throws IOException {
		char[] buffer = new char[4096];
		long count = 0;
		int n = 0;
		// Reader.read blocks until at least one char is available, so the loop ends only at end of
		// stream.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Closes the inputstream without rising exception
	 * 
	 * @param input
	 *            the inputstream to close
	 */
	public static void closeQuietly(InputStream input) {
		// Close failures are swallowed; use only where a failed close can be ignored.
		try {

			if (input != null) {
				input.close();
			}
		} catch (IOException ioe) {

		}
	}

	/**
	 * Closes the outpustream without rising exception
	 * 
	 * @param output
	 *            the outputstream to close
	 */
	public static void closeQuietly(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ioe) {

		}
	}

	/**
	 * Writes string to a output stream
	 * 
	 * @param data
	 *            the String to write, null ignored
	 * @param output
	 *            the <code>OutputStream</code> to write to
	 * @throws IOException
	 *             In case of an I/O problem
	 */
	public static void write(String data, OutputStream output)
			throws IOException {
		if (data != null) {
			// Encodes with the platform default charset.
			output.write(data.getBytes());
		}
	}

	/**
	 * Writes string to a output stream using the encoding provided
	 * 
	 * @param data
	 *            the String to write, null ignored
	 * @param output
	 *            the <code>OutputStream</code> to write to
	 * @param encoding
	 *            the encoding to use, null means platform default
	 * @throws IOException
	 *             In case of an I/O problem
	 */
	public static void write(String data, OutputStream output, String encoding)
			throws IOException {
		if (data != null) {
			if (encoding == null) {
				write(data, output);
			} else {
				// An unknown encoding name throws UnsupportedEncodingException and nothing is
				// written.
				output.write(data.getBytes(encoding));
			}
		}
	}

}

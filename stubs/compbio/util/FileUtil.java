/*
 * Stand-in for the compbio library's FileUtil, which no package registry serves: only the members
 * that NolsPredictor calls.
 */
package compbio.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public final class FileUtil {

	public static boolean exist(String path) {
		return new File(path).exists();
	}

	/** True when the file holds at least one byte. */
	public static boolean hasData(String path) {
		return new File(path).length() > 0;
	}

	/** Closes the stream; a failure is logged, not thrown. */
	public static void closeSilently(Logger log, Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			log.warn("Could not close " + stream, e);
		}
	}
}

/*
 * Stand-in for the compbio library's SysPrefs, which no package registry serves: only the member
 * that NolsPredictor calls.
 */
package compbio.util;

public final class SysPrefs {

	/** The directory named by the java.io.tmpdir property. */
	public static String getSystemTmpDir() {
		return System.getProperty("java.io.tmpdir");
	}
}

/*
 * Stand-in for the compbio library's Util, which no package registry serves: only the member that
 * NolsPredictor calls.
 */
package compbio.util;

public final class Util {

	/** True for null, "" or white space alone. */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}

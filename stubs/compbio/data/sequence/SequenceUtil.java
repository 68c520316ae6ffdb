/*
 * Stand-in for the compbio library's SequenceUtil, which no package registry serves: only the
 * members that NolsPredictor calls.
 */
package compbio.data.sequence;

public final class SequenceUtil {

	/** The 20 unambiguous amino acids, in the order of the network's inputs. */
	public static final String AA = "ARNDCQEGHILKMFPSTWYV";

	/** True when every character of the sequence is one of AA. */
	public static boolean isProteinSequence(String sequence) {
		for (int i = 0; i < sequence.length(); i++) {
			if (AA.indexOf(sequence.charAt(i)) == -1)
				return false;
		}
		return true;
	}

	/** The sequence without the characters that are not in AA. */
	public static String cleanProteinSequence(String sequence) {
		StringBuilder cleaned = new StringBuilder(sequence.length());
		for (int i = 0; i < sequence.length(); i++) {
			if (AA.indexOf(sequence.charAt(i)) != -1)
				cleaned.append(sequence.charAt(i));
		}
		return cleaned.toString();
	}
}

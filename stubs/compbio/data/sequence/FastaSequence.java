/*
 * Stand-in for the compbio library's FastaSequence, which no package registry serves: only the
 * members that NolsPredictor calls.
 */
package compbio.data.sequence;

public class FastaSequence {

	private static final int LINE_WIDTH = 80;

	private final String id;
	private final String sequence;

	public FastaSequence(String id, String sequence) {
		this.id = id;
		this.sequence = sequence;
	}

	public String getId() {
		return id;
	}

	public String getSequence() {
		return sequence;
	}

	/** The sequence alone, in lines of LINE_WIDTH characters, with no newline after the last. */
	public String getFormattedFasta() {
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < sequence.length(); i += LINE_WIDTH) {
			if (i > 0)
				formatted.append('\n');
			formatted.append(sequence, i, Math.min(i + LINE_WIDTH, sequence.length()));
		}
		return formatted.toString();
	}

	@Override
	public String toString() {
		return ">" + id + "\n" + getFormattedFasta();
	}
}

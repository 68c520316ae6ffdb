package NOD.cli;

import compbio.data.sequence.FastaSequence;
import compbio.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Contains NOD prediction results.
 */
class PredictionResult {
	private static final String VALUE_DELIMITER = ", ";
	private static final Logger log = Logger.getLogger(PredictionResult.class);

	/**
	 * The format uses the default locale, so the decimal separator can vary between machines; at
	 * most two decimals and no grouping, e.g. 0.8567 prints as 0.86.
	 */
	static final NumberFormat SCORE_FORMAT = NumberFormat.getNumberInstance();
	String formattedPredictions;

	static {
		SCORE_FORMAT.setGroupingUsed(false);
		SCORE_FORMAT.setMaximumFractionDigits(2);
	}

	/**
	 * Empty defaults keep hasNols false and the formatters usable when parsing finds no NoLS and
	 * returns early.
	 */
	String[] protSegments = new String[] {};
	Range[] ranges = new Range[] {};
	boolean[] nols = new boolean[] {};
	double[] prediction_scores = new double[] {};

	private final FastaSequence fasta;
	private final File predFile;

	/**
	 * Creates a new instance of the class.
	 * @param fasta_seq fasta sequence
	 * @param predFile target prediction file
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	PredictionResult(FastaSequence fasta_seq, File predFile) throws NumberFormatException, IOException {
		assert fasta_seq != null;
		assert predFile != null;
		assert FileUtil.exist(predFile.getAbsolutePath());
		assert FileUtil.hasData(predFile.getAbsolutePath());

		this.fasta = fasta_seq;
		this.predFile = predFile;
		parsePredictions();
	}

	/**
	 * Counts the segments that are marked as NoLSs.
	 * @return Number of NoLSs
	 */
	private int getNolsNumber() {
		int nols_seq_counter = 0;
		for (int i = 0; i < nols.length; i++) {
			if (nols[i]) {
				nols_seq_counter++;
			}
		}

		return nols_seq_counter;
	}

	/**
	 * Formats this prediction result into the requested output format.
	 * @param format result format
	 * @param reportAll generate report (with no nols) for proteins that do not
	 *            have any nols
	 * @return formatted result or null
	 */
	String formatResult(final NolsPredictor.OutputFormat format, final boolean reportAll) {
		assert format != null;

		// Sequences without a NoLS are either reported briefly or skipped with null, so the other
		// formatters never see empty segment lists.
		if (!hasNols()) {
			if (reportAll) {
				return reportNoNols();
			}
			return null;
		}

		switch (format) {

		case COMPLETE:
			return toCompleteString();

		case FULL:
			return toFullString();

		case MEDIUM:
			return toMediumString();

		case SHORT:
			return toShortString();

		case MINIMAL:
			return toMinimalString();

		default:
			throw new IllegalArgumentException("Output format is not known format: " + format);
		}
	}

	/**
	 * Checks for existence of NoLSs in the sequence.
	 * @return true if NoLSs are detected, false otherwise
	 */
	boolean hasNols() {
		if (getNolsNumber() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return sequence name and "No NOLS detected" message.
	 */
	private String reportNoNols() {
		String value = getSequenceName();
		value += "No NOLS detected\n";
		return value;
	}

	/**
	 * Sequence name and the number of NOLS segments.
	 * @return Minimal output string
	 */
	private String toMinimalString() {
		String value = getSequenceName();
		int nolsNum = getNolsNumber();
		value += getNolsSegmentNum(nolsNum);

		return value;
	}

	/**
	 * Short form followed by the NOLS segments.
	 * @return Medium output string
	 */
	private String toMediumString() {
		String value = toShortString();
		value += getNolsSegments();

		return value;
	}

	/**
	 * Short form that lists locations of NOLS and position of NOLS segments
	 * @return short string
	 */
	private String toShortString() {
		String value = toMinimalString();
		value += getNolsSegmentPosition();
		return value;
	}

	/**
	 * Medium form followed by the prediction scores.
	 * @return Full output string
	 */
	private String toFullString() {
		String value = toMediumString();
		value += getScores();
		return value;
	}

	/**
	 * Sequence name, formatted fasta, NOLS segment number, positions,
	 * segments and prediction scores.
	 * @return Complete output string
	 */
	private String toCompleteString() {
		String value = getSequenceName();
		value += fasta.getFormattedFasta() + "\n";

		int nolsNum = getNolsNumber();
		value += getNolsSegmentNum(nolsNum);
		value += getNolsSegmentPosition();
		value += getNolsSegments();

		value += getScores();

		return value;
	}

	@Override
	public String toString() {
		return toFullString();
	}

	/**
	 * Creates and returns a string of the sequence name.
	 * @return Sequence name
	 */
	private String getSequenceName() {
		String value = ">" + fasta.getId() + "\n";
		return value;
	}

	/**
	 * Creates and returns a string of the NOL scores.
	 * @return Nucleolar localization score
	 */
	private String getScores() {
		String value = "";
		// Index 0 of the averages is never filled, so printing starts at 1.
		for (int i = 1; i < prediction_scores.length; i++) {
			value += SCORE_FORMAT.format(prediction_scores[i]) + "\n";
		}

		return value;
	}

	/**
	 * Creates and returns a string of the NOL segment positions.
	 * @return NOL segment position
	 */
	private String getNolsSegmentPosition() {
		String value = "NOLS_segments_positions: ";
		for (int i = 0; i < nols.length; i++) {
			if (nols[i]) {
				value += ranges[i].from + "-" + ranges[i].to + VALUE_DELIMITER;
			}
		}
		// This trims the trailing delimiter. It assumes at least one NoLS is present, which
		// formatResult checks before calling.
		value = value.substring(0, value.length() - VALUE_DELIMITER.length());
		value += "\n";

		return value;
	}

	/**
	 * Creates and returns a string of the nucleolar segment.
	 * @return NOL segment
	 */
	private String getNolsSegments() {
		String value = "NOLS_segments: ";
		for (int i = 0; i < nols.length; i++) {
			if (nols[i]) {
				value += protSegments[i] + VALUE_DELIMITER;
			}
		}
		value = value.substring(0, value.length() - VALUE_DELIMITER.length());
		value += "\n";

		return value;
	}

	/**
	 * Creates and returns a string of the total numbers of nucleolar segments in
	 * the predicted sequence.
	 * @param nolsNum number of found nucleolar segments
	 * @return NOL segments number
	 */
	private String getNolsSegmentNum(int nolsNum) {
		String value = "NOLS_segment_number: ";
		value += nolsNum + "\n";
		return value;
	}

	/**
	 * Number of 13-residue patterns in the sequence.
	 * @param sequence protein sequence
	 * @return number of patterns
	 */
	static int getPatternCount(String sequence) {
		// A sequence shorter than 13 residues has no pattern.
		return Math.max(sequence.length() - BatchmanFormatter.WINDOW + 1, 0);
	}

	/**
	 * Reads the pattern scores from the prediction file and splits the
	 * sequence into NoLS and non-NoLS segments.
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	void parsePredictions() throws NumberFormatException, IOException {

		boolean nameFound = false;
		boolean targetFctFound = false;

		String prot_seq = fasta.getSequence();
		// Create an array to store the scores from the pattern file.
		double[] scores = new double[getPatternCount(prot_seq) + 1];
		Arrays.fill(scores, -1.0);
		scores[0] = 0.0;
		int patternNum = -1;
		double score = -1.0;
		int consecutive_residuals = 8;

		double[] nols_positions_scores = new double[prot_seq.length()];
		Arrays.fill(nols_positions_scores, 0.0);

		assert predFile.exists() && FileUtil.hasData(predFile.getAbsolutePath());

		log.debug("Parsing result file: " + predFile);
		BufferedReader in = new BufferedReader(new FileReader(predFile));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.indexOf("#") != -1) {
					// A header line is expected to hold "#", a pattern number and then "."; any
					// line containing "#" is treated as a header, and a number larger than
					// getPatternCount overruns scores.
					patternNum = Integer.parseInt(line.substring(1, line.indexOf(".")));
					nameFound = true;
				}
				else if (nameFound == true) {
					// The line after the pattern number is skipped.
					nameFound = false;
					targetFctFound = true;
				}
				else if (targetFctFound == true) {
					targetFctFound = false;
					score = Double.parseDouble(line);
					// Only the second line after a header is read as that pattern's score; the
					// line right after the header is ignored.
					scores[patternNum] = score;
				}

			}
		} finally {
			in.close();
		}

		/*
		 * Create arrays that will contain counts of the nucleolar and
		 * non-nucleolar scores for different cutoffs.
		 */
		final int[] positives = new int[20];
		final int[] negativesAll = new int[20];
		final int[] negativesNLS = new int[20];
		final int[] negativesNuc = new int[20];
		final int[] negativesCyto = new int[20];

		// Initialize arrays.
		Arrays.fill(positives, 0);
		Arrays.fill(negativesAll, 0);
		Arrays.fill(negativesNLS, 0);
		Arrays.fill(negativesNuc, 0);
		Arrays.fill(negativesCyto, 0);

		double window_average = 0;
		int count = 0;
		// Each window averages consecutive_residuals pattern scores starting at index n; with 8
		// and scores.length 10 only n = 1 and 2 are tried, so the window never reads past the
		// array.
		for (int n = 1; n < scores.length - (consecutive_residuals - 1); n++) {
			double t = 0;
			for (int j = 0; j < consecutive_residuals; j++) {
				t += scores[n + j];
			}
			window_average = t / consecutive_residuals;
			nols_positions_scores[n] = window_average;
			if (window_average > 0.8) {
				count++;
			}
		}

		if (count == 0) {
			log.info("No NOLS segments identified for the sequence: " + fasta.getId());
			return;
		}

		// The last 19 averages are dropped, so a 213-residue sequence yields 194 scores; any
		// sequence of 19 residues or fewer makes this length negative.
		prediction_scores = new double[nols_positions_scores.length - 19];
		for (int i = 0; i < nols_positions_scores.length - 19; i++) {
			prediction_scores[i] = nols_positions_scores[i];
		}

		int[] starts = new int[count];
		count = 0;
		// Each window whose average is above 0.8 is recorded as a start one position earlier,
		// shifting the 1-based window index to a 0-based residue offset.
		for (int i = 0; i < nols_positions_scores.length; i++) {
			if (nols_positions_scores[i] > 0.8) {
				starts[count] = i - 1;
				count++;
			}
		}

		/* Count the NoLSs and segments of the sequence. */
		// Create variables to be used in the loops below.
		int previous_end = 0;
		int start = starts[0];
		int count_segments = 0;
		// Starts of 0 or 1 add no leading segment, so with a start of 1 the first residue belongs
		// to no segment.
		if (start > 1) {
			count_segments++;
		}
		int end = start + 20;
		count = 0;
		formattedPredictions = "";
		/* Run the loop to get the number of NoLSs in the sequence. */
		for (int i = 1; i < starts.length; i++) {
			// Starts closer than 21 apart merge into one NoLS that runs 20 residues past the
			// latest start; a wider gap closes the current NoLS.
			if (starts[i] - starts[i - 1] < 21) {
				end = starts[i] + 20;
			} else {
				if (previous_end > 0) {
					count_segments++;
				}
				formattedPredictions = formattedPredictions + "<tt>" + prot_seq.substring(start, end) +
						"</tt> (between positions " + (start + 1) + " and "
						+ end + ")<br><br>";
				count++;
				count_segments++;
				previous_end = end;
				start = starts[i];
				end = start + 20;
			}
		}
		/* Check to see if another NoLS needs to be added to the count. */
		if (previous_end > 0) {
			count_segments++;
		}
		count_segments++;
		// If the last NoLS ends before the sequence does, one trailing non-NoLS segment is added.
		// An end past the sequence length makes substring throw.
		if (end < prot_seq.length()) {
			count_segments++;
		}

		// Get the final NoLS and add it to the string to be returned.
		formattedPredictions = formattedPredictions + "<tt>" + prot_seq.substring(start, end) +
				"</tt> (between positions " + (start + 1) + " and "
				+ end + ")<br><br>";

		// Take final count of NoLSs and form string to be returned.
		count++;
		if (count == 1) {
			formattedPredictions = "<strong>One NoLS is predicted in this protein:</strong><br><br>" +
					formattedPredictions;
		} else {
			formattedPredictions = "<strong>" + count + " NoLSs are predicted in this protein:</strong><br><br>" +
					formattedPredictions;
		}

		protSegments = new String[count_segments];
		nols = new boolean[count_segments];
		ranges = new Range[count_segments];

		previous_end = 0;
		start = starts[0];
		count_segments = 0;
		if (start > 1) {
			nols[0] = false;
			protSegments[0] = prot_seq.substring(0, start);
			ranges[0] = new Range(0, start);
			count_segments++;
		}
		else {
			// When there is no leading segment, slot 0 is flagged here, and the filling below
			// writes the first NoLS into the same slot, so the flag stays consistent.
			nols[0] = true;
		}
		end = start + 20;
		for (int i = 1; i < starts.length; i++) {
			if (starts[i] - starts[i - 1] < 21) {
				end = starts[i] + 20;
			} else {
				if (previous_end > 0) {
					protSegments[count_segments] = prot_seq.substring(previous_end, start);
					ranges[count_segments] = new Range(previous_end, start);
					nols[count_segments] = false;
					count_segments++;
				}
				// count was already finalised for the header text, so this increment has no effect
				// on output.
				count++;
				nols[count_segments] = true;
				protSegments[count_segments] = prot_seq.substring(start, end);
				ranges[count_segments] = new Range(start, end);
				count_segments++;
				previous_end = end;
				start = starts[i];
				end = start + 20;
			}
		}
		if (previous_end > 0) {
			protSegments[count_segments] = prot_seq.substring(previous_end, start);
			nols[count_segments] = false;
			ranges[count_segments] = new Range(previous_end, start);
			count_segments++;
		}
		nols[count_segments] = true;
		protSegments[count_segments] = prot_seq.substring(start, end);
		ranges[count_segments] = new Range(start, end);
		count_segments++;
		if (end < prot_seq.length()) {
			nols[count_segments] = false;
			protSegments[count_segments] = prot_seq.substring(end);
			ranges[count_segments] = new Range(end, prot_seq.length());
		}
	}

	/**
	 *
	 * Data structure for storing range (start (inclusive) - end (exclusive))
	 */
	static class Range {
		int from, to;

		/**
		 * Creates a new instance of the class.
		 * @param from_p start index (inclusive) in the range
		 * @param to_p end index (exclusive) in the range
		 */
		Range(final int from_p, final int to_p) {
			assert from_p >= 0;
			assert to_p >= 0;
			assert from_p < to_p;

			// from is stored 1-based while to stays the exclusive 0-based end, so both print as
			// inclusive 1-based positions, e.g. offsets 5 to 25 print as "6-25".
			this.from = from_p + 1;
			this.to = to_p;
		}
	}
}

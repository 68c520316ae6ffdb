package NOD.cli;

import compbio.data.sequence.FastaSequence;
import compbio.data.sequence.SequenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Writes batchman's input into the working directory: the network once, then for each sequence a
 * pattern file and an instructions file, both named by the sequence's number.
 */
class BatchmanFormatter {

	static final String NETWORK = "net4000run1.net";
	/** The residues of one pattern; a sequence of length L gives L - WINDOW + 1 patterns, or none. */
	static final int WINDOW = 13;

	private static final Logger log = Logger.getLogger(BatchmanFormatter.class);

	private final File workDir;

	BatchmanFormatter(String workDir, File inputFile) throws IOException {
		this.workDir = new File(workDir);
		log.debug("Preparing batchman input for " + inputFile + " in " + workDir);
		// The network is a classpath resource; if it is missing the stream is null and Files.copy
		// throws a NullPointerException.
		try (InputStream network = BatchmanFormatter.class.getResourceAsStream("/" + NETWORK)) {
			// REPLACE_EXISTING lets a second formatter reuse the same working directory.
			Files.copy(network, new File(this.workDir, NETWORK).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Writes PatternFile_n.pat, one pattern a window of WINDOW residues whose inputs are the share
	 * of each SequenceUtil.AA letter in the window, and CurrentBatchmanInstructionsFile n.txt, which
	 * has batchman save the network's outputs to PatternFile_n_net4000run1_predictions.res.
	 */
	void formatInput(FastaSequence sequence, int n) throws IOException {
		String residues = sequence.getSequence();
		int patterns = PredictionResult.getPatternCount(residues);
		String patternFile = "PatternFile_" + n + ".pat";

		try (PrintWriter pat = new PrintWriter(new File(workDir, patternFile))) {
			pat.println("SNNS pattern definition file V3.2");
			// The date makes the file differ between runs even for the same sequence.
			pat.println("generated at " + new Date());
			pat.println();
			pat.println("No. of patterns : " + patterns);
			pat.println("No. of input units : " + SequenceUtil.AA.length());
			pat.println("No. of output units : 1");
			for (int p = 0; p < patterns; p++) {
				int[] counts = new int[SequenceUtil.AA.length()];
				for (int i = p; i < p + WINDOW; i++) {
					// Every residue must be one of SequenceUtil.AA; any other letter gives index
					// -1 and an ArrayIndexOutOfBoundsException.
					counts[SequenceUtil.AA.indexOf(residues.charAt(i))]++;
				}
				StringBuilder inputs = new StringBuilder();
				for (int count : counts) {
					// Locale.ROOT keeps '.' as the decimal sign in any default locale; one residue
					// in a window gives 1/13 = 0.07692.
					inputs.append(String.format(Locale.ROOT, "%.5f ", (double) count / WINDOW));
				}
				pat.println();
				pat.println("# Input pattern " + (p + 1) + ":");
				pat.println(inputs.toString().trim());
				pat.println("# Output pattern " + (p + 1) + ":");
				// This is a placeholder target. The header declares one output unit, so every
				// pattern needs one output value.
				pat.println("0");
			}
		}

		try (PrintWriter instructions = new PrintWriter(new File(workDir,
				"CurrentBatchmanInstructionsFile" + n + ".txt"))) {
			instructions.println("loadNet(\"" + NETWORK + "\")");
			instructions.println("loadPattern(\"" + patternFile + "\")");
			instructions.println("saveResult(\"PatternFile_" + n
					+ "_net4000run1_predictions.res\", 1, PAT, FALSE, TRUE, \"create\")");
		}
	}
}

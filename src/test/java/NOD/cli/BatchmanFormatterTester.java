/*
 * Checks the files BatchmanFormatter writes into a fresh temporary folder for sequence number 7:
 * the copied network, a pattern file of window shares and the three batchman instructions, then
 * that a sequence shorter than a window gives an empty pattern file.
 */
package NOD.cli;

import compbio.data.sequence.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchmanFormatterTester {

	/** The folder of the test data, among them a batchman result file for PredictionResultTester. */
	final static String TEST_OUTPUT_PATH_ABSOLUTE = new File("src/test/resources/testdata")
			.getAbsolutePath();

	@Rule
	public TemporaryFolder workDir = new TemporaryFolder();

	@Test
	public void writesNetworkPatternsAndInstructions() throws IOException {
		// The constructor only logs the input file, so it need not exist.
		BatchmanFormatter formatter = new BatchmanFormatter(workDir.getRoot().getPath(),
				new File("input.fasta"));
		formatter.formatInput(new FastaSequence("s", "ARNDCQEGHILKMFPSTWYV"), 7);

		Assert.assertTrue(new File(workDir.getRoot(), "net4000run1.net").length() > 0);

		List<String> pattern = Files.readAllLines(workDir.getRoot().toPath().resolve("PatternFile_7.pat"));
		// 20 residues give 20 - 13 + 1 windows.
		Assert.assertTrue(pattern.contains("No. of patterns : 8"));
		// Each window writes one input header, so counting them checks that the loop ran eight
		// times.
		Assert.assertEquals(8, pattern.stream().filter(l -> l.startsWith("# Input pattern")).count());
		// The last window, GHILKMFPSTWYV, holds one of each of the last 13 letters of the alphabet.
		int last = pattern.indexOf("# Input pattern 8:");
		String sevenAbsent = String.join(" ", Collections.nCopies(7, "0.00000"));
		String thirteenOnce = String.join(" ", Collections.nCopies(13, "0.07692"));
		// Window 8 starts at index 7, so letters 7 to 19 of AA are counted once each, and 1/13
		// printed with %.5f gives 0.07692.
		Assert.assertEquals(sevenAbsent + " " + thirteenOnce, pattern.get(last + 1));
		// Three lines below the header come the inputs, the output header and the fixed target 0.
		Assert.assertEquals("0", pattern.get(last + 3));

		Assert.assertEquals(Arrays.asList("loadNet(\"net4000run1.net\")",
				"loadPattern(\"PatternFile_7.pat\")",
				"saveResult(\"PatternFile_7_net4000run1_predictions.res\", 1, PAT, FALSE, TRUE, \"create\")"),
				Files.readAllLines(workDir.getRoot().toPath().resolve("CurrentBatchmanInstructionsFile7.txt")));

		// A sequence shorter than a window has no pattern.
		formatter.formatInput(new FastaSequence("short", "ARNDCQEGHI"), 8);
		Assert.assertTrue(Files.readAllLines(workDir.getRoot().toPath().resolve("PatternFile_8.pat"))
				.contains("No. of patterns : 0"));
	}
}

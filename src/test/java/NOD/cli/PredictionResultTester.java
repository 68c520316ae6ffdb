/*
 * Tests that PredictionResult turns a prediction file into parallel segment arrays, and that it
 * reports a protein without a NoLS only when asked to. The first test reads a prepared file from
 * the BatchmanFormatter test output folder. The second writes its own files into a JUnit temporary
 * folder.
 */
package NOD.cli;

import compbio.data.sequence.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PredictionResultTester {

	final static String sequence = "MGRNKKKKRDGDDRRPRLVLSFDEEKRREYLTGFHKRKVERKKAAIEEIKQRLKEEQRKLREERHQEYLKMLAEREEALEEADELDRLVTAKTESVQYDHPNHTVTVTTISDLDLSGARLLGLTPPEGGAGDRSEEEASSTEKPTKALPRKSRDPLLSQRISSLTASLHAHSRKKVKRKHPRRAQDSKKPPRAPRTSKAQRRRLTGKARHSGE";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void test() {
		try {
			FastaSequence fs = new FastaSequence("NOL12", sequence);

			PredictionResult predRes = new PredictionResult(fs,
					new File(BatchmanFormatterTester.TEST_OUTPUT_PATH_ABSOLUTE,
							"PatternFile_1_net4000run1_predictions.res"));

			Assert.assertNotNull(predRes);
			Assert.assertNotNull(predRes.nols);
			// The prepared file yields three segments, and nols, protSegments and ranges are built
			// as parallel arrays of that length.
			Assert.assertEquals(3, predRes.nols.length);

			// test scores
			Assert.assertNotNull(predRes.prediction_scores);
			// prediction_scores has the sequence length minus 19 entries, so 194 matches this
			// 213-residue sequence.
			Assert.assertEquals(194, predRes.prediction_scores.length);

			Assert.assertNotNull(predRes.protSegments);
			Assert.assertEquals(predRes.nols.length, predRes.protSegments.length);

			Assert.assertNotNull(predRes.ranges);
			Assert.assertEquals(predRes.ranges.length, predRes.protSegments.length);

			int count = 0;
			for (PredictionResult.Range r : predRes.ranges) {

				// Range.from is 1-based and Range.to the exclusive 0-based end, so the stored
				// segment is the slice from r.from - 1 to r.to.
				String expectedSeq = sequence.substring(r.from - 1, r.to);
				Assert.assertEquals(predRes.protSegments[count], expectedSeq);
				count++;
			}

			// test print of the protein information
			System.out.println(predRes);

		} catch (NumberFormatException e) {
			e.printStackTrace();
			Assert.fail(e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail(e.getLocalizedMessage());
		}
	}

	/** Without a NoLS a protein is reported briefly, or not at all under -nonols. */
	@Test
	public void reportsNoNolsOnlyWhenAskedTo() throws IOException {
		File predictions = folder.newFile("low.res");
		StringBuilder lowScores = new StringBuilder("SNNS result file V1.4-3D\n");
		// Twenty residues with 13-residue patterns give 20 - 13 + 1 = 8 patterns.
		for (int p = 1; p <= 8; p++) {
			// Each block is a "#p.1" header, a line that the parser skips, then the score. Eight
			// scores of 0.05 form one eight-pattern window averaging 0.05, below the 0.8 cutoff,
			// so no NoLS is found.
			lowScores.append("#" + p + ".1\n0\n0.05000\n");
		}
		Files.writeString(predictions.toPath(), lowScores);
		PredictionResult predRes = new PredictionResult(
				new FastaSequence("low", "AAAAAAAAAAGGGGGGGGGG"), predictions);

		Assert.assertEquals(">low\nNo NOLS detected\n",
				predRes.formatResult(NolsPredictor.OutputFormat.MEDIUM, true));
		// With reportAll false, formatResult returns null for a protein with no NoLS, whatever the
		// format.
		Assert.assertNull(predRes.formatResult(NolsPredictor.OutputFormat.MEDIUM, false));

		// A sequence shorter than one pattern has no scores and so no NoLS.
		File none = folder.newFile("none.res");
		Files.writeString(none.toPath(), "SNNS result file V1.4-3D\n");
		// Ten residues give zero patterns, and the header-only file supplies no scores, so the
		// window loop never runs.
		PredictionResult shortRes = new PredictionResult(
				new FastaSequence("short", "MGRNKKKKRD"), none);
		Assert.assertEquals(">short\nNo NOLS detected\n",
				shortRes.formatResult(NolsPredictor.OutputFormat.MEDIUM, true));
	}

}

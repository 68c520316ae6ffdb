package NOD.cli;

import compbio.data.sequence.FastaSequence;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class PredictionResultTester {

	final static String sequence = "MGRNKKKKRDGDDRRPRLVLSFDEEKRREYLTGFHKRKVERKKAAIEEIKQRLKEEQRKLREERHQEYLKMLAEREEALEEADELDRLVTAKTESVQYDHPNHTVTVTTISDLDLSGARLLGLTPPEGGAGDRSEEEASSTEKPTKALPRKSRDPLLSQRISSLTASLHAHSRKKVKRKHPRRAQDSKKPPRAPRTSKAQRRRLTGKARHSGE";

	@Test
	public void test() {
		try {
			FastaSequence fs = new FastaSequence("NOL12", sequence);

			PredictionResult predRes = new PredictionResult(fs,
					new File(BatchmanFormatterTester.TEST_OUTPUT_PATH_ABSOLUTE,
							"PatternFile_1_net4000run1_predictions.res"));

			Assert.assertNotNull(predRes);
			Assert.assertNotNull(predRes.nols);
			// The fixture prediction file is expected to give one leading segment, one NoLS and
			// one trailing segment for this protein.
			Assert.assertEquals(3, predRes.nols.length);

			// test scores
			Assert.assertNotNull(predRes.prediction_scores);
			// 194 equals the 213-residue sequence length minus 19.
			Assert.assertEquals(194, predRes.prediction_scores.length);

			Assert.assertNotNull(predRes.protSegments);
			Assert.assertEquals(predRes.nols.length, predRes.protSegments.length);

			Assert.assertNotNull(predRes.ranges);
			Assert.assertEquals(predRes.ranges.length, predRes.protSegments.length);

			int count = 0;
			for (PredictionResult.Range r : predRes.ranges) {

				// Range.from is one past the 0-based start, so this substring drops the first
				// residue of each segment. The assertion holds only if each stored segment matches
				// that shifted slice.
				String expectedSeq = sequence.substring(r.from, r.to);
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

}

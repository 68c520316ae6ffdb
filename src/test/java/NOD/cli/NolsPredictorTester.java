package NOD.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NolsPredictorTester {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The whole prediction, as a user starts it, with the batchman stand-in and its network. */
	@Test
	public void predictsNolsThroughBatchman() throws IOException {
		File input = folder.newFile("in.fasta");
		// "rich" is 30 A, 20 alternating R and K, then 30 A, so the basic stretch is residues
		// 31-50. "dirty" is the same once "-X*" is removed.
		Files.writeString(input.toPath(), ">rich\n"
				+ "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAARKRKRKRKRKRKRKRKRKRK\nAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n"
				+ ">plain\nAAAAAAAAAAGGGGGGGGGGSSSSSSSSSS\n"
				+ ">dirty\nAAAAAAAAAAAAAAAAAAAAAAAAAAAAAARKRKRKRKRKRKRKRK-X*RKRK\nAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n");
		File output = new File(folder.getRoot(), "out.txt");

		// -t=1 gives one worker thread; -f=SHORT selects the report format checked below.
		NolsPredictor.main(new String[] { "-in=" + input, "-out=" + output,
				"-d=" + folder.newFolder("work"), "-t=1", "-f=SHORT", "-bm=stubs/batchman", "-clean_sequence" });

		String report = Files.readString(output.toPath());
		Assert.assertTrue(report, report.contains(">rich\nNOLS_segment_number: 1\n"
				+ "NOLS_segments_positions: 22-59\n"));
		Assert.assertTrue(report, report.contains(">plain\nNo NOLS detected\n"));
		// -clean_sequence drops "-X*", so the sequence is predicted as the first one is.
		Assert.assertTrue(report, report.contains(">dirty\nNOLS_segment_number: 1\n"
				+ "NOLS_segments_positions: 22-59\n"));
	}
}

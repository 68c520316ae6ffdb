/*
 * Checks that Batchman turns a non-zero exit status into an IOException, by running the program at
 * stubs/batchman on a one-line instructions file in a temporary folder.
 */
package NOD.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchmanTester {

	@Rule
	public TemporaryFolder workDir = new TemporaryFolder();

	@Test
	public void failingBatchmanIsAnIOException() throws IOException {
		Files.writeString(new File(workDir.getRoot(), "instructions.txt").toPath(), "trainNet()\n");
		Batchman batchman = new Batchman(workDir.getRoot().getPath(),
				new File("stubs/batchman").getAbsolutePath());
		try {
			batchman.callBatchman("instructions.txt");
			Assert.fail("batchman refused the instructions, but no IOException was thrown");
		} catch (IOException expected) {
			// The message must name the status the program ended with, here 1.
			Assert.assertTrue(expected.getMessage(), expected.getMessage().contains("status 1"));
		}
	}
}

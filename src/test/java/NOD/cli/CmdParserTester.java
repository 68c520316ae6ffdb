/*
 * Checks CmdParser with only -in, where the other getters read as their defaults, then with every
 * option given, then that each OutputFormat name parses back through -f.
 */
package NOD.cli;

import org.junit.Assert;
import org.junit.Test;

public class CmdParserTester {

	@Test
	public void readsOptionsFormatsAndFlags() {
		CmdParser defaults = new CmdParser(new String[] { "-in=in.fasta" });
		Assert.assertEquals("in.fasta", defaults.getInputFilePath());
		Assert.assertNull(defaults.getOutputFilePath());
		Assert.assertNull(defaults.getWorkDir());
		Assert.assertNull(defaults.getBatchManager());
		Assert.assertNull(defaults.getOutputFormat());
		// With no -t the thread count is 0, and the program does not exit.
		Assert.assertEquals(0, defaults.getThreadNumber());
		// getReportAll is the inverse of -nonols, so it is true when the flag is absent.
		Assert.assertTrue(defaults.getReportAll());
		Assert.assertFalse(defaults.getCleanSequence());
		Assert.assertFalse(defaults.getHelp());

		CmdParser all = new CmdParser(new String[] { "-in=/a/in.fasta", "-out=out=1.txt",
				"-f=MINIMAL", "-d=/tmp/work", "-t=2", "-bm=/bin/batchman", "-nonols",
				"-clean_sequence", "-h" });
		Assert.assertEquals("/a/in.fasta", all.getInputFilePath());
		// Only the first '=' separates the option from its value.
		Assert.assertEquals("out=1.txt", all.getOutputFilePath());
		Assert.assertEquals("/tmp/work", all.getWorkDir());
		Assert.assertEquals(2, all.getThreadNumber());
		Assert.assertEquals("/bin/batchman", all.getBatchManager());
		Assert.assertFalse(all.getReportAll());
		Assert.assertTrue(all.getCleanSequence());
		Assert.assertTrue(all.getHelp());

		for (NolsPredictor.OutputFormat format : NolsPredictor.OutputFormat.values()) {
			// valueOf matches names exactly, so this holds only while each constant prints as its
			// own name.
			Assert.assertEquals(format, new CmdParser(new String[] { "-f=" + format }).getOutputFormat());
		}
	}
}

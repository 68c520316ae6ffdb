package NOD.cli;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Runs the SNNS batch interpreter (batchman) on an instructions file in the working directory,
 * where the file names in the instructions are resolved.
 */
class Batchman {

	private static final Logger log = Logger.getLogger(Batchman.class);

	/** Drains the output of the batchman processes into a NullOutputStream, so none blocks on it. */
	private static final ExecutorService service = Executors.newCachedThreadPool();

	private final File workDir;
	private final String bmpath;

	Batchman(String workDir, String bmpath) {
		this.workDir = new File(workDir);
		this.bmpath = bmpath;
	}

	static boolean isValidDirectory(String dir) {
		File directory = new File(dir);
		return directory.isDirectory() && directory.canRead() && directory.canWrite();
	}

	/**
	 * Runs "bmpath -f instructionsFileName -q" and waits for it to end.
	 * @throws IOException if batchman cannot be started or ends with a non-zero status
	 */
	void callBatchman(String instructionsFileName) throws IOException {
		log.debug("Running " + bmpath + " -f " + instructionsFileName + " -q in " + workDir);
		// Merging stderr into stdout lets one drain task cover both streams.
		Process process = new ProcessBuilder(bmpath, "-f", instructionsFileName, "-q")
				.directory(workDir).redirectErrorStream(true).start();
		final InputStream output = process.getInputStream();
		// Drains the merged output on another thread; if the pipe buffer filled unread, batchman
		// would block on writing and waitFor would never return.
		service.execute(() -> {
			try (InputStream in = output) {
				in.transferTo(new NullOutputStream());
			} catch (IOException e) {
				log.debug("Batchman output was not drained: " + e);
			}
		});
		try {
			int status = process.waitFor();
			if (status != 0) {
				throw new IOException("Batchman ended with status " + status + " on "
						+ instructionsFileName);
			}
		} catch (InterruptedException e) {
			// Stops batchman and restores the interrupt flag so callers still see the
			// interruption.
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for batchman on " + instructionsFileName);
		}
	}

	/**
	 * Call once all runs are done: idle pool threads are not daemons and keep the JVM alive for up
	 * to a minute. Later callBatchman calls get a RejectedExecutionException.
	 */
	static void shutdownService() {
		service.shutdown();
	}
}

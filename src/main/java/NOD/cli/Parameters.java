/*
 * Holds the run settings read from the command line and turns the raw CmdParser values into
 * checked ones, exiting with status 1 and a message on standard error whenever a check fails. The
 * fields stay unset until validateInputExitOnFailure runs. That method checks help first, then the
 * input, Batchman, output, working directory, format and thread count, and stores each result in
 * the package-visible fields that NolsPredictor reads.
 */
package NOD.cli;

import compbio.util.FileUtil;
import compbio.util.SysPrefs;
import compbio.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

class Parameters {
	
	private static Logger log = Logger.getLogger(Parameters.class); 
	
	/**
	 * Package-visible so NolsPredictor can read them directly; each is assigned during
	 * validateInputExitOnFailure.
	 */
	String input;
	PrintWriter output;
	String workDir;
	String bmpath;
	NolsPredictor.OutputFormat format;
	int threadNum;
	boolean reportAll;
	boolean cleanSequence;
	boolean printHelp;

	private final CmdParser parser;

	Parameters(String[] cmdargs) {
		parser = new CmdParser(cmdargs);
	}

	/**
	 * Values are first read into locals that shadow the fields, and the helper methods then store
	 * the checked versions in the fields.
	 */
	void validateInputExitOnFailure() throws IOException {
		String input = parser.getInputFilePath();
		String output = parser.getOutputFilePath();
		String workDir = parser.getWorkDir();
		String bmpath = parser.getBatchManager();
		NolsPredictor.OutputFormat format = parser.getOutputFormat();
		int threadNum = parser.getThreadNumber();
		reportAll = parser.getReportAll();
		cleanSequence = parser.getCleanSequence();
		printHelp = parser.getHelp();

		// Help overrides all other options because printUsageAndQuit exits before any validation.
		if (printHelp)
			NolsPredictor.printUsageAndQuit();

		validateInput(input);
		this.input = input;
		log.info("Setting input to " + this.input);
		
		setupBatchman(bmpath);
		log.info("Using batchman from "+this.bmpath);

		// A PrintWriter opened on a file name creates or truncates that file, so the output file
		// is emptied before the working directory is checked.
		validateOutput(output);

		validateWorkDir(workDir);
		log.info("Using temporary directory: " + this.workDir);

		validateFormat(format);
		log.info("Setting output format to " + this.format);
		
		setupThreadNum(threadNum);

	}

	private void setupThreadNum(int threadNum) {
		final int avail_cores = Runtime.getRuntime().availableProcessors();
		
		// Zero is treated as not given and replaced by the core count; any value above the core
		// count exits, for example -t=8 on a 4-core machine.
		if(threadNum == 0){
			log.debug("Thread number is not specified using "+avail_cores+" core(s)");
			this.threadNum = avail_cores;
			
		} else{
			log.debug("Thread number is provided "+threadNum+" core(s)");
			if(threadNum > avail_cores){
				System.err.println("The number of threads cannot be greater than the" +
						" number of available CPU cores!");
				System.err.println("Number of available cores is "+avail_cores);
				System.exit(1);
			}
			this.threadNum = threadNum;
		}
	}

	private void validateFormat(NolsPredictor.OutputFormat format) {
		// No format given falls back to MEDIUM.
		if (format == null)
			this.format = NolsPredictor.OutputFormat.MEDIUM;
		else
			this.format = format;
	}

	private void validateWorkDir(String workDir) {
		if (Util.isEmpty(workDir)) {
			
			this.workDir = SysPrefs.getSystemTmpDir();
			log.debug("Working directory is not provided using the system temp directory: "+this.workDir);
			
		} else if (!FileUtil.exist(workDir)) {
			
			log.debug("Working directory is provided but does not exist creating: "+workDir);
			File wkdir = new File(workDir);
			// mkdir creates only the last path element and its result is ignored; for /home/tmp
			// with /home missing, nothing is created, canRead returns false below, and the program
			// exits.
			wkdir.mkdir();
			this.workDir = wkdir.getAbsolutePath();
		} else {
			this.workDir = workDir;
		}
		
		File workDirFile = new File(this.workDir);
		// The check covers all three branches above, including the system temp directory.
		if (!workDirFile.canRead() || !workDirFile.canWrite()) {
			System.err
					.println("Cannot write into or read from the working directory: "
							+ workDirFile.getAbsolutePath());
			System.err
					.println("If you did not provide the working directory the program attempts to use the \r\n"
							+ "system temp directory. If this directory is not writable, a separate directory \r\n"
							+ "for temporary files must be configured. Use -d switch to configure the working \r\n"
							+ "directory ");

			System.exit(1);
		}
	}

	private void validateOutput(String output)
			throws FileNotFoundException {
		if (Util.isEmpty(output)) {
			this.output = new PrintWriter(System.out);
			log.info("Writing results to the console");
		} else {
			this.output = new PrintWriter(output);
			log.info("Writing results to "+output);
		}
	}

	private void setupBatchman(String bmpath) {
		final String bmpath_from_env = System.getenv("BATCHMAN_PATH");
		File batchman = null;

		// A path given on the command line takes precedence; BATCHMAN_PATH is consulted only when
		// that path is empty.
		if (Util.isEmpty(bmpath)) {
			if (Util.isEmpty(bmpath_from_env)) {
				System.err.println("Cannot find BATCHMAN!");
				System.exit(1);
			} else
				batchman = validateBatchman(bmpath_from_env);
		} else {
			batchman = validateBatchman(bmpath); 
		}
		
		// batchman is non-null here because every failing branch exits first.
		this.bmpath = batchman.getAbsolutePath(); 
	}

	private void validateInput(String input) {
		// Exits on an empty path, a missing file, or a file without data.
		if (Util.isEmpty(input) || !FileUtil.exist(input) || !FileUtil.hasData(input)) {
			System.err
					.println("Input file does not exist or is empty! Given data: "
							+ input);
			System.exit(1);
		}
	}

	/**
	 * Returns the file only if it exists and is executable; otherwise exits with status 1.
	 */
	private File validateBatchman(String bmpath) {
		File batchman = null;
		if (FileUtil.exist(bmpath)) {
			batchman = new File(bmpath);
			if (!batchman.canExecute()) {
				System.err.println("Batchman " + bmpath
						+ " cannot be executed!");
				System.exit(1);
			}
		} else {
			System.err.println("Batchman does not exist in " + bmpath);
			System.exit(1);
		}
		return batchman;
	}
}

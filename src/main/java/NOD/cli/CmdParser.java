package NOD.cli;

/**
 * Reads the command-line options of the usage text for Parameters. An option that is not given
 * reads as null, 0 or false; getReportAll is true unless -nonols is given. A -f value that is not
 * a format, or a -t value that is not a number, prints to stderr and exits with status 1, as
 * Parameters' own checks do.
 */
class CmdParser {

	private String input;
	private String output;
	private String workDir;
	private String batchman;
	private String format;
	private String threads;
	private boolean noNols;
	private boolean cleanSequence;
	private boolean help;

	CmdParser(String[] args) {
		// Unknown arguments are ignored, and a repeated option keeps its last value.
		for (String arg : args) {
			if (arg.startsWith("-in=")) {
				input = valueOf(arg);
			} else if (arg.startsWith("-out=")) {
				output = valueOf(arg);
			} else if (arg.startsWith("-f=")) {
				format = valueOf(arg);
			} else if (arg.startsWith("-d=")) {
				workDir = valueOf(arg);
			} else if (arg.startsWith("-t=")) {
				threads = valueOf(arg);
			} else if (arg.startsWith("-bm=")) {
				batchman = valueOf(arg);
			} else if (arg.equals("-nonols")) {
				noNols = true;
			} else if (arg.equals("-clean_sequence")) {
				cleanSequence = true;
			} else if (arg.equals("-h")) {
				help = true;
			}
		}
	}

	private static String valueOf(String arg) {
		// Only the first '=' splits, so "-out=a=b" gives "a=b".
		return arg.substring(arg.indexOf('=') + 1);
	}

	String getInputFilePath() {
		return input;
	}

	String getOutputFilePath() {
		return output;
	}

	String getWorkDir() {
		return workDir;
	}

	String getBatchManager() {
		return batchman;
	}

	NolsPredictor.OutputFormat getOutputFormat() {
		if (format == null)
			return null;
		try {
			// Enum names are case sensitive, so "-f=short" exits.
			return NolsPredictor.OutputFormat.valueOf(format);
		} catch (IllegalArgumentException e) {
			System.err.println("Unknown output format: " + format
					+ "! Possible values: COMPLETE, FULL, MEDIUM, SHORT and MINIMAL (case sensitive)");
			System.exit(1);
			// Never reached after System.exit; the return satisfies the compiler.
			return null;
		}
	}

	int getThreadNumber() {
		if (threads == null)
			return 0;
		try {
			// Any int passes here, zero and negatives included.
			return Integer.parseInt(threads);
		} catch (NumberFormatException e) {
			System.err.println("The number of threads must be a whole number! Given: " + threads);
			System.exit(1);
			return 0;
		}
	}

	boolean getReportAll() {
		return !noNols;
	}

	boolean getCleanSequence() {
		return cleanSequence;
	}

	boolean getHelp() {
		return help;
	}
}

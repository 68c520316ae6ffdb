/*
 * Command-line entry point that reads FASTA records from the input file, checks that each is a
 * protein sequence, and hands each one to a worker. The worker writes the network input, runs the
 * Batchman executable and appends the parsed prediction to the output. The main thread builds
 * Parameters and then one NolsPredictor, whose formatter, Batchman wrapper and result writer every
 * PredictorRunner shares through the inner-class link. Sequences are numbered from 1, and that
 * number keys each runner's file names in the working directory. terminateAndClose must run last
 * so that pending runners finish before the writer closes.
 */
package NOD.cli;

import compbio.data.sequence.FastaReader;
import compbio.data.sequence.FastaSequence;
import compbio.data.sequence.SequenceUtil;
import compbio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class NolsPredictor {

	/**
	 * Output detail levels. Parameters falls back to MEDIUM when none is given, and the chosen
	 * value is passed unchanged to PredictionResult.formatResult.
	 */
	static enum OutputFormat {
		COMPLETE, FULL, MEDIUM, SHORT, MINIMAL
	}

	/**
	 * Validated settings that the constructor and the runners read (work directory, input path,
	 * format, flags), so validateInputExitOnFailure must have run before this object is built.
	 */
	private final Parameters parameters;
	private final Batchman batchman;
	private final BatchmanFormatter bm_formatter;
	/**
	 * One writer over the output PrintWriter, shared by all runners; writes to it are synchronized
	 * in parseResults, and it is closed only in terminateAndClose.
	 */
	private final BufferedWriter resultWriter;
	private final static Logger log = Logger.getLogger(NolsPredictor.class);

	/**
	 * Builds the shared helpers from the parameters; the BufferedWriter wraps the PrintWriter that
	 * Parameters opened on the output file or on the console.
	 */
	NolsPredictor(final Parameters parameters) throws IOException {
		this.parameters = parameters;

		// Evaluated only when the JVM runs with assertions enabled; Parameters has already exited
		// if the directory cannot be read or written.
		assert Batchman.isValidDirectory(this.parameters.workDir);

		bm_formatter = new BatchmanFormatter(this.parameters.workDir,
				new File(this.parameters.input));
		batchman = new Batchman(this.parameters.workDir, this.parameters.bmpath);
		resultWriter = new BufferedWriter(this.parameters.output);
	}

	/**
	 * Reads the prediction file for sequence number count and writes its formatted text, so it
	 * must run after callBatchman for the same count; for count 3 the file read is
	 * PatternFile_3_net4000run1_predictions.res in the working directory.
	 */
	void parseResults(FastaSequence sequence, int count)
			throws NumberFormatException, IOException {
		log.debug("Iterating other sequence: " + sequence.getId());
		PredictionResult result = new PredictionResult(sequence, new File(
				parameters.workDir, "PatternFile_" + count
						+ "_net4000run1_predictions.res"));
		String resultStr = result.formatResult(parameters.format,
				parameters.reportAll);

		// A null string from formatResult skips the sequence entirely: neither text nor the blank
		// separator line is written.
		if (resultStr == null)
			return;

		// Runners share the writer, so each result and its blank line are written as one.
		synchronized (resultWriter) {
			resultWriter.write(resultStr);
			resultWriter.newLine();
			// Flushing after every result makes each prediction appear as soon as it is done,
			// rather than when the buffer fills or at close.
			resultWriter.flush();
		}
	}

	public static void main(String args[]) {
		
		// getSystemResource searches the system class path; log4j 1.x loads a log4j.properties
		// found there by itself, so only the missing case needs explicit configuration.
		URL url = ClassLoader.getSystemResource("log4j.properties");
		if(url == null){
			defaultLog4jConf();
			// Logged at INFO, which is below the ERROR threshold just set for the NOD loggers, so
			// under the default configuration this message is filtered out.
			log.info("Could not find log4j.properties in the current directory using defaults.");
		}  else {
			// Use log4j properties from the file:
			log.info("Using log4j.properties from the path: "+url.getFile());	
		}

		// No arguments, or more than eight, prints the usage and exits with status 1 before any
		// option is parsed.
		if (args.length == 0 || args.length > 8) {
			printUsageAndQuit();
		}

		log.info("Parsing command line options...");
		NolsPredictor predictor = null;
		ExecutorService executor = null;
		FastaReader reader = null;

		// Options are parsed here, but no field is usable until validateInputExitOnFailure fills
		// it; a failed check exits the JVM from inside that call.
		Parameters prms = new Parameters(args);
		try {
			prms.validateInputExitOnFailure();
			predictor = new NolsPredictor(prms);
			log.info("Initializing the predictor...");

			// The pool size is the validated thread count, which Parameters never lets exceed the
			// number of available cores.
			ExecutorFactory.initExecutor(prms.threadNum,
					ExecutorFactory.ExecutorType.SynchroniousCallerRuns);

			executor = ExecutorFactory.getExecutor();

			// Numbers start at 1 and rise by one per record read, so each runner gets a distinct
			// number for its file names.
			int count = 1;
			reader = new FastaReader(predictor.parameters.input);

			while (reader.hasNext()) {
				FastaSequence sequence = reader.next();

				log.info("Processing sequence " + sequence.getId() + " ("
						+ count + ")");
				
				String theSequence = sequence.getSequence();
				
				// A non-protein sequence is cleaned when -clean_sequence was given; otherwise it
				// stops the whole run.
				if(!SequenceUtil.isProteinSequence(theSequence)){
					if(predictor.parameters.cleanSequence){
						
						log.info("Non protein characters detected and removed from the sequence "+sequence.getId());
						theSequence = SequenceUtil.cleanProteinSequence(theSequence);
						// A new FastaSequence carries the cleaned text under the original id, and
						// the runner below receives this one instead of the original.
						sequence = new FastaSequence(sequence.getId(), theSequence);	
					} else {
						// The IOException handler below does not catch AssertionError, so the
						// finally block still waits for the runners already submitted and shuts
						// everything down; the error then leaves main and DONE is never logged.
						throw new AssertionError("The input sequence is NOT a protein sequence!\n"+ 
								"The protein sequence must only contain the following characters: "+SequenceUtil.AA+"\n"+ 
								"The predictor only works with protein sequences. "+
								"Please use -clean_sequence option if you want the predictor"+ 
								" to remove non protein characters from the sequence "+
								"before the prediction. Problematic sequence is:\n"+
								sequence);
					} 
				}	
				// Each runner is an inner instance bound to this predictor, which gives it the
				// shared formatter, Batchman wrapper and writer.
				executor.execute(predictor.new PredictorRunner(sequence, count));
				
				++count;
			}
		} catch (IOException e) {
			log.error("Exception in the main thread: " + e);
			System.err
					.println("The program cannot read/write from/to the input or output file!");
			e.printStackTrace();
		} finally {
			// predictor is null only when validation or construction failed, and in that case
			// neither the executor nor the reader has been created yet.
			if (predictor != null)
				predictor.terminateAndClose(executor, reader);
		}
		log.info("DONE");
	}

	/**
	 * Shutdown order: stop accepting work, wait for every runner to finish, shut down the Batchman
	 * service, then close the reader and finally the writer.
	 */
	private void terminateAndClose(ExecutorService executor, FastaReader reader) {
		try {
			log.info("Terminating services...");
			if(executor!=null){
				executor.shutdown();
				// Long.MAX_VALUE seconds makes the wait effectively unbounded, so execution stays
				// here until the last queued sequence has been processed and written.
				executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
			}
			// Called only after the executor has drained, because the runners call into Batchman
			// until then.
			Batchman.shutdownService();
			if (reader != null) {
				reader.close();
			}
			// Closed last because every runner writes through it.
			FileUtil.closeSilently(log, this.resultWriter);
		} catch (InterruptedException e) {
			log.error("Exception in the main thread ");
			log.error("The execution was terminated unexpectedly! ", e);
		}
	}

	/**
	 * Prints the help text and exits with status 1, including when the user asked for help with
	 * -h; nothing after a call to it runs.
	 */
	static void printUsageAndQuit() {
		System.out
				.println("\r\n"
						+ "NucleOlar localization sequence Detector v. 1.2b (28 April 2011) \r\n"
						+ "http://www.lab.example/nod \r\n"
						+ " \r\n"
						+ "Usage:\r\n"
						+ "       java -jar clinod-1.2.jar -in=inputFile <OPTIONS>\r\n\t\t\r\n"
						+ "       -in=<input file>       - required, absolute path to the input file. \r\n                                The input file expected to contain the list of \r\n                                FASTA formatted sequences.  \r\n\t\r\n"
						+ "       -out=<output file>     - optional, by default the system prints the \r\n                                output to the console. If the file exists it \r\n                                will be overridden.\r\n\t\r\n"
						+ "       -f=<output format>     - optional, defaults to MEDIUM. Possible values\r\n                                COMPLETE, FULL, MEDIUM, SHORT and MINIMAL (case\r\n                                sensitive)\r\n                                \r\n                                Where MINIMAL - contains the sequence name and\r\n                                the number of NOLS detected.  \r\n                                \r\n                                SHORT - same as MINIMAL plus coordinates of \r\n                                the NOLS \r\n                                \r\n                                MEDIUM - same as SHORT plus NOLS reported \r\n                                separately  \r\n                                \r\n                                FULL - same as MEDIUM plus scores for each \r\n                                position of the sequence. The scores are \r\n                                reported for every window of size 20 in the full\r\n                                sequence, one score per line. The scores are \r\n                                associate with the first residue of the window. \r\n                                Windows with a score above 0.8 are predicted as \r\n                                NoLSs.         \r\n                                \r\n                                COMPLETE - same as FULL plus the original \r\n                                sequence                           \r\n\r\n"
						+ "       -d=<working directory> - optional, defaults to the system temp directory\r\n"
						+ "       \t\t\t\t(defined by the \"java.io.tmpdir\" environmental \r\n"
						+ "       \t\t\t\tvariable) If the directory does not exist, it \r\n"
						+ "       \t\t\t\twill be created. However the parent directory \r\n"
						+ "       \t\t\t\tmust exist. For example if working directory is \r\n"
						+ "       \t\t\t\tset to /home/tmp and home directory does not \r\n"
						+ "       \t\t\t\texist then the execution will be terminated. \r\n"
						+ "       \t\t\t\tIf the home directory exist but tmp directory \r\n"
						+ "       \t\t\t\tdoes not, the tmp directory will be created. \r\n"
						+ "       \t\t\t\tIf the /home/tmp directory exist then it will \r\n"
						+ "       \t\t\t\tbe used. If the /home/tmp directory is not \r\n"
						+ "       \t\t\t\tempty, then any files with the same name as \r\n"
						+ "       \t\t\t\tgenerated by the program will be overridden.    \r\n\t\r\n"
						+ "       -t=<number of threads> - optional, defaults to the number of cores \r\n"
						+ "                                available on the computer. Maximum number of \r\n"
						+ "                                threads cannot be greater than the number of \r\n"
						+ "                                available cores. If multiple threads are used \r\n"
						+ "                                then the order of the sequences in the output is \r\n"
						+ "                                not the same as in the input.  \r\n"
						+ "\t\t\t\t\t         \t\r\n"
						+ "       -bm=<batchman path>    - optional, an absolute path to the Batchman \r\n"
						+ "                                executable. By default this path is searched in \r\n"
						+ "                                the environmental variable called BATCHMAN_PATH.\r\n"
						+ "                                If both are provided, the path specified in the \r\n"
						+ "                                command line takes preference. One or the other \r\n"
						+ "                                must be provided.\r\n\r\n"
						+ "       -nonols                - optional, suppresses reporting of the proteins \r\n"
						+ "                                with no NOLS detected if specified. \r\n                                                                   \r\n"
						+ "       -clean_sequence        - optional, if specified causes the predictor to \r\n"
						+ "       \t\t\t\tautomatically remove all non-protein characters \r\n"
						+ "       \t\t\t\tfrom the sequences that contains them.\r\n"
						+ "       \t\t\t\t \r\n"
						+ "       \t\t\t\tThe predictor only works with unambiguous \r\n"
						+ "       \t\t\t\tprotein sequences. Only the following characters\r\n"
						+ "       \t\t\t\tconsidered to be valid: ARNDCQEGHILKMFPSTWYV. \r\n"
						+ "       \t\t\t\tIf any other character is detected in the \r\n"
						+ "       \t\t\t\tsequence the predictor stops the execution and \r\n"
						+ "       \t\t\t\traises the exception unless this flag is \r\n"
						+ "       \t\t\t\tspecified. In this case, the predictor removes \r\n"
						+ "       \t\t\t\tinvalid characters from the sequence and writes\r\n"
						+ "       \t\t\t\tthe information about it into the log file. \r\n                                \r\n"
						+ "       -h                     - print help (this information). If this flag is \r\n                                given all other options are ignored. \r\n"
						+ "       \r\n"
						+ "NolsPredictor requires SNNS Batch Interpreter V1.0 executable which is a part of \r\n"
						+ "the Stuttgart Neural Network Simulator (SNNS) v 4.2 software suit \r\n"
						+ "available free of charge from http://www.ra.cs.uni-tuebingen.de/SNNS \r\n\r\n"
						+ "The path to the batchman executable can be specified either as BATCHMAN_PATH \r\n"
						+ "environmental variable or provided as a command line parameter.  \r\n\t\r\n"
						+ "Invocation examples: \r\n\r\n"
						+ "  Example 1: \r\n\r\n"
						+ "       clinod-1.2.jar -in=inputFile\r\n\r\n"
						+ "       The predictor loads input from inputFile, prints the predictions to the \r\n"
						+ "       console, uses system's temporary directory to store the temporary files \r\n"
						+ "       and uses the number of threads equal to the number of processor \r\n"
						+ "       cores available on the executing machine. This example assumes that \r\n"
						+ "       BATCHMAN_PATH environmental variable is defined.  \r\n\t\r\n"
						+ "  Example 2:\r\n    \r\n"
						+ "       clinod-1.2.jar -in=/homes/input.fs -out=/homes/out.txt -t=1 -d=/homes/tmp\r\n"
						+ "       -bm=/homes/bin/batchman -nonols -f=MINIMAL\r\n    \r\n"
						+ "       The predictor loads the input from the /homes/input.fs, writes output to \r\n"
						+ "       /homes/out.txt uses a single thread to perform calculations, writes \r\n"
						+ "       temporary files to /homes/tmp, uses the Batchman binary from /homes/bin\r\n"
						+ "       directory, reports results in the MINIMAL format and only for the \r\n"
						+ "       sequences where at least one NOLS has been detected.   \r\n    \r\n"
						+ "Logging: \r\n      \r\n"
						+ "       NolsPredictor uses Apache log4j library for logging. With its help it is \r\n"
						+ "       possible to track the execution progress or peer into the details of the \r\n"
						+ "       execution of the program which can help to resolve issues. For this log4j \r\n"
						+ "       should be configured to log all events at the INFO level. Level DEBUG or \r\n"
						+ "       TRACE can help if you are experiencing problems with the predictor.\r\n"
						+ "       \r\n"
						+ "       Example log4j configuration: \r\n"
						+ "       \r\n"
						+ "       logDir = .\r\n"
						+ "       log4j.logger.NOD=INFO, ACTIVITY\r\n"
						+ "       log4j.appender.ACTIVITY=org.apache.log4j.RollingFileAppender\r\n"
						+ "       log4j.appender.ACTIVITY.File=${logDir}/activity.log\r\n"
						+ "       log4j.appender.ACTIVITY.MaxFileSize=10MB\r\n"
						+ "       log4j.appender.ACTIVITY.MaxBackupIndex=10000\r\n"
						+ "       log4j.appender.ACTIVITY.layout=org.apache.log4j.PatternLayout\r\n"
						+ "       log4j.appender.ACTIVITY.layout.ConversionPattern=%d{MM-dd@HH:mm:ss} %-5p %3x - %m%n\r\n"
						+ "       \r\n"
						+ "       This configuration creates a log file called activity.log in the current \r\n"
						+ "       working directory and records all events from the program at the level \r\n"
						+ "       INFO. The activity file is renamed to activity.1 once it reaches the \r\n"
						+ "       10 Mb size and the new activity.log file is created.  \r\n"
						+ "       \r\n"
						+ "       To configure log4j, the configuration should be written into the file \r\n"
						+ "       called log4j.properties and put into the same directory as the program.\r\n"
						+ "       By default log4j is configured to output only the error messages to the \r\n"
						+ "       console.  \r\n"
						+ "       \r\n"
						+ "Performance: \r\n      \r\n"
						+ "      NolsPredictor writes 4 temporary files for a single FASTA sequence, \r\n"
						+ "      therefore for optimal performance the directory for temporary file storage \r\n"
						+ "      should ideally be located on the local hard drive, as opposed to the \r\n"
						+ "      remote storage. The predictor throughput rate is about 2 sequences per \r\n"
						+ "      second on the average computer.   \r\n         \r\n"
						+ "Citation: \r\n       \r\n"
						+ "      Jane A. Doe, John B. Roe and Alex C. Poe - \"NoD: a \r\n"
						+ "      Nucleolar localization sequence detector for eukaryotic and viral \r\n"
						+ "      proteins\" - submitted\r\n          ");
		
		
		System.exit(1);

	}
	
	/**
	 * Fallback configuration: only loggers under NOD, at ERROR and above, printed to standard
	 * output as the bare message, one per line.
	 */
	private static void defaultLog4jConf(){
		Properties prop = new Properties();
		prop.put("log4j.logger.NOD", "ERROR, stdout");
		prop.put("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
		prop.put("log4j.appender.stdout.Target", "System.out");
		prop.put("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
		prop.put("log4j.appender.stdout.layout.ConversionPattern", "%m%n");
		PropertyConfigurator.configure(prop);
	}

	/**
	 * Processes one sequence in three dependent steps that share files in the working directory
	 * keyed by seqnum: write the network input, run Batchman on that sequence's instruction file,
	 * then parse its prediction file.
	 */
	class PredictorRunner implements Runnable {

		private final int seqnum;
		
		private final FastaSequence sequence;

		public PredictorRunner(FastaSequence sequence, int count) {
			this.sequence = sequence;
			this.seqnum = count;
		}

		@Override
		public void run() {
			try {
				bm_formatter.formatInput(this.sequence, this.seqnum);
				// The instruction file name is relative and carries the sequence number; for
				// seqnum 3 it is CurrentBatchmanInstructionsFile3.txt.
				batchman.callBatchman("CurrentBatchmanInstructionsFile"+ this.seqnum + ".txt");
				parseResults(this.sequence, this.seqnum);
			} catch (NoSuchElementException e) {
				log.error(e);
			} catch (IOException e) {
				log.error(e);
			}
		}

	}

}

/*
 * Stand-in for the compbio library's FastaReader, which no package registry serves: only the
 * members that NolsPredictor calls.
 */
package compbio.data.sequence;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;

/**
 * Reads FASTA records one at a time. A record starts with a line beginning with '>', whose rest is
 * the id; the lines up to the next such line are the sequence, joined without white space. Text
 * before the first record is skipped.
 */
public class FastaReader {

	private final BufferedReader input;
	/** The header line of the next record, or null at the end of the file. */
	private String nextHeader;

	public FastaReader(String inputFile) throws FileNotFoundException {
		input = new BufferedReader(new FileReader(inputFile));
		do {
			nextHeader = readLine();
		} while (nextHeader != null && !nextHeader.startsWith(">"));
	}

	public boolean hasNext() {
		return nextHeader != null;
	}

	public FastaSequence next() {
		if (nextHeader == null)
			throw new NoSuchElementException("No more sequences");
		String id = nextHeader.substring(1).trim();
		StringBuilder sequence = new StringBuilder();
		String line;
		while ((line = readLine()) != null && !line.startsWith(">")) {
			sequence.append(line.replaceAll("\\s", ""));
		}
		nextHeader = line;
		return new FastaSequence(id, sequence.toString());
	}

	/** Closes the file; a failure to close a file that was only read loses nothing and is ignored. */
	public void close() {
		try {
			input.close();
		} catch (IOException ignored) {
		}
	}

	private String readLine() {
		try {
			return input.readLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

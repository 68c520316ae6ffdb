package NOD.cli;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Instances of this class represent the "/dev/null" output stream and are often
 * known as "the bit bucket","the black hole" etc.
 * </p>
 * 
 */
public final class NullOutputStream extends OutputStream {
	
	/**
	 * Discards every byte. OutputStream's array writes call this method, so they discard too.
	 */
	@Override
	public void write(int b) throws IOException {
		//Do nothing.
	}
}

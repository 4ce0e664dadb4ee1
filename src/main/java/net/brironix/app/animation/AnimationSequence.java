package net.brironix.app.animation;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The Class AnimationSequence.
 */
public final class AnimationSequence {

	/** The length. */
	private int		  length;
	
	/** The frame ids. */
	private int[]	  frameIds;
	
	/** The durations. */
	private int[]	  durations;

	/**
	 * Gets the length.
	 *
	 * @return the length
	 */
	public final int getLength() {
		return length;
	}

	/**
	 * Gets the frame id.
	 *
	 * @param i the i
	 * @return the frame id
	 */
	public final int getFrameId(final int i) {
		return frameIds[i];
	}

	/**
	 * Read.
	 *
	 * @param dataInputStream the data input stream
	 */
	public final void read(final DataInputStream dataInputStream) {
		try {
			// Lengths and ids are signed bytes, so values of 128 or more read as negative. A
			// negative length throws NegativeArraySizeException, which this catch does not handle.
			length = dataInputStream.readByte();
			frameIds = new int[length];
			durations = new int[length];

			for (int i = 0; i < length; i++) {
				// Each entry is a pair of one frame-id byte and one duration byte, interleaved.
				frameIds[i] = dataInputStream.readByte();
				durations[i] = dataInputStream.readByte();
			}
		}
		catch (final IOException e) {
			// On a read error the arrays stay partly filled with zeros.
			e.printStackTrace();
		}
	}

	/**
	 * Gets the duration.
	 *
	 * @param i the i
	 * @return the duration
	 */
	public final int getDuration(final int i) {
		return durations[i];
	}

}

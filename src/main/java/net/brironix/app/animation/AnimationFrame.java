package net.brironix.app.animation;

import android.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The Class AnimationFrame.
 */
public final class AnimationFrame {

	/** The parts. */
	private SpritePart[]	parts;

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 * @param x the x
	 * @param y the y
	 * @param animData the anim data
	 */
	public final void draw(final Canvas canvas, final int x, final int y, final AnimationData animData) {
		// Parts are drawn in stored order, so later parts overdraw earlier ones.
		for (int i = 0; i < parts.length; i++) {
			parts[i].draw(canvas, x, y, animData);
		}
	}

	/**
	 * Read.
	 *
	 * @param dataInputStream the data input stream
	 */
	public final void read(final DataInputStream dataInputStream) {
		try {
			//Skip one unused byte.
			dataInputStream.readByte();

			// The part count is a 4-byte int, unlike the byte-sized counts in sequences.
			final int partLength = dataInputStream.readInt();

			parts = new SpritePart[partLength];

			//Read the part.
			for (int i = 0; i < partLength; i++) {
				parts[i] = new SpritePart();
				parts[i].read(dataInputStream);
			}
		}
		catch (final IOException e) {
			e.printStackTrace();
		}
	}
}

package net.brironix.app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class AnimationData.
 */
public final class AnimationData {

	/** The bitmaps. */
	private Bitmap[]			bitmaps;
	
	/** The frames. */
	private AnimationFrame[]	frames;
	
	/** The sequences. */
	private AnimationSequence[]	sequences;
	
	/** The bitmap count. */
	private int					bitmapCount;
	
	/** The frame count. */
	private int					frameCount;
	
	/** The sequence count. */
	private int					sequenceCount;

	/**
	 * Gets the sequence.
	 *
	 * @param actionIndex the action index
	 * @return the sequence
	 */
	public final AnimationSequence getSequence(final int actionIndex) {
		// Throws if the action index is outside the sequences read from the file.
		return sequences[actionIndex];
	}

	/**
	 * Draw frame.
	 *
	 * @param canvas the canvas
	 * @param frameIndex the frame index
	 * @param x the x
	 * @param y the y
	 */
	public final void drawFrame(final Canvas canvas, final int frameIndex, final int x, final int y) {
		// A bad frame index is logged and skipped, so one bad frame never stops the draw loop.
		try {
			frames[frameIndex].draw(canvas, x, y, this);
		}
		catch (final Exception e) {
			Log.e("Animation", "frameIndex = " + frameIndex);
			e.printStackTrace();
		}
	}

	/**
	 * Load.
	 *
	 * @param rawInputStream the raw input stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public final void load(final InputStream rawInputStream) throws IOException {
		// Layout is three count-prefixed blocks in a fixed order: bitmaps, frames, sequences.
		// Reordering any read breaks everything after it.
		final DataInputStream dataInputStream = new DataInputStream(rawInputStream);
		final BitmapFactory.Options options = new BitmapFactory.Options();

		// ARGB_4444 halves memory per pixel compared with ARGB_8888, at the cost of colour depth.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		bitmapCount = dataInputStream.readInt();
		bitmaps = new Bitmap[bitmapCount];

		for (int i = 0; i < bitmapCount; i++) {
			// Each bitmap is stored as a length-prefixed encoded image; readFully throws
			// EOFException if the data is short.
			byte temp[] = new byte[dataInputStream.readInt()];

			dataInputStream.readFully(temp);
			// decodeByteArray returns null for undecodable bytes, and that null is stored in the
			// slot.
			bitmaps[i] = BitmapFactory.decodeByteArray(temp, 0, temp.length, options);
		}

		frameCount = dataInputStream.readInt();
		frames = new AnimationFrame[frameCount];

		for (int i = 0; i < frameCount; i++) {
			frames[i] = new AnimationFrame();
			frames[i].read(dataInputStream);
		}

		sequenceCount = dataInputStream.readInt();
		sequences = new AnimationSequence[sequenceCount];

		for (int i = 0; i < sequenceCount; i++) {
			sequences[i] = new AnimationSequence();
			sequences[i].read(dataInputStream);
		}

		// Closing the wrapper also closes the raw resource stream passed in.
		dataInputStream.close();
	}

	/**
	 * Gets the bitmap.
	 *
	 * @param avatarBitmap the avatar bitmap
	 * @return the bitmap
	 */
	public final Bitmap getBitmap(final int avatarBitmap) {
		return bitmaps[avatarBitmap];
	}

}

package net.brironix.app.animation;

import android.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;

import net.brironix.app.pinball.free.engine.BitmapHelper;

/**
 * The Class SpritePart.
 */
public final class SpritePart {

	/** The bitmap index. */
	private byte			bitmapIndex;
	
	/** The layer. */
	private byte			layer;
	
	/** The offset x. */
	private short			offsetX;
	
	/** The offset y. */
	private short			offsetY;

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 * @param x the x
	 * @param y the y
	 * @param animData the anim data
	 */
	public final void draw(final Canvas canvas, final int x, final int y, final AnimationData animData) {
		// Offsets are relative to the frame origin; bitmapIndex must be a valid index into the
		// animation's bitmaps.
		canvas.drawBitmap(animData.getBitmap(bitmapIndex), x + offsetX, y + offsetY, BitmapHelper.paint);
	}

	/**
	 * Read.
	 *
	 * @param dataInputStream the data input stream
	 */
	public final void read(final DataInputStream dataInputStream) {
		// Record layout is byte, byte, short, short, six bytes per part. A read error leaves the
		// remaining fields at zero and is only printed.
		try {
			bitmapIndex = dataInputStream.readByte();
			// The layer is read to keep the stream aligned, but nothing here uses it.
			layer = dataInputStream.readByte();
			offsetX = dataInputStream.readShort();
			offsetY = dataInputStream.readShort();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

}

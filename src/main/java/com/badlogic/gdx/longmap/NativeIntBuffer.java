/*
 * Returns a direct 4-byte buffer in native byte order, viewed as an IntBuffer holding exactly one
 * int.
 */
package com.badlogic.gdx.longmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class NativeIntBuffer {
	public static IntBuffer allocateIntBuffer() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(4);
		buffer.order(ByteOrder.nativeOrder());
		return buffer.asIntBuffer();
	}
}

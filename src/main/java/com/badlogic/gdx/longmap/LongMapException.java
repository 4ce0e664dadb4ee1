/*
 * An unchecked exception carrying only a detail message.
 */
package com.badlogic.gdx.longmap;

public final class LongMapException extends RuntimeException {
	public LongMapException(String detailMessage) {
		super(detailMessage);
	}
}

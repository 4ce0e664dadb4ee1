/*
 * The shared cursor for one LongMap: the current slot index and chain entry. iterator() returns
 * the same LongMapIterator every time, and that iterator advances this cursor.
 */
package com.badlogic.gdx.longmap;

import java.util.Iterator;

final class LongMapIterable implements Iterable {
	final LongMap map;

	LongMapIterable(LongMap map) {
		this.map = map;
		this.index = -1;
		this.current = null;
		this.iterator = new LongMapIterator(this);
	}

	@Override
	public final Iterator iterator() {
		return this.iterator;
	}

	int index;
	LongMapEntry current;
	private Iterator iterator;
}

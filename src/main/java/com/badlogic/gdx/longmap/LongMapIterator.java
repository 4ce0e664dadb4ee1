/*
 * Walks a LongMap slot by slot and down each chain, keeping its position in the shared
 * LongMapIterable.
 */
package com.badlogic.gdx.longmap;

import java.util.Iterator;

final class LongMapIterator implements Iterator {
	LongMapIterator(LongMapIterable iterable) {
		this.iterable = iterable;
	}

	private boolean advance() {
		while (true) {
			this.iterable.index++;
			// Past the last slot the cursor stays at the end, so further hasNext calls return
			// false until entries() resets it.
			if (this.iterable.index >= this.iterable.map.table.length) {
				return false;
			}
			if (this.iterable.map.table[this.iterable.index] != null) {
				this.iterable.current = this.iterable.map.table[this.iterable.index];
				return true;
			}
		}
	}

	// Moves to the next entry; next() then returns its value.
	@Override
	public final boolean hasNext() {
		// Each call moves the cursor, so call hasNext exactly once before each next(); calling it
		// twice skips an entry.
		if (this.iterable.current == null) {
			if (!advance())
				return false;
		} else {
			if (this.iterable.current.next == null) {
				if (!advance())
					return false;
			} else
				this.iterable.current = this.iterable.current.next;
		}
		return true;
	}

	@Override
	public final Object next() {
		return this.iterable.current.value;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException("not implemented");
	}

	private LongMapIterable iterable;
}

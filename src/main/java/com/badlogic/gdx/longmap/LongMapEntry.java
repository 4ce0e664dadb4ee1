/*
 * A chain node holding one long key, its value and the next node.
 */
package com.badlogic.gdx.longmap;

final class LongMapEntry {
	LongMapEntry(long k, Object val, LongMapEntry n) {
		key = k;
		value = (val);
		next = n;
	}

	LongMapEntry next;
	final long key;
	Object value;
}

/*
 * A hash map from primitive long keys to objects. It uses chaining in a power-of-two table indexed
 * by the key's low bits. put inserts at the head of a chain and doubles the table past the
 * threshold. entries() hands out one shared iterable whose cursor LongMapIterator advances.
 */
package com.badlogic.gdx.longmap;

public final class LongMap {
	private LongMapIterable entries = new LongMapIterable(this);
	private int capacity = 1;
	private float loadFactor;

	/**
	 * Resets and returns the same object each call, so a new iteration restarts any loop still in
	 * progress.
	 */
	public final Iterable entries() {
		this.entries.index = -1;
		this.entries.current = null;
		return this.entries;
	}

	private LongMap() {
		// Capacity doubles from 1 up to 128, giving threshold 96 and mask 127.
		while (this.capacity < 100) {
			this.capacity <<= 1;
		}

		this.loadFactor = 0.75f;
		this.threshold = (int) (this.capacity * 0.75f);

		this.table = new LongMapEntry[this.capacity];
		this.mask = this.capacity - 1;
	}

	public LongMap(byte unused) {
		this();
	}

	public final Object get(long key) {
		// Masking keeps the index in range even for negative keys; for example, key −1 maps to
		// slot 127.
		int i = (int) (mask & key);
		for (LongMapEntry e = this.table[i]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	public final Object put(long key, Object value) {
		int i = (int) (this.mask & key);

		LongMapEntry e;
		for (e = this.table[i]; e != null; e = e.next) {
			if (e.key == key) {
				Object oldValue = e.value;
				e.value = value;
				return oldValue;
			}
		}

		this.table[i] = new LongMapEntry(key, value, this.table[i]);

		// Doubles the table and rehashes all chains once the threshold is passed.
		if (this.size++ >= this.threshold) {
			// The test uses the size before this insert, so the 97th distinct key in a fresh map
			// grows the table to 256 slots with threshold 192.
			int newCapacity = this.capacity * 2;
			LongMapEntry[] newTable = new LongMapEntry[newCapacity];
			LongMapEntry[] source = this.table;
			int newMask = newCapacity - 1;

			for (int j = 0; j < source.length; j++) {
				LongMapEntry entry = source[j];
				if (entry != null) {
					source[j] = null;
					do {
						LongMapEntry next = entry.next;
						int k = (int) (entry.key & newMask);
						entry.next = newTable[k];
						newTable[k] = entry;
						entry = next;
					} while (entry != null);
				}
			}

			this.table = newTable;
			this.capacity = newCapacity;
			this.threshold = (int) (newCapacity * this.loadFactor);
			this.mask = this.capacity - 1;
		}

		return null;
	}

	public final Object remove(long key) {
		int i = (int) (mask & key);
		LongMapEntry prev = table[i];
		LongMapEntry e = prev;

		while (e != null) {
			LongMapEntry next = e.next;
			if (e.key == key) {
				this.size -= 1;
				if (prev == e) {
					table[i] = next;
				} else {
					prev.next = next;
				}
				return e.value;
			}
			prev = e;
			e = next;
		}

		return null;
	}

	LongMapEntry[] table;
	private int mask;
	private int threshold;
	private int size;
}

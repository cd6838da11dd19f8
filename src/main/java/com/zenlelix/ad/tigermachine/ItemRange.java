/*
 * Inclusive index range given by start and count. getEnd is start+count-1, so start 3 with count 2
 * covers 3 and 4. A count of 0 contains no index.
 */
package com.zenlelix.ad.tigermachine;

public final class ItemRange {
	private int start;
	private int count;

	public ItemRange() {
		this(0, 0);
	}

	public ItemRange(int start, int count) {
		this.start = start;
		this.count = count;
	}

	public final int getStart() {
		return start;
	}

	public final int getEnd() {
		return start + count - 1;
	}

	public final int getCount() {
		return count;
	}

	public final boolean contains(int index) {
		return index >= start && index <= getEnd();
	}
}

package com.tormetra.publiccode.entity;

/**
 * One counted user action: its detect type and the time it happened, in milliseconds.
 */
public class ClickRecord {
	private int type;
	private long time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

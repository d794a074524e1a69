/*
 * Serializable pair of a long timestamp and an int isdel value, both set to 0 at construction
 * until their setters replace them.
 */
package com.cy.browser.entity;

import java.io.Serializable;

public class ModifyQueueArrEntity implements Serializable {
	private long timestamp = 0;
	private int isdel = 0;
	
	
	public int getIsdel() {
		return isdel;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	
	
}

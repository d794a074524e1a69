/*
 * Serializable option entry pairing a display string with an int speed, plus a pick flag that
 * marks the entry as chosen.
 */
package com.cy.browser.entity;

import java.io.Serializable;

public class ReadSpeedBean implements Serializable {
	private String speedstr;
	private boolean pick;
	private int speed;

	/**
	 * Assigns all three fields as given; each can be changed later through its setter.
	 */
	public ReadSpeedBean(String speedstr, boolean pick, int speed) {
		super();
		this.speedstr = speedstr;
		this.pick = pick;
		this.speed = speed;
	}

	public int getSpeed() {
		return speed;
	}

	public String getSpeedstr() {
		return speedstr;
	}

	public boolean isPick() {
		return pick;
	}

	public void setPick(boolean pick) {
		this.pick = pick;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setSpeedstr(String speedstr) {
		this.speedstr = speedstr;
	}

}

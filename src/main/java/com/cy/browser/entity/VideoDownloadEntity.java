/*
 * Read-only record of one video download: source url, state, bytes downloaded, file name, two
 * timestamps and the orientation for full-screen play. All fields are private and are only read
 * through the getters.
 */
package com.cy.browser.entity;

/**
 * A video download as stored by the download list; state 4 means finished.
 */
public class VideoDownloadEntity {
	private String url;
	private int state;
	private long downloadSize;
	private String fileName;
	private long firstTimestamp;
	private long downloadTime;
	private int fullScreenOrientation;

	public String getUrl() {
		return url;
	}

	public int getState() {
		return state;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFirstTimestamp() {
		return firstTimestamp;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public int getFullScreenOrientation() {
		return fullScreenOrientation;
	}
}

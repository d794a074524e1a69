package com.cy.browser.utils;

/**
 * One row of the home page's news list (IfengNwesAdp): title, time, source, thumbnail and the
 * url a tap opens.
 */
public class NewsItem {
	private String title;
	private String time;
	private String source;
	private String imageUrl;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getSource() {
		return source;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}

/*
 * Mutable holder for a bookmark's title and URL, each filled in through setters.
 */
package com.cy.browser.entity;

public class BookmarkEntity {
	private String title;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

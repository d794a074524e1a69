package com.cy.browser.utils;

/**
 * One cell of the home page's game grid or phone grid: a title, an icon url and the url to open
 * (the phone grid keeps the number to dial in the url slot).
 */
public class GameItem {
	private String title;
	private String imageUrl;
	private String url;

	public GameItem() {
	}

	public GameItem(String title, String imageUrl, String url) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

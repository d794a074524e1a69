package com.cy.browser.utils;

/**
 * One site row of the lable table as read by position: type is its positionid (4 fixed, 5 all,
 * 6 service sites of the home page), siteId the site id the server sent with it.
 */
public class PositionLabelEntity {
	private String title;
	private String url;
	private String img;
	private int type;
	private int siteId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
}

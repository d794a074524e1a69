/*
 * Mutable record of eight fields: the ints id, parentId, position and sortOrder, and the strings
 * title, url, tag and summary. Each field has one getter and one setter, and nothing is validated,
 * so unset ints read as 0 and unset strings as null. The single-letter parameter p in three
 * setters is stored exactly as passed.
 */
package com.cy.browser.entity;

public class FolderEntity {
	private int id;
	private String title;
	private String url;
	private int position;
	private int sortOrder;
	private String tag;
	private String summary;
	private int parentId;

	public String getSummary() {
		return summary;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getUrl() {
		return url;
	}

	public int getPosition() {
		return position;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public int getParentId() {
		return parentId;
	}

	public void setPosition(int p) {
		position = p;
	}

	public void setSortOrder(int p) {
		sortOrder = p;
	}

	public void setParentId(int p) {
		parentId = p;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getId() {
		return id;
	}
}

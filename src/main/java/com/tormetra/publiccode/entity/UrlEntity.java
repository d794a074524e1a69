package com.tormetra.publiccode.entity;

import java.io.Serializable;

/**
 * One row of the record table: type 1 is browse history, type 2 a bookmark; filetype 1 marks a
 * folder, whose timestamp is the parentfileid of its children.
 */
public class UrlEntity implements Serializable {
	private String title;
	private String url;
	private long timestamp;
	private int type;
	private int weight;
	private int filetype;
	private long orderby;
	private long parentfileid;
	private String urlKey;
	/** Selection state of the row in the list screens; not stored. */
	public boolean isCheck;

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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public long getOrderby() {
		return orderby;
	}

	public void setOrderby(long orderby) {
		this.orderby = orderby;
	}

	public long getParentfileid() {
		return parentfileid;
	}

	public void setParentfileid(long parentfileid) {
		this.parentfileid = parentfileid;
	}

	public void setCheck(boolean check) {
		this.isCheck = check;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}
}

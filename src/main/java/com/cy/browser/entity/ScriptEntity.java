/*
 * Serializable record of one script entry: id, title, domain, a download id, an int switchtype,
 * the jshtml text, a rule count, an addtime string and an addfrom value. It can be built empty and
 * filled through setters, or built in one step by the nine-argument constructor. Every field has a
 * plain getter and setter without validation.
 */
package com.cy.browser.entity;

import java.io.Serializable;

public class ScriptEntity implements Serializable {
	private int id;
	private String title;
	private String domain;
	/**
	 * Starts at -1000 rather than 0 when the object comes from the no-argument constructor; the
	 * full constructor overwrites it with its argument.
	 */
	private int downloadid = -1000;
	private int switchtype;
	private String jshtml;
	private int rulecount;
	private String addtime;
	/**
	 * Starts at 0 explicitly; the no-argument constructor keeps that value and the full
	 * constructor replaces it.
	 */
	private int addfrom = 0;
	
	
	
	
	/**
	 * Leaves the field defaults in place: downloadid -1000, addfrom 0, the other ints 0 and the
	 * strings null.
	 */
	public ScriptEntity() {
		super();
	}
	
	public int getAddfrom() {
		return addfrom;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getDomain() {
		return domain;
	}
	public int getDownloadid() {
		return downloadid;
	}
	public int getId() {
		return id;
	}
	public String getJshtml() {
		return jshtml;
	}
	public int getRulecount() {
		return rulecount;
	}
	public int getSwitchtype() {
		return switchtype;
	}
	public String getTitle() {
		return title;
	}
	
	public void setAddfrom(int addfrom) {
		this.addfrom = addfrom;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setDownloadid(int downloadid) {
		this.downloadid = downloadid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setJshtml(String jshtml) {
		this.jshtml = jshtml;
	}
	public void setRulecount(int rulecount) {
		this.rulecount = rulecount;
	}
	public void setSwitchtype(int switchtype) {
		this.switchtype = switchtype;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Sets all nine fields from its arguments in declaration order, so none of the field defaults
	 * survive.
	 */
	public ScriptEntity(int id, String title, String domain, int downloadid,
			int switchtype, String jshtml, int rulecount,
			String addtime, int addfrom) {
		super();
		this.id = id;
		this.title = title;
		this.domain = domain;
		this.downloadid = downloadid;
		this.switchtype = switchtype;
		this.jshtml = jshtml;
		this.rulecount = rulecount;
		this.addtime = addtime;
		this.addfrom = addfrom;
	}
	
}

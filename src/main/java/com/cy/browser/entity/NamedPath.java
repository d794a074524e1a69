/*
 * Mutable holder of a name, a path string and an int count, each exposed through a plain getter
 * and setter with no checks.
 */
package com.cy.browser.entity;

public class NamedPath {
	private String name;
	private String path;
	private int count;

	public String getPath() {
		return path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public int getCount() {
		return count;
	}
}

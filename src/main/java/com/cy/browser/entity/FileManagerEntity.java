/*
 * Serializable pair of a file category's name and the number of files counted for it; the name
 * starts null and the count 0 until the setters run.
 */
package com.cy.browser.entity;

import java.io.Serializable;

public class FileManagerEntity implements Serializable {
	private String categryName;// 文件类型名称
	private int categryNum;// 相对应类型文件数量

	public String getCategryName() {
		return categryName;
	}

	public int getCategryNum() {
		return categryNum;
	}

	public void setCategryName(String categryName) {
		this.categryName = categryName;
	}

	public void setCategryNum(int categryNum) {
		this.categryNum = categryNum;
	}

}

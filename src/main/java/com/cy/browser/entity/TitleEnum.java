package com.cy.browser.entity;

/**
 * Order fixes ordinals, so new constants go at the end if ordinals are relied on.
 */
public enum TitleEnum {
	// INDEX 首页，INPUTURL 输入网址，WEBSITE 网页
	INDEX, INPUTURL, WEBSITE,SEARCH, HOME;

}

package com.cy.browser.entity;

/**
 * The page a tab shows, as kept for the history: saved tells whether it has been written already.
 */
public class PageRecordEntity {
	public boolean saved;
	public String title;
	public String url;
}

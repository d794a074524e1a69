/*
 * Three constants, GETACCESS_TOKEN, GETOPNID and GETUNIONID, with no fields or methods.
 */
package com.cy.browser.entity;

public enum WechatEnum {

	GETACCESS_TOKEN,GETOPNID, GETUNIONID;

}

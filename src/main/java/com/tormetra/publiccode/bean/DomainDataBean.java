/*
 * Serializable holder for one string value, starts, read and written through a plain getter and
 * setter.
 */
package com.tormetra.publiccode.bean;

import java.io.Serializable;

/**
 * Description: 用于封装域名检测返回的数据
 */

public class DomainDataBean implements Serializable {
    private String starts;

    public String getStarts() {
        return starts;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }
}

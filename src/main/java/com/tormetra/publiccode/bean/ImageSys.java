/*
 * Serializable image record whose path, dimensions, size, id and dataModified are all public
 * string fields with no accessors.
 */
package com.tormetra.publiccode.bean;

import java.io.Serializable;

public class ImageSys implements Serializable {
    private static final long serialVersionUID = 1608152225175673220L;

    public String path;
    public String width;
    public String height;
    public String size;
    public String id;
    public String dataModified;

}

package com.cy.browser.view;

/**
 * A point of an animated path; tag is free for the animation's use.
 */
public class Point2D {
    public int x;
    public int y;
    public int tag;

    public Point2D(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

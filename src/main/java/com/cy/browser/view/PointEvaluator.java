package com.cy.browser.view;

import android.animation.TypeEvaluator;

/**
 * Moves along a quadratic curve from the start point to the end point, bent towards the control
 * point.
 */
public class PointEvaluator implements TypeEvaluator<Point2D> {
    private final Point2D controlPoint;

    public PointEvaluator(Point2D controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public Point2D evaluate(float t, Point2D start, Point2D end) {
        float u = 1 - t;
        int x = (int) (u * u * start.x + 2 * t * u * controlPoint.x + t * t * end.x);
        int y = (int) (u * u * start.y + 2 * t * u * controlPoint.y + t * t * end.y);
        Point2D point = new Point2D(x, y);
        point.tag = (int) (t * 100);
        return point;
    }
}

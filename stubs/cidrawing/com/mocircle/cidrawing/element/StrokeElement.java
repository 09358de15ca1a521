// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.element;

import android.graphics.Path;
import android.graphics.PointF;

/** A freehand stroke, smoothed with quadratic curves through the midpoints of its touch points. */
public class StrokeElement extends DrawElement {

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    @Override
    protected Path getPath() {
        Path path = new Path();
        PointF first = points.get(0);
        path.moveTo(first.x, first.y);
        for (int i = 1; i < points.size(); i++) {
            PointF previous = points.get(i - 1);
            PointF current = points.get(i);
            path.quadTo(previous.x, previous.y, (previous.x + current.x) / 2, (previous.y + current.y) / 2);
        }
        PointF last = points.get(points.size() - 1);
        path.lineTo(last.x, last.y);
        return path;
    }
}

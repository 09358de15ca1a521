// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode.selection;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** The area a selection drag draws: the touch points from down to up. */
public abstract class SelectionMode {

    protected final List<PointF> points = new ArrayList<>();

    public void start(float x, float y) {
        points.clear();
        points.add(new PointF(x, y));
    }

    public void extend(float x, float y) {
        points.add(new PointF(x, y));
    }

    public void move(float dx, float dy) {
        for (PointF point : points) {
            point.offset(dx, dy);
        }
    }

    public void clear() {
        points.clear();
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public abstract Path getPath();

    public abstract boolean contains(float x, float y);

    /** The rectangle between the first and the last touch point. */
    protected RectF getBounds() {
        PointF a = points.get(0);
        PointF b = points.get(points.size() - 1);
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }
}

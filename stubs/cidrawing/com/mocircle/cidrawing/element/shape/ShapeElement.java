// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.element.shape;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mocircle.cidrawing.element.DrawElement;

/** A shape dragged out from a start point to an end point. */
public abstract class ShapeElement extends DrawElement {

    public void setStart(float x, float y) {
        points.clear();
        points.add(new PointF(x, y));
        points.add(new PointF(x, y));
    }

    public void setEnd(float x, float y) {
        points.get(1).set(x, y);
    }

    protected RectF getBounds() {
        PointF a = points.get(0);
        PointF b = points.get(1);
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }
}

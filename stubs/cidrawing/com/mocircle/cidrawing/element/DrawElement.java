// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** Something drawn: its defining points and its own copy of the paint. */
public abstract class DrawElement {

    protected final List<PointF> points = new ArrayList<>();
    private Paint paint;

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    protected abstract Path getPath();

    /** A polyline along what is drawn, for touching and selecting. */
    public List<PointF> getOutline() {
        return points;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(getPath(), paint);
    }

    public void move(float dx, float dy) {
        for (PointF point : points) {
            point.offset(dx, dy);
        }
    }

    /** Whether (x, y) lies on the drawn line, within half its width plus the tolerance. */
    public boolean hitTest(float x, float y, float tolerance) {
        List<PointF> outline = getOutline();
        float reach = paint.getStrokeWidth() / 2 + tolerance;
        for (int i = 0; i < outline.size(); i++) {
            PointF a = outline.get(Math.max(i - 1, 0));
            PointF b = outline.get(i);
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float lengthSquared = dx * dx + dy * dy;
            float t = lengthSquared == 0 ? 0
                    : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
            if (Math.hypot(x - a.x - t * dx, y - a.y - t * dy) <= reach) {
                return true;
            }
        }
        return false;
    }
}

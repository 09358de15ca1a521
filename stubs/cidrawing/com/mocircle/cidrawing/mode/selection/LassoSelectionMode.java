// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode.selection;

import android.graphics.Path;
import android.graphics.PointF;

/** The polygon traced by the finger, closed from the last point back to the first. */
public class LassoSelectionMode extends SelectionMode {

    @Override
    public Path getPath() {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            path.lineTo(point.x, point.y);
        }
        path.close();
        return path;
    }

    @Override
    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}

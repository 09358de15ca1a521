// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.element.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

/** The outline of the rectangle between the start point and the end point. */
public class RectElement extends ShapeElement {

    @Override
    protected Path getPath() {
        Path path = new Path();
        path.addRect(getBounds(), Path.Direction.CW);
        return path;
    }

    @Override
    public List<PointF> getOutline() {
        RectF r = getBounds();
        return Arrays.asList(new PointF(r.left, r.top), new PointF(r.right, r.top),
                new PointF(r.right, r.bottom), new PointF(r.left, r.bottom), new PointF(r.left, r.top));
    }
}

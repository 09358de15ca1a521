// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.element.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** The outline of the oval fitting the rectangle between the start point and the end point. */
public class CircleElement extends ShapeElement {

    @Override
    protected Path getPath() {
        Path path = new Path();
        path.addOval(getBounds(), Path.Direction.CW);
        return path;
    }

    @Override
    public List<PointF> getOutline() {
        RectF r = getBounds();
        List<PointF> outline = new ArrayList<>();
        for (int i = 0; i <= 36; i++) {
            double angle = Math.PI * i / 18;
            outline.add(new PointF(r.centerX() + (float) Math.cos(angle) * r.width() / 2,
                    r.centerY() + (float) Math.sin(angle) * r.height() / 2));
        }
        return outline;
    }
}

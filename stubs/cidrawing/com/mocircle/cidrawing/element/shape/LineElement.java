// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.element.shape;

import android.graphics.Path;

/** A straight line from the start point to the end point. */
public class LineElement extends ShapeElement {

    @Override
    protected Path getPath() {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        path.lineTo(points.get(1).x, points.get(1).y);
        return path;
    }
}

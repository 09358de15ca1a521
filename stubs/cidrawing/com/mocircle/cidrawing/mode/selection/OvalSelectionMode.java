// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode.selection;

import android.graphics.Path;
import android.graphics.RectF;

/** The oval fitting the rectangle dragged out from down to up. */
public class OvalSelectionMode extends SelectionMode {

    @Override
    public Path getPath() {
        Path path = new Path();
        path.addOval(getBounds(), Path.Direction.CW);
        return path;
    }

    @Override
    public boolean contains(float x, float y) {
        if (points.isEmpty()) {
            return false;
        }
        RectF r = getBounds();
        float dx = (x - r.centerX()) / (r.width() / 2);
        float dy = (y - r.centerY()) / (r.height() / 2);
        return dx * dx + dy * dy <= 1;
    }
}

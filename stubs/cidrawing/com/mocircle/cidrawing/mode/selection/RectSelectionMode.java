// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode.selection;

import android.graphics.Path;

/** The rectangle dragged out from down to up. */
public class RectSelectionMode extends SelectionMode {

    @Override
    public Path getPath() {
        Path path = new Path();
        path.addRect(getBounds(), Path.Direction.CW);
        return path;
    }

    @Override
    public boolean contains(float x, float y) {
        return !points.isEmpty() && getBounds().contains(x, y);
    }
}

// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing;

import android.graphics.Canvas;

import com.mocircle.cidrawing.element.DrawElement;

import java.util.ArrayList;
import java.util.List;

/** Layers of elements, drawn in order; new elements go into the selected layer. */
public class ElementManager {

    private final List<List<DrawElement>> layers = new ArrayList<>();
    private List<DrawElement> currentLayer;

    public void createNewLayer() {
        layers.add(new ArrayList<>());
    }

    public void selectFirstVisibleLayer() {
        currentLayer = layers.get(0);
    }

    /** The selected layer's elements, bottom first; modes add, remove and move them here. */
    public List<DrawElement> getCurrentLayer() {
        return currentLayer;
    }

    void draw(Canvas canvas) {
        for (List<DrawElement> layer : layers) {
            for (DrawElement element : layer) {
                element.draw(canvas);
            }
        }
    }
}

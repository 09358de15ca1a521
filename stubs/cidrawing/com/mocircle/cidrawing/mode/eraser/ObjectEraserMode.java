// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode.eraser;

import android.view.MotionEvent;

import com.mocircle.cidrawing.element.DrawElement;
import com.mocircle.cidrawing.mode.DrawingMode;

import java.util.ArrayList;
import java.util.List;

/** Down and move remove the topmost element under the finger; up makes the gesture's removals one undo step. */
public class ObjectEraserMode extends DrawingMode {

    /** How far (in pixels) beyond an element's line a touch still reaches it. */
    private static final float TOUCH_TOLERANCE = 16;

    private final List<DrawElement> erased = new ArrayList<>();
    private final List<Integer> erasedIndexes = new ArrayList<>();

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                erased.clear();
                erasedIndexes.clear();
                eraseAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                eraseAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                eraseAt(event.getX(), event.getY());
                if (!erased.isEmpty()) {
                    List<DrawElement> layer = getLayer();
                    List<DrawElement> elements = new ArrayList<>(erased);
                    List<Integer> indexes = new ArrayList<>(erasedIndexes);
                    board.getOperationManager().addOperation(() -> {
                        for (int i = elements.size() - 1; i >= 0; i--) {
                            layer.add(indexes.get(i), elements.get(i));
                        }
                    });
                }
                break;
        }
    }

    private void eraseAt(float x, float y) {
        List<DrawElement> layer = getLayer();
        for (int i = layer.size() - 1; i >= 0; i--) {
            if (layer.get(i).hitTest(x, y, TOUCH_TOLERANCE)) {
                erased.add(layer.remove(i));
                erasedIndexes.add(i);
                return;
            }
        }
    }
}

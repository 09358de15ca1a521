// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.mocircle.cidrawing.element.DrawElement;
import com.mocircle.cidrawing.mode.selection.LassoSelectionMode;
import com.mocircle.cidrawing.mode.selection.SelectionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A drag outside the current selection draws a new selection; on up, the elements lying wholly
 * inside it are selected. A drag starting inside the selection moves the selected elements
 * (one undo step).
 */
public class PointerMode extends DrawingMode {

    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DrawElement> selected = new ArrayList<>();
    private SelectionMode selectionMode = new LassoSelectionMode();
    private boolean moving;
    private float lastX;
    private float lastY;
    private float movedX;
    private float movedY;

    public PointerMode() {
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.GRAY);
        selectionPaint.setStrokeWidth(2);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moving = !selected.isEmpty() && selectionMode.contains(x, y);
                if (moving) {
                    movedX = 0;
                    movedY = 0;
                } else {
                    selected.clear();
                    selectionMode.start(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (moving) {
                    for (DrawElement element : selected) {
                        element.move(x - lastX, y - lastY);
                    }
                    selectionMode.move(x - lastX, y - lastY);
                    movedX += x - lastX;
                    movedY += y - lastY;
                } else {
                    selectionMode.extend(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    finishGesture();
                }
                break;
        }
        lastX = x;
        lastY = y;
    }

    private void finishGesture() {
        if (moving) {
            if (movedX != 0 || movedY != 0) {
                List<DrawElement> elements = new ArrayList<>(selected);
                float dx = movedX;
                float dy = movedY;
                board.getOperationManager().addOperation(() -> {
                    for (DrawElement element : elements) {
                        element.move(-dx, -dy);
                    }
                    selected.clear();
                    selectionMode.clear();
                });
            }
            return;
        }
        for (DrawElement element : getLayer()) {
            if (isInsideSelection(element)) {
                selected.add(element);
            }
        }
        if (selected.isEmpty()) {
            selectionMode.clear();
        }
    }

    private boolean isInsideSelection(DrawElement element) {
        for (PointF point : element.getOutline()) {
            if (!selectionMode.contains(point.x, point.y)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!selectionMode.isEmpty()) {
            canvas.drawPath(selectionMode.getPath(), selectionPaint);
        }
    }
}

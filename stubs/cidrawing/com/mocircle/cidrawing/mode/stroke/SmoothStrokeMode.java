// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode.stroke;

import android.view.MotionEvent;

import com.mocircle.cidrawing.element.StrokeElement;
import com.mocircle.cidrawing.mode.DrawingMode;

/** Down starts a stroke with the current paint, move extends it, up ends it (one undo step). */
public class SmoothStrokeMode extends DrawingMode {

    private StrokeElement stroke;

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new StrokeElement();
                stroke.setPaint(copyPaint());
                stroke.addPoint(event.getX(), event.getY());
                getLayer().add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.addPoint(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    stroke.addPoint(event.getX(), event.getY());
                    recordInsert(stroke);
                    stroke = null;
                }
                break;
        }
    }
}

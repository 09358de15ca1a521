// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode;

import android.view.MotionEvent;

import com.mocircle.cidrawing.element.shape.LineElement;
import com.mocircle.cidrawing.element.shape.ShapeElement;

/** Down starts a shape of the chosen type with the current paint, move and up drag its end point. */
public class InsertShapeMode extends DrawingMode {

    private Class<? extends ShapeElement> shapeType = LineElement.class;
    private ShapeElement shape;

    public void setShapeType(Class<? extends ShapeElement> shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    shape = shapeType.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                shape.setPaint(copyPaint());
                shape.setStart(event.getX(), event.getY());
                getLayer().add(shape);
                break;
            case MotionEvent.ACTION_MOVE:
                if (shape != null) {
                    shape.setEnd(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (shape != null) {
                    shape.setEnd(event.getX(), event.getY());
                    recordInsert(shape);
                    shape = null;
                }
                break;
        }
    }
}

// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.mocircle.cidrawing.view.CiDrawingView;

/** Ties the view, the paint and mode, the elements and the undo history together. */
public class DrawingBoard {

    private final DrawingContext drawingContext = new DrawingContext(this);
    private final ElementManager elementManager = new ElementManager();
    private final OperationManager operationManager = new OperationManager(this);
    CiDrawingView drawingView;

    public void setupDrawingView(CiDrawingView view) {
        drawingView = view;
        view.setDrawingBoard(this);
    }

    public DrawingContext getDrawingContext() {
        return drawingContext;
    }

    public ElementManager getElementManager() {
        return elementManager;
    }

    public OperationManager getOperationManager() {
        return operationManager;
    }

    /** Called by the view: the elements, then whatever the current mode shows (a selection). */
    public void draw(Canvas canvas) {
        elementManager.draw(canvas);
        if (drawingContext.getDrawingMode() != null) {
            drawingContext.getDrawingMode().onDraw(canvas);
        }
    }

    /** Called by the view: the touch goes to the current mode. */
    public void onTouchEvent(MotionEvent event) {
        if (drawingContext.getDrawingMode() != null) {
            drawingContext.getDrawingMode().onTouchEvent(event);
        }
    }
}

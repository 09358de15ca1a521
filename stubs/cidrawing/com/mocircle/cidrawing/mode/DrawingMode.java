// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.mode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.mocircle.cidrawing.DrawingBoard;
import com.mocircle.cidrawing.element.DrawElement;

import java.util.List;

/** Turns the view's touches into changes of the board's elements. */
public abstract class DrawingMode {

    protected DrawingBoard board;

    public void setDrawingBoard(DrawingBoard board) {
        this.board = board;
    }

    public abstract void onTouchEvent(MotionEvent event);

    /** Draws what the mode shows over the elements (a selection); nothing by default. */
    public void onDraw(Canvas canvas) {
    }

    protected List<DrawElement> getLayer() {
        return board.getElementManager().getCurrentLayer();
    }

    /** A copy of the context's paint as it is now, for a new element. */
    protected Paint copyPaint() {
        return new Paint(board.getDrawingContext().getPaint());
    }

    /** Records the insertion of an element, so undo removes it. */
    protected void recordInsert(DrawElement element) {
        List<DrawElement> layer = getLayer();
        board.getOperationManager().addOperation(() -> layer.remove(element));
    }
}

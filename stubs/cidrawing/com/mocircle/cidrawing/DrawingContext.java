// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing;

import android.graphics.Paint;

import com.mocircle.cidrawing.mode.DrawingMode;

/** The paint the next element copies, and the mode that turns touches into elements. */
public class DrawingContext {

    private final DrawingBoard board;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawingMode drawingMode;

    DrawingContext(DrawingBoard board) {
        this.board = board;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Paint getPaint() {
        return paint;
    }

    public DrawingMode getDrawingMode() {
        return drawingMode;
    }

    public void setDrawingMode(DrawingMode mode) {
        mode.setDrawingBoard(board);
        drawingMode = mode;
        if (board.drawingView != null) {
            board.drawingView.invalidate();
        }
    }
}

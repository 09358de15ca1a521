// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mocircle.cidrawing.DrawingBoard;

/** A transparent view that draws the board's elements and hands touches to its mode. */
public class CiDrawingView extends View {

    private DrawingBoard board;

    public CiDrawingView(Context context) {
        super(context);
    }

    public CiDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingBoard(DrawingBoard board) {
        this.board = board;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (board != null) {
            board.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (board == null) {
            return super.onTouchEvent(event);
        }
        board.onTouchEvent(event);
        invalidate();
        return true;
    }
}

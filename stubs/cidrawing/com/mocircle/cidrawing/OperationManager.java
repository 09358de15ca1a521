// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing;

import java.util.ArrayDeque;
import java.util.Deque;

/** The undo history: each finished operation leaves the action that takes it back. */
public class OperationManager {

    private final DrawingBoard board;
    private final Deque<Runnable> undoActions = new ArrayDeque<>();

    OperationManager(DrawingBoard board) {
        this.board = board;
    }

    public void addOperation(Runnable undoAction) {
        undoActions.push(undoAction);
    }

    public void undo() {
        if (!undoActions.isEmpty()) {
            undoActions.pop().run();
            board.drawingView.invalidate();
        }
    }
}

// Stand-in for the drawing library com.mocircle.cidrawing, which no registry serves; written from its callers (ScribblerActivity).
package com.mocircle.cidrawing;

public class DrawingBoardManager {

    private static final DrawingBoardManager INSTANCE = new DrawingBoardManager();

    public static DrawingBoardManager getInstance() {
        return INSTANCE;
    }

    public DrawingBoard createDrawingBoard() {
        return new DrawingBoard();
    }
}

/*
 * Tests the drawing screen, which receives its picture through a static field set before it starts
 * and hands its result back in another static field. Helpers synthesise touch drags, render a view
 * into a bitmap, test pixels for red and choose items from the tools' popup menus. One test picks
 * a colour, sets the brush size, draws a stroke, a rectangle and a line, erases and undoes, moves
 * the rectangle and checks pixels of the returned picture. The other sends the picture through
 * uCrop and checks that a result comes back.
 */
package com.belsalor.doubtclearingapp.scribbler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.AppTest;
import com.belsalor.doubtclearingapp.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class ScribblerTest extends AppTest {

    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // Each x, y pair becomes one event: the first is ACTION_DOWN, the last ACTION_UP and
            // any in between ACTION_MOVE, with event times stepping from now. A single pair gives
            // only a down event, and two pairs give a down followed by an up at the second point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0));
        }
    }

    private static boolean red(int pixel) {
        // The loose thresholds let antialiased or blended pixels of a red stroke still count as
        // red.
        return Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }

    private static Bitmap render(View view) {
        // A fresh ARGB bitmap of the view's size; any pixel the view leaves undrawn reads as 0,
        // which is fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void pick(ScribblerActivity scribbler, int tool, int item) {
        scribbler.findViewById(tool).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item found by id, so the popup never has
        // to be shown and clicked.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static ScribblerActivity scribble() {
        // A 300 by 300 white picture, assigned to the static field before start so the activity
        // has it when it loads.
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        ScribblerActivity.bitmap = image;
        return start(ScribblerActivity.class);
    }

    @Test
    public void drawingComesBackAsThePicture() {
        ScribblerActivity scribbler = scribble();
        View drawing = scribbler.findViewById(R.id.drawing_view);

        scribbler.findViewById(R.id.imageButtonPickColor).performClick();
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        View satBri = colours.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The colour square has no size until it is laid out, so the touches wait for a non-zero
        // width.
        waitFor(() -> satBri.getWidth() > 0);
        // Touching the top right corner selects full saturation and brightness, and the strokes
        // drawn after this are expected to be red.
        drag(satBri, satBri.getWidth() - 1, 0, satBri.getWidth() - 1, 0);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the chosen colour is applied before any drawing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SeekBar brush = scribbler.findViewById(R.id.seekBarBrushSize);
        // Drags the brush thumb from the middle to 40% of the bar's width, after which the label
        // must show the new progress.
        drag(brush, brush.getWidth() / 2f, brush.getHeight() / 2f, brush.getWidth() * 0.4f, brush.getHeight() / 2f);
        assertEquals(String.valueOf(brush.getProgress()), text(scribbler.getWindow().getDecorView(), R.id.textViewBrushSize));

        drag(drawing, 20, 40, 80, 40, 140, 40);
        // The stroke runs along y = 40, and pixel (80, 44) lies 4 px off its centre line, so red
        // there shows the stroke is thicker than a hairline.
        assertTrue(red(render(drawing).getPixel(80, 44)));

        pick(scribbler, R.id.imageButtonShape, R.id.menuRect);
        // With the rectangle tool, a drag from (40, 120) to (100, 180) draws the rectangle.
        drag(drawing, 40, 120, 70, 150, 100, 180);
        scribbler.findViewById(R.id.imageButtonBrush).performClick();
        drag(drawing, 20, 250, 80, 250, 140, 250);
        scribbler.findViewById(R.id.imageButtonEraser).performClick();
        // A tap with the eraser at (80, 250), on the line just drawn, clears that pixel to
        // transparent, and undo restores it.
        drag(drawing, 80, 250, 80, 250);
        assertEquals(0, render(drawing).getPixel(80, 250));
        scribbler.findViewById(R.id.imageButtonUndo).performClick();
        assertTrue(red(render(drawing).getPixel(80, 250)));

        pick(scribbler, R.id.imageButtonArrange, R.id.menuRect);
        // With the arrange tool, a drag is made from (30, 110) to (110, 190) over the rectangle.
        // The next drag, from (70, 150) to (220, 150), moves it 150 px right, so its left edge
        // goes from x = 40 to x = 190, leaving 40 empty and 190 red.
        drag(drawing, 30, 110, 110, 190);
        drag(drawing, 70, 150, 150, 150, 220, 150);
        Bitmap moved = render(drawing);
        assertEquals(0, moved.getPixel(40, 150));
        assertTrue(red(moved.getPixel(190, 150)));

        shadowOf(scribbler).clickMenuItem(R.id.menuDone);
        waitFor(scribbler::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scribbler).getResultCode());
        Bitmap picture = ScribblerActivity.resultBitmap;
        // Points in drawing-view coordinates are offset by the view's left and top to reach the
        // same spots in the returned picture.
        assertTrue(red(picture.getPixel(drawing.getLeft() + 80, drawing.getTop() + 44)));
        assertTrue(red(picture.getPixel(drawing.getLeft() + 190, drawing.getTop() + 150)));
        // Nothing was drawn between the stroke and the rectangle, so the white base picture shows
        // through there.
        assertEquals(Color.WHITE, picture.getPixel(drawing.getLeft() + 80, drawing.getTop() + 100));
    }

    @Test
    public void cropGoesThroughUCrop() {
        ScribblerActivity scribbler = scribble();
        // Cleared first so that the final check proves this crop produced a new result.
        ScribblerActivity.resultBitmap = null;
        shadowOf(scribbler).clickMenuItem(R.id.menuCrop);
        // Waits until the screen has asked to start an activity for a result before following it.
        waitFor(() -> shadowOf(scribbler).peekNextStartedActivityForResult() != null);
        UCropActivity crop = follow(scribbler, UCropActivity.class);
        Toolbar bar = crop.findViewById(com.yalantis.ucrop.R.id.toolbar);
        // The crop action is offered once the picture has loaded.
        waitFor(() -> bar.getMenu().findItem(com.yalantis.ucrop.R.id.menu_crop) != null
                && bar.getMenu().findItem(com.yalantis.ucrop.R.id.menu_crop).isVisible());
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(crop::isFinishing);
        // Hands the crop screen's result back to the drawing screen, which then finishes with
        // RESULT_OK.
        deliverResult(scribbler, crop);
        waitFor(scribbler::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scribbler).getResultCode());
        assertNotEquals(null, ScribblerActivity.resultBitmap);
    }
}

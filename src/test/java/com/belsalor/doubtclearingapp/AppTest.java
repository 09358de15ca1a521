package com.belsalor.doubtclearingapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric, as the phone would (real pixels: native graphics), and
 * follows them from one to the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * On the phone, temporary files (the camera's and the cropper's) go to java.io.tmpdir, which is
     * the app's cache folder that the app's FileProvider serves; here the JVM keeps its own temp
     * folder for the whole run, so the app's cache folder is made to be that folder.
     */
    @Before
    public void useTempFolderAsCacheFolder() throws IOException {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        if (!Files.isSymbolicLink(cache.toPath())) {
            Files.delete(cache.toPath());
            Files.createSymbolicLink(cache.toPath(), Paths.get(System.getProperty("java.io.tmpdir")));
        }
    }

    /**
     * Runs the main looper, and lets the app's network threads work, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The phone's clock goes on too: frames (layout, drawing) and delayed tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /**
     * Starts the screen that the given one started last, with the intent it was given.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(expected, intent);
    }

    /**
     * Starts the screen that the given one started last, whichever it is.
     */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the result of a screen started for a result back to the screen that started it.
     */
    protected static void deliverResult(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list's row at the position, once it is laid out.
     */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a drop-down box, once it has the entry, and taps the entry's row; the entry's label.
     */
    protected static String pick(AutoCompleteTextView dropdown, int position) {
        waitFor(() -> dropdown.getAdapter() != null && dropdown.getAdapter().getCount() > position);
        dropdown.showDropDown();
        ListPopupWindow popup = ReflectionHelpers.getField(dropdown, "mPopup");
        waitFor(() -> popup.getListView() != null && popup.getListView().getChildCount() > position);
        popup.performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return dropdown.getAdapter().getItem(position).toString();
    }

    /**
     * The user comes back to the screen: it pauses and resumes, as Android runs those steps.
     */
    protected static void comeBack(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message of the alert shown last, or null.
     */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

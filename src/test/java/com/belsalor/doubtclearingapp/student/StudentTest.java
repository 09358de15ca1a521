package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.ServerTest;
import com.belsalor.doubtclearingapp.scribbler.ScribblerActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * A student's screens, from the launcher, with the data the run makes through the stand-in.
 */
public abstract class StudentTest extends ServerTest {

    protected static HomePageActivity home(String email, String password) {
        return (HomePageActivity) launch(email, password);
    }

    /** Taps a bottom navigation item; the tab's page once it shows. */
    protected static View tab(HomePageActivity home, int navigationId, Class<? extends Fragment> type) {
        home.findViewById(navigationId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> page(home, type) != null);
        return page(home, type);
    }

    private static View page(HomePageActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * The page's list. Under Robolectric a list filled while the pager moved to its page can keep
     * a layout request that its parent never passes on; it is passed on here.
     */
    protected static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        if (list.isLayoutRequested() && !list.getParent().isLayoutRequested()) {
            list.getParent().requestLayout();
        }
        return list;
    }

    /** The row at the position, once laid out. */
    protected static View row(View root, int position) {
        RecyclerView list = list(root);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void waitForRows(View root, int count) {
        waitFor(() -> list(root).getAdapter().getItemCount() == count && (count == 0 || list(root).findViewHolderForAdapterPosition(0) != null));
    }

    /** Opens a drop-down box, once it has its entries, and taps the entry's row. */
    protected static void pick(View root, int id, String entry) {
        AutoCompleteTextView box = root.findViewById(id);
        waitFor(() -> box.getAdapter() != null);
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            if (box.getAdapter().getItem(i).toString().equals(entry)) {
                pick(box, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The text of the snackbar, once one shows; lets it go afterwards. */
    protected static String snackbar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(com.google.android.material.R.id.snackbar_text) != null
                && decor.findViewById(com.google.android.material.R.id.snackbar_text).isShown());
        String shown = ((TextView) decor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shown;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    protected static byte[] jpeg(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Answers the gallery the screen opened with a picture in the app's cache folder. */
    protected static void chooseFromGallery(Activity activity, int color) throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        File file = File.createTempFile("gallery", ".png", activity.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera the screen opened takes a picture of the colour; its request, for the result still to come. */
    protected static Intent photo(Activity activity, int color) throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return asked;
    }

    /** Done in the Scribbler the screen opened, and the result back to the screen. */
    protected static void scribbleDone(Activity caller) {
        ScribblerActivity scribbler = follow(caller, ScribblerActivity.class);
        shadowOf(scribbler).clickMenuItem(R.id.menuDone);
        waitFor(scribbler::isFinishing);
        deliverResult(caller, scribbler);
    }

    /** Taps the choice with the label in an AppRadioButton, once it is there. */
    protected static void choose(View root, int id, String label) {
        ViewGroup choices = root.findViewById(id);
        waitFor(() -> child(choices, label) != null);
        child(choices, label).performClick();
    }

    protected static View child(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && ((TextView) group.getChildAt(i)).getText().toString().equals(label)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Types the image's description in its popup and submits it. */
    protected static void describe(String description) {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.editText)).setText(description);
        popup.findViewById(R.id.buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour in the middle of the picture an image view shows, once it shows one. */
    protected static int shown(ImageView view) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour in the middle of an image the stand-in serves. */
    protected static int served(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    protected static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** A mentor's answer, with a picture when a colour is given; its response_seq. */
    protected static int answer(Api mentor, int doubt, String text, Integer color) throws Exception {
        int response = answer(mentor, doubt, text);
        if (color != null) {
            mentor.upload("SUBMIT_RESPONSE_FILE", jpeg(color), "response_seq", "" + response, "description", "Worked steps");
        }
        return response;
    }
}

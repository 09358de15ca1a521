package com.belsalor.doubtclearingapp.mentor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/**
 * What the mentor's tests share: doubts a student asks and answers a mentor gives through the
 * stand-in, the home page's tabs and lists.
 */
public abstract class MentorTest extends ServerTest {

    /** A spinner reports a choice once, after its layout, as on the phone (not also at once). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A plain screen to host what no screen of the app hosts. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout content = new LinearLayout(this);
            content.setId(View.generateViewId());
            setContentView(content);
        }

        public LinearLayout content() {
            return (LinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
    }

    /** A student's doubt of a topic, and of the subtopic if one is given, sent as the app sends it; its seq. */
    protected static int ask(Api student, int subject, int topic, String text, int... subtopic) throws Exception {
        return student.call("SUBMIT_DOUBT", "subject_seq", String.valueOf(subject), "topic_seq", String.valueOf(topic),
                "subtopic_seq", subtopic.length == 0 ? "" : String.valueOf(subtopic[0]),
                "type_code", "CONCEPT", "source_code", "TEXTBOOK", "doubt_text", URLEncoder.encode(text, "UTF-8"),
                "workout_text", URLEncoder.encode("My working", "UTF-8")).getJSONObject("data").getInt("doubt_seq");
    }

    /** A mentor locks the doubt and answers it, as the app does; the answer's seq. */
    protected static int answer(Api mentor, int doubt, String html) throws Exception {
        mentor.call("BLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));
        return mentor.call("SUBMIT_DOUBT_RESPONSE", "doubt_seq", String.valueOf(doubt), "type", "NORMAL",
                "response_text", URLEncoder.encode(html, "UTF-8")).getJSONObject("data").getInt("response_seq");
    }

    /** The home page's tab for the bottom navigation item: its fragment once its page is shown. */
    protected static Fragment tab(FragmentActivity home, int navigationItem, int position) {
        home.findViewById(navigationItem).performClick();
        waitFor(() -> {
            Fragment page = home.getSupportFragmentManager().findFragmentByTag("f" + position);
            return page != null && page.isResumed() && page.getView() != null;
        });
        return home.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** The list's row at the position, once it is laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the dropdown and taps its item at the position; the item's label. */
    protected static String choose(AutoCompleteTextView dropdown, int position) {
        waitFor(() -> dropdown.getAdapter() != null);
        dropdown.showDropDown();
        ListPopupWindow popup = ReflectionHelpers.getField(dropdown, "mPopup");
        waitFor(() -> popup.getListView() != null && popup.getListView().getChildCount() > position);
        popup.performItemClick(position);
        return dropdown.getAdapter().getItem(position).toString();
    }

    /** Drags the list up slowly (no fling) until it reaches its end, as a finger would. */
    protected static void scrollToEnd(RecyclerView list) {
        for (int tries = 0; list.canScrollVertically(1); tries++) {
            if (tries == 30) throw new AssertionError("the list does not scroll");
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 2, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, list.getHeight() - 40, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, 2, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 2, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 2, 0));
            waitFor(() -> true);
        }
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The screen comes to the front again, as when the screens opened over it close. */
    protected static void backTo(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().restart().start().resume();
    }
}

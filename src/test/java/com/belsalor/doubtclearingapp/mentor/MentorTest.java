package com.belsalor.doubtclearingapp.mentor;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.ServerTest;

import org.junit.After;
import org.junit.Before;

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

    /** The home page's tab for the bottom navigation item: its fragment once its page is shown. */
    protected static Fragment tab(FragmentActivity home, int navigationItem, int position) {
        home.findViewById(navigationItem).performClick();
        waitFor(() -> {
            Fragment page = home.getSupportFragmentManager().findFragmentByTag("f" + position);
            return page != null && page.isResumed() && page.getView() != null;
        });
        return home.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** Drags the list up slowly (no fling) until it reaches its end, as a finger would. */
    protected static void scrollToEnd(RecyclerView list) {
        for (int tries = 0; list.canScrollVertically(1); tries++) {
            if (tries == 30) throw new AssertionError("the list does not scroll");
            drag(list);
            waitFor(() -> true);
        }
    }

    /** One slow drag up the list (no fling), as a finger would; at its end the list stays put. */
    protected static void drag(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, list.getHeight() - 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 2, 0));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}

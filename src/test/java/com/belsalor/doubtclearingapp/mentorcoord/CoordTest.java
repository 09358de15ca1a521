package com.belsalor.doubtclearingapp.mentorcoord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.ServerTest;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/**
 * The coordinator's jobs: the doubts, answers and judgements they work on are made by the run,
 * as the student and the mentor who make them, and the coordinator works through the screens.
 */
public abstract class CoordTest extends ServerTest {

    /**
     * A student asks a doubt (subtopic 0 = none), its text URL-encoded once as the app sends it;
     * the doubt's seq.
     */
    protected static int ask(Api student, int subject, int topic, int subtopic, String text) throws Exception {
        return student.call("SUBMIT_DOUBT", "subject_seq", String.valueOf(subject), "topic_seq", String.valueOf(topic),
                "subtopic_seq", subtopic > 0 ? String.valueOf(subtopic) : "", "type_code", "CONCEPT", "source_code", "TEXTBOOK",
                "doubt_text", URLEncoder.encode(text, "UTF-8"), "workout_text", "").getJSONObject("data").getInt("doubt_seq");
    }

    /** A mentor locks the doubt and answers it, the answer URL-encoded once; the answer's seq. */
    protected static int answer(Api mentor, int doubt, String html) throws Exception {
        mentor.call("BLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));
        return mentor.call("SUBMIT_DOUBT_RESPONSE", "doubt_seq", String.valueOf(doubt), "type", "NORMAL",
                "response_text", URLEncoder.encode(html, "UTF-8")).getJSONObject("data").getInt("response_seq");
    }

    /** The asker judges an answer, useful or not (not useful = rejected), then rates it. */
    protected static void judge(Api student, int response, boolean useful, int rating) throws Exception {
        student.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", String.valueOf(response), "is_useful", useful ? "YES" : "NO");
        student.call("SUBMIT_RESPONSE_RATING", "response_seq", String.valueOf(response), "rating", String.valueOf(rating),
                "comments", "Thanks");
    }

    /** Lakshmi, a coordinator, starts the app from its launcher and logs in. */
    protected static HomePageActivity coordinatorHome() {
        return (HomePageActivity) launch("lakshmi@example.com", "lakshmi123");
    }

    /** Taps a tab of the coordinator's home; the fragment of its page, once shown. */
    protected static <T extends Fragment> T tab(HomePageActivity home, int navId, Class<T> page) {
        home.findViewById(navId).performClick();
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.isResumed() && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return page.cast(found[0]);
    }

    /** The list, once it holds the given number of rows. */
    protected static RecyclerView rows(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Row i of a list, once it is laid out. */
    protected static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Picks entry i of a dropdown filter, once it has its entries, as a tap on the entry does. */
    protected static void pick(AutoCompleteTextView dropdown, int i) {
        waitFor(() -> dropdown.getAdapter() != null && dropdown.getAdapter().getCount() > i);
        dropdown.showDropDown();
        ListView entries = ReflectionHelpers.<ListPopupWindow>getField(dropdown, "mPopup").getListView();
        entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, entries.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the confirmation sheet shown last. */
    protected static void confirm() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.buttonPositive).performClick();
    }

    /** The user comes back to a screen: it pauses and resumes, as Android runs those steps. */
    protected static void comeBack(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

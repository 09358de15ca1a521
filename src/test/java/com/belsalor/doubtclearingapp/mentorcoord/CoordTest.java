package com.belsalor.doubtclearingapp.mentorcoord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.ServerTest;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The coordinator's jobs: the doubts, answers and judgements they work on are made by the run,
 * as the student and the mentor who make them, and the coordinator works through the screens.
 */
public abstract class CoordTest extends ServerTest {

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

    /** Taps the positive button of the confirmation sheet shown last. */
    protected static void confirm() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.buttonPositive).performClick();
    }

    /** Taps the details' menu icon, then the item. */
    protected static void menu(MentorDoubtActivity details, int item) {
        details.findViewById(R.id.imageViewMentorMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Suspends or removes the mentor from their details by the menu item, confirms, waits for the
     * given alert, then goes back to the screen below.
     */
    protected static void dropMentor(MentorDoubtActivity details, int item, String alert, Activity below) {
        menu(details, item);
        confirm();
        waitFor(() -> alert.equals(alertMessage()));
        details.onBackPressed();
        comeBack(below);
    }
}

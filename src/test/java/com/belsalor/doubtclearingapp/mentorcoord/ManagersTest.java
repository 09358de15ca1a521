/*
 * Drives the screen where a coordinator changes which coordinators manage a mentor. One helper
 * goes from home to the mentors tab, then to the mentor's details and through its Edit menu to the
 * managers screen; another removes the second listed manager and waits for the outcome. One test
 * removes a manager and then adds two through the multi-choice dialog, checking the final set of
 * names. The other makes the server refuse one of two additions and checks the error that is
 * shown.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.managementor.EditMentorsActivity;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** Job 32: the coordinators who manage a mentor. */
public class ManagersTest extends CoordTest {

    /** The Edit screen of the managers of the mentor at the row of the Managers tab, opened from the mentor's details. */
    private static EditMentorsActivity managersOf(int row, String name) {
        HomePageActivity home = coordinatorHome();
        View mentors = tab(home, R.id.navigation_managers, MentorListFragment.class).getView();
        row(rows(mentors.findViewById(R.id.recyclerView), 3), row).performClick();
        MentorDoubtActivity details = follow(home, MentorDoubtActivity.class);
        // The name is awaited before the menu is used because the details load after the activity
        // has started.
        waitFor(() -> text(details.findViewById(android.R.id.content), R.id.textViewName).equals(name));
        menu(details, R.id.menuEdit);
        return follow(details, EditMentorsActivity.class);
    }

    /** Removes the second manager of the list, confirmed, and waits for the message and the list of one. */
    private static void removeSecond(RecyclerView list, String message) {
        // Row 1 is the second manager; its remove icon is tapped and the confirmation is accepted
        // before anything is sent.
        row(list, 1).findViewById(R.id.imageViewRemove).performClick();
        confirm();
        waitFor(() -> message.equals(alertMessage()));
        // Passing 1 makes the helper wait until the list has shrunk to a single row, not just
        // until the message appears.
        rows(list, 1);
    }

    @Test
    public void removeOneManagerThenAddTwo() {
        EditMentorsActivity managers = managersOf(0, "Vikram Shah");

        RecyclerView list = rows(managers.findViewById(R.id.recyclerView), 2);
        assertEquals("Lakshmi Iyer", text(row(list, 0), R.id.textViewName));
        assertEquals("Nisha Verma", text(row(list, 1), R.id.textViewName));

        removeSecond(list, "Nisha Verma no longer manages Vikram Shah.");
        assertEquals("Lakshmi Iyer", text(row(list, 0), R.id.textViewName));
        // With one manager left, that row offers no remove icon.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageViewRemove).getVisibility());

        managers.findViewById(R.id.buttonAdd).performClick();
        // The dialog is built after the button tap, so the test waits until the latest dialog has
        // its list view before reading from it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView coordinators = choice.getListView();
        // Three coordinators are offered; entry 0 starts ticked as an existing manager and entry
        // 1, Sanjay Gupta, starts unticked.
        assertEquals(3, coordinators.getAdapter().getCount());
        assertEquals("Sanjay Gupta", coordinators.getAdapter().getItem(1).toString());
        assertTrue(coordinators.isItemChecked(0));
        assertFalse(coordinators.isItemChecked(1));
        // Taps entries 1 and 2, ticking the two coordinators who do not yet manage the mentor.
        for (int i = 1; i <= 2; i++) {
            coordinators.performItemClick(coordinators.getAdapter().getView(i, null, coordinators), i, i);
        }
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the message naming Nisha Verma is awaited; rows(list, 3) then waits until both
        // additions appear.
        waitFor(() -> "Nisha Verma now manages Vikram Shah.".equals(alertMessage()));
        rows(list, 3);
        // The two additions are sent side by side, so they may land in either order.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(text(row(list, i), R.id.textViewName));
        }
        assertEquals(Set.of("Lakshmi Iyer", "Sanjay Gupta", "Nisha Verma"), names);
    }

    @Test
    public void addingTwoManagersWhereOneFailsShowsTheError() {
        // Arjun Das is row 2 of the mentors list, and his list is first cut to one manager by the
        // same removal the other test uses.
        EditMentorsActivity managers = managersOf(2, "Arjun Das");
        removeSecond(rows(managers.findViewById(R.id.recyclerView), 2), "Nisha Verma no longer manages Arjun Das.");

        managers.findViewById(R.id.buttonAdd).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView coordinators = choice.getListView();
        // Taps entries 0 and 2, the choices whose submission the refusal below acts on.
        for (int i : new int[] {0, 2}) {
            coordinators.performItemClick(coordinators.getAdapter().getView(i, null, coordinators), i, i);
        }
        // The first of the two adds the server takes fails.
        server.refuse("ADD_COORD_TO_MENTOR", 1);
        // The refusal is registered just before the confirm tap, so it applies to the additions
        // that tap sends and not to the earlier removal, which uses a different action name.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Server error: ADD_COORD_TO_MENTOR failed.".equals(alertMessage()));
        // Besides the alert, the screen's own error text becomes visible.
        assertEquals(View.VISIBLE, managers.findViewById(R.id.textViewError).getVisibility());
    }
}

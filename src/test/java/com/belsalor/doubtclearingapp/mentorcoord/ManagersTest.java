package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.managementor.EditMentorsActivity;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashSet;
import java.util.Set;

/** Job 32: the coordinators who manage a mentor. */
public class ManagersTest extends CoordTest {

    @Test
    public void removeOneManagerThenAddTwo() {
        HomePageActivity home = coordinatorHome();
        View mentors = tab(home, R.id.navigation_managers, MentorListFragment.class).getView();
        row(rows(mentors.findViewById(R.id.recyclerView), 3), 0).performClick();
        MentorDoubtActivity details = follow(home, MentorDoubtActivity.class);
        waitFor(() -> text(details.findViewById(android.R.id.content), R.id.textViewName).equals("Vikram Shah"));
        details.findViewById(R.id.imageViewMentorMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuEdit));
        EditMentorsActivity managers = follow(details, EditMentorsActivity.class);

        RecyclerView list = rows(managers.findViewById(R.id.recyclerView), 2);
        assertEquals("Lakshmi Iyer", text(row(list, 0), R.id.textViewName));
        assertEquals("Nisha Verma", text(row(list, 1), R.id.textViewName));

        row(list, 1).findViewById(R.id.imageViewRemove).performClick();
        confirm();
        waitFor(() -> "Nisha Verma no longer manages Vikram Shah.".equals(alertMessage()));
        rows(list, 1);
        assertEquals("Lakshmi Iyer", text(row(list, 0), R.id.textViewName));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageViewRemove).getVisibility());

        managers.findViewById(R.id.buttonAdd).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView coordinators = choice.getListView();
        assertEquals(3, coordinators.getAdapter().getCount());
        assertEquals("Sanjay Gupta", coordinators.getAdapter().getItem(1).toString());
        assertTrue(coordinators.isItemChecked(0));
        assertFalse(coordinators.isItemChecked(1));
        for (int i = 1; i <= 2; i++) {
            coordinators.performItemClick(coordinators.getAdapter().getView(i, null, coordinators), i, i);
        }
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
        HomePageActivity home = coordinatorHome();
        View mentors = tab(home, R.id.navigation_managers, MentorListFragment.class).getView();
        row(rows(mentors.findViewById(R.id.recyclerView), 3), 2).performClick();
        MentorDoubtActivity details = follow(home, MentorDoubtActivity.class);
        waitFor(() -> text(details.findViewById(android.R.id.content), R.id.textViewName).equals("Arjun Das"));
        menu(details, R.id.menuEdit);
        EditMentorsActivity managers = follow(details, EditMentorsActivity.class);
        RecyclerView list = rows(managers.findViewById(R.id.recyclerView), 2);
        row(list, 1).findViewById(R.id.imageViewRemove).performClick();
        confirm();
        waitFor(() -> "Nisha Verma no longer manages Arjun Das.".equals(alertMessage()));
        rows(list, 1);

        managers.findViewById(R.id.buttonAdd).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView coordinators = choice.getListView();
        for (int i : new int[] {0, 2}) {
            coordinators.performItemClick(coordinators.getAdapter().getView(i, null, coordinators), i, i);
        }
        // The first of the two adds the server takes fails.
        server.refuse("ADD_COORD_TO_MENTOR", 1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Server error: ADD_COORD_TO_MENTOR failed.".equals(alertMessage()));
        assertEquals(View.VISIBLE, managers.findViewById(R.id.textViewError).getVisibility());
    }
}

/*
 * Sets up the coordinator's home, then opens the track-mentors screen directly and checks the
 * three mentors in order. It opens the third mentor's details and suspends him from there, after
 * which the same list shows two rows.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.TrackMentorActivity;

import org.junit.Test;

/** Job 36: the track-mentors screen, started directly, a mentor's details from it, and a suspend there. */
public class TrackMentorsTest extends CoordTest {

    @Test
    public void listOpensAMentorsDetails() {
        // The returned home screen is not used; the call is made only for what it sets up before
        // the track screen starts.
        coordinatorHome();
        TrackMentorActivity track = start(TrackMentorActivity.class);
        RecyclerView list = rows(track.findViewById(R.id.recyclerView), 3);
        assertEquals("Vikram Shah", text(row(list, 0), R.id.textViewName));
        assertEquals("Priya Menon", text(row(list, 1), R.id.textViewName));
        assertEquals("Arjun Das", text(row(list, 2), R.id.textViewName));

        row(list, 2).performClick();
        MentorDoubtActivity details = follow(track, MentorDoubtActivity.class);
        // The third row passes mentor_seq 13.
        assertEquals(13, details.getIntent().getIntExtra("mentor_seq", -1));
        waitFor(() -> text(details.findViewById(android.R.id.content), R.id.textViewName).equals("Arjun Das"));

        // Suspended there, the mentor has left the list on coming back.
        dropMentor(details, R.id.menuSuspend, "Arjun Das is suspended.", track);
        // Two rows remain, and Priya Menon is still row 1 because the suspended mentor was last.
        rows(list, 2);
        assertEquals("Priya Menon", text(row(list, 1), R.id.textViewName));
    }
}

/*
 * Checks that three mentor filter popups, DoubtsFilter, MyAnswerFilter and MentorDoubtFilter, fill
 * their subject, topic and subtopic spinners from the server and report the chosen positions back.
 * A test-only Screen plays the hosting screen. It passes each spinner choice to the app's
 * DashboardPresenter, which loads the next list and returns it through the set callbacks to the
 * popup. The mentor logs in through the app first, so the presenter's calls run as that mentor.
 */
package com.belsalor.doubtclearingapp.mentor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.Spinner;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.homepage.dashboard.DashboardListener;
import com.belsalor.doubtclearingapp.mentor.homepage.dashboard.DashboardPresenter;
import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFilter;
import com.belsalor.doubtclearingapp.mentor.homepage.myanswers.MyAnswerFilter;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.Consumer;

public class FilterPopupsTest extends MentorTest {

    /**
     * What a screen hosting a filter popup does: it loads the mentor's subjects, then the topics
     * and subtopics chosen, from the stand-in (through the app's DashboardPresenter), hands each
     * list to the popup and keeps the choice applied.
     */
    private static final class Screen implements DashboardListener, DoubtsFilter.FilterChangeListener,
            MyAnswerFilter.FilterChangeListener, MentorDoubtFilter.FilterChangeListener {
        private final Host host;
        private final DashboardPresenter presenter = new DashboardPresenter(this);
        /**
         * Set by load before the first request; setSubject, setTopic and setSubTopic call these
         * without a null check.
         */
        private Consumer<ArrayList<String>> subjects, topics, subtopics;
        /**
         * Null until the popup's Apply reports a choice, then holds the subject, topic and
         * subtopic positions.
         */
        int[] applied;

        Screen(Host host) {
            this.host = host;
        }

        void load(Consumer<ArrayList<String>> subjects, Consumer<ArrayList<String>> topics, Consumer<ArrayList<String>> subtopics) {
            this.subjects = subjects;
            this.topics = topics;
            this.subtopics = subtopics;
            // Only subjects are requested here. Topics and subtopics follow from the popup's
            // selection callbacks below.
            presenter.loadSubject();
        }

        /**
         * A subject choice requests that subject's topics, and a topic choice requests its
         * subtopics, so the spinners fill in that order.
         */
        public void onSubjectChange(int position) { presenter.loadTopic(position); }
        public void onTopicChange(int position) { presenter.loadSubTopic(position); }
        public void onSubTopicChange(int position) { }
        public void onFilterApplied(int subject, int topic, int subtopic) { applied = new int[] {subject, topic, subtopic}; }
        public void setSubject(ArrayList<String> list) { subjects.accept(list); }
        public void setTopic(ArrayList<String> list) { topics.accept(list); }
        public void setSubTopic(ArrayList<String> list) { subtopics.accept(list); }
        public void showProgressDialog(boolean isShow) { }
        public void showSubjectProgress(boolean isShow) { }
        public void showTopicProgress(boolean isShow) { }
        public void showSubTopicProgress(boolean isShow) { }
        public void setData(int answered, int accepted, int notAccepted, int rating) { }
        public void showAlertMessage(String title, String message) { }
        /**
         * The presenter takes its context from here, so the Host activity serves as the screen's
         * context.
         */
        public Context getActivityContext() { return host; }
    }

    private static void pick(Dialog popup, int spinner, int position, String expected) {
        Spinner list = popup.findViewById(spinner);
        // Lists arrive asynchronously, so this waits until the item exists and reads as expected
        // before selecting. For example, position 2 needs at least 3 entries with "Physics" third.
        waitFor(() -> list.getAdapter().getCount() > position && expected.equals(list.getAdapter().getItem(position)));
        list.setSelection(position);
    }

    @Test
    public void eachFilterPopupLoadsSubjectsTopicsSubtopicsAndHandsBackTheChoice() {
        launch("vikram@example.com", "vikram123");
        Host host = start(Host.class);
        // One pass for each popup type, each with its own button and Screen on the same Host.
        for (int i = 0; i < 3; i++) {
            Button button = new Button(host);
            host.content().addView(button);
            Screen screen = new Screen(host);
            if (i == 0) {
                DoubtsFilter filter = new DoubtsFilter(host, button, screen);
                screen.load(filter::setSubjectList, filter::setTopicList, filter::setSubTopicList);
            } else if (i == 1) {
                MyAnswerFilter filter = new MyAnswerFilter(host, button, screen);
                screen.load(filter::setSubjectList, filter::setTopicList, filter::setSubTopicList);
            } else {
                MentorDoubtFilter filter = new MentorDoubtFilter(host, button, screen);
                screen.load(filter::setSubjectList, filter::setTopicList, filter::setSubTopicList);
            }

            button.performClick();
            // The click opens the popup as a dialog, so the latest dialog is that popup.
            Dialog popup = ShadowDialog.getLatestDialog();
            pick(popup, R.id.spinnerSubject, 2, "Physics");
            pick(popup, R.id.spinnerTopic, 2, "Optics");
            pick(popup, R.id.spinnerSubTopic, 2, "Refraction");
            popup.findViewById(R.id.buttonApply).performClick();
            // Position 2 in each spinner (Physics, Optics, Refraction) comes back as {2, 2, 2}.
            assertArrayEquals(new int[] {2, 2, 2}, screen.applied);
            assertFalse(popup.isShowing());
        }
    }
}

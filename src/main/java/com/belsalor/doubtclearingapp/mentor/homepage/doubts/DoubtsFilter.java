/*
 * Shows a bottom popup with subject, topic and sub-topic spinners and reports the user's choices
 * to a FilterChangeListener. Each tap on the filter button inflates a fresh layout, rebinds the
 * spinner and progress-bar fields to it, and restores the earlier selections. Each spinner change
 * is forwarded on its own, and setSubjectList, setTopicList and setSubTopicList push new names
 * back in. Apply dismisses the popup and reports all three positions. Until the popup is first
 * shown, the view fields are null: setters only store their list, progress calls do nothing, and
 * the position getters return -1.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.doubts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.popup.BottomSlidePopup;

import java.util.ArrayList;

public class DoubtsFilter {

    private final Context context;

    private final FilterChangeListener listener;

    private final BottomSlidePopup bottomSlidePopup;

    private Spinner spinnerSubject, spinnerTopic, spinnerSubTopic;

    private ProgressBar progressBarSubject, progressBarTopic, progressBarSubTopic;

    /**
     * Each list starts with only its placeholder, so a spinner shows one item until real names are
     * set.
     */
    private ArrayList<String> subjectList = new ArrayList<String>() {{
        add("Select Subject");
    }};
    private ArrayList<String> topicList = new ArrayList<String>() {{
        add("Select Topic");
    }};
    private ArrayList<String> subTopicList = new ArrayList<String>() {{
        add("Select Sub Topic");
    }};

    /**
     * Each flag is set true just before listeners attach, so the callback a Spinner fires for its
     * starting selection is not reported as a user change. Each is cleared by its first callback.
     */
    private boolean isSubjectSpinnerFirstTime = false;
    private boolean isTopicSpinnerFirstTime = false;
    private boolean isSubTopicSpinnerFirstTime = false;

    public DoubtsFilter(Context context, Button filterButton, FilterChangeListener filterChangeListener) {
        this.context = context;
        listener = filterChangeListener;
        bottomSlidePopup = new BottomSlidePopup(context);

        // A new layout is built on every click, so selections survive only through the fields that
        // getLayout reads and then rewrites.
        filterButton.setOnClickListener(view -> bottomSlidePopup.show(getLayout()));

    }

    private View getLayout() {
        View filterDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.mentor_doubt_filter, null);
        // These positions are read before the fields below point at the new views, so they come
        // from the previously shown spinners, or are -1 on first show. Example: if subject 3 was
        // picked earlier, selectedSubject is 3 and refreshSubjectSpinner(3) restores it.
        int selectedSubject = getSelectedSubjectPosition();
        int selectedTopic = getSelectedTopicPosition();
        int selectedSubTopic = getSelectedSubTopicPosition();

        progressBarSubject = filterDialog.findViewById(R.id.progressBarSubject);
        progressBarTopic = filterDialog.findViewById(R.id.progressBarTopic);
        progressBarSubTopic = filterDialog.findViewById(R.id.progressBarSubTopic);

        spinnerSubject = filterDialog.findViewById(R.id.spinnerSubject);
        spinnerTopic = filterDialog.findViewById(R.id.spinnerTopic);
        spinnerSubTopic = filterDialog.findViewById(R.id.spinnerSubTopic);

        Button buttonApply = filterDialog.findViewById(R.id.buttonApply);

        refreshSubjectSpinner(selectedSubject);
        refreshTopicSpinner(selectedTopic);
        refreshSubTopicSpinner(selectedSubTopic);

        buttonApply.setOnClickListener(view -> handleApplyButton());

        // The flags go up after the refresh calls and before the listeners, so restored selections
        // are not sent back as changes.
        isSubjectSpinnerFirstTime = true;
        isTopicSpinnerFirstTime = true;
        isSubTopicSpinnerFirstTime = true;
        setSpinnerChangeListeners();

        return filterDialog;
    }

    private void setSpinnerChangeListeners() {
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //on subject change listener
                if (!isSubjectSpinnerFirstTime) {
                    if (listener != null) {
                        listener.onSubjectChange(position);
                    }
                }
                isSubjectSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //on topic change listener
                if (!isTopicSpinnerFirstTime) {
                    if (listener != null) {
                        listener.onTopicChange(position);
                    }
                }
                isTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //on sub topic change
                if (!isSubTopicSpinnerFirstTime) {
                    if (listener != null) {
                        listener.onSubTopicChange(position);
                    }
                }
                isSubTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Dismisses first, then reports positions read from the spinners that are still bound.
     * Position 0 means the placeholder.
     */
    private void handleApplyButton() {
        bottomSlidePopup.dismiss();
        if (listener != null) {
            listener.onFilterApplied(getSelectedSubjectPosition(), getSelectedTopicPosition(),
                    getSelectedSubTopicPosition());
        }
    }

    /**
     * Passing -1 skips setSelection, so a new subject list does not keep any earlier position.
     */
    public void setSubjectList(ArrayList<String> subjectList) {
        this.subjectList = subjectList;
        refreshSubjectSpinner(-1);
    }

    public void setTopicList(ArrayList<String> topicList) {
        this.topicList = topicList;
        refreshTopicSpinner(-1);
    }

    public void setSubTopicList(ArrayList<String> subTopicList) {
        this.subTopicList = subTopicList;
        refreshSubTopicSpinner(-1);
    }

    /**
     * progressBarSubject is null before the popup's first show, so calls made then do nothing.
     */
    public void showSubjectProgress(boolean shouldShow) {
        if (progressBarSubject != null) {
            if (shouldShow) {
                progressBarSubject.setVisibility(View.VISIBLE);
            } else {
                progressBarSubject.setVisibility(View.GONE);
            }
        }
    }

    public void showTopicProgress(boolean shouldShow) {
        if (progressBarTopic != null) {
            if (shouldShow) {
                progressBarTopic.setVisibility(View.VISIBLE);
            } else {
                progressBarTopic.setVisibility(View.GONE);
            }
        }
    }

    public void showSubTopicProgress(boolean shouldShow) {
        if (progressBarSubTopic != null) {
            if (shouldShow) {
                progressBarSubTopic.setVisibility(View.VISIBLE);
            } else {
                progressBarSubTopic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until the popup is first built. Builds a new adapter on every call. Any
     * exception from setSelection is ignored, which leaves the adapter's default selection in
     * place.
     */
    private void refreshSubjectSpinner(int selectedItem) {
        if (spinnerSubject != null) {
            SpinnerAdapter adapter = new SpinnerAdapter((Activity) context, subjectList);
            spinnerSubject.setAdapter(adapter);
            if (selectedItem != -1) {
                try {
                    spinnerSubject.setSelection(selectedItem);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Same as refreshSubjectSpinner, for the topic spinner and topicList.
     */
    private void refreshTopicSpinner(int selectedItem) {
        if (spinnerTopic != null) {
            SpinnerAdapter adapter = new SpinnerAdapter((Activity) context, topicList);
            spinnerTopic.setAdapter(adapter);
            if (selectedItem != -1) {
                try {
                    spinnerTopic.setSelection(selectedItem);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Same as refreshSubjectSpinner, for the sub-topic spinner and subTopicList.
     */
    private void refreshSubTopicSpinner(int selectedItem) {
        if (spinnerSubTopic != null) {
            SpinnerAdapter adapter = new SpinnerAdapter((Activity) context, subTopicList);
            spinnerSubTopic.setAdapter(adapter);
            if (selectedItem != -1) {
                try {
                    spinnerSubTopic.setSelection(selectedItem);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Returns -1 before the popup is first shown. After that, the fields are never cleared, so
     * this still reads the spinner of the last popup even once it is dismissed.
     */
    public int getSelectedSubjectPosition() {
        if (spinnerSubject != null) {
            return spinnerSubject.getSelectedItemPosition();
        }
        return -1;
    }

    public int getSelectedTopicPosition() {
        if (spinnerTopic != null) {
            return spinnerTopic.getSelectedItemPosition();
        }
        return -1;
    }

    public int getSelectedSubTopicPosition() {
        if (spinnerSubTopic != null) {
            return spinnerSubTopic.getSelectedItemPosition();
        }
        return -1;
    }


    /**
     * Each change callback carries the new spinner position, where 0 is the placeholder.
     * onFilterApplied carries all three positions when Apply is pressed.
     */
    public interface FilterChangeListener {
        void onSubjectChange(int position);

        void onTopicChange(int position);

        void onSubTopicChange(int position);

        void onFilterApplied(int subject, int topic, int subTopic);

    }

}

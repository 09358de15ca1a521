/*
 * Builds a bottom popup with three spinners (subject, topic, sub topic) and reports what the user
 * picks to a FilterChangeListener. Each click on the button given to the constructor inflates a
 * fresh layout; getLayout carries the old selections over to the new spinners, fills them from the
 * three lists and attaches the change callbacks. The set*List methods swap a list and rebuild its
 * spinner once the popup exists, and show*Progress toggles the matching bar. Apply closes the
 * popup and sends all three positions in one call.
 */
package com.belsalor.doubtclearingapp.mentorcoord.mentordoubts;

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

public class MentorDoubtFilter {

    /**
     * Must be an Activity, because the layout inflater and every SpinnerAdapter are reached by
     * casting it.
     */
    private final Context context;
    private final FilterChangeListener listener;

    /**
     * The spinner and progress bar fields stay null until the popup is first opened, then point at
     * the views of the most recently inflated layout; every method that touches them checks for
     * null first.
     */
    private Spinner spinnerSubject;
    private Spinner spinnerTopic;
    private Spinner spinnerSubTopic;

    private ProgressBar progressBarSubject;
    private ProgressBar progressBarTopic;
    private ProgressBar progressBarSubTopic;

    private final BottomSlidePopup bottomSlidePopup;
    /**
     * Each list starts with a single prompt entry and is replaced whole, never edited in place, by
     * its setter.
     */
    private ArrayList<String> subjectList = new ArrayList<String>(){{
        add("Select Subject");
    }};
    private ArrayList<String> topicList = new ArrayList<String>(){{
        add("Select Topic");
    }};
    private ArrayList<String> subTopicList = new ArrayList<String>(){{
        add("Select Sub Topic");
    }};

    /**
     * These flags swallow the first onItemSelected call each spinner makes after its listener is
     * set, which Android fires for the initial selection rather than for a user pick.
     */
    private boolean isSubjectSpinnerFirstTime;
    private boolean isTopicSpinnerFirstTime;
    private boolean isSubTopicSpinnerFirstTime;

    /**
     * Positions are spinner indexes into the matching list; -1 means the popup was never built or
     * the spinner has no selection.
     */
    public interface FilterChangeListener{
        void onSubjectChange(int position);
        void onTopicChange(int position);
        void onSubTopicChange(int position);
        void onFilterApplied(int subjectPosition, int topicPosition, int subtopicPosition);
    }

    public MentorDoubtFilter(Context context, Button buttonFilter, FilterChangeListener listener) {
        this.context            = context;
        this.listener           = listener;
        this.bottomSlidePopup   = new BottomSlidePopup(context);

        // Each click builds new views, so what persists between openings is the lists and the
        // selections copied across by getLayout.
        buttonFilter.setOnClickListener(v -> bottomSlidePopup.show(getLayout()));
    }

    private View getLayout(){

        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.mentor_doubt_details_filter, null);
        // These reads must come before the fields below are reassigned, since they take the
        // selection from the previous popup's spinners. On the first open the fields are null, all
        // three return -1, and the refreshes set no selection; if the subject spinner last showed
        // index 2, the new one is set to 2 after its adapter is rebuilt.
        int prevSubjPos     = MentorDoubtFilter.this.getSelectedSubjectPosition();
        int prevTopicPos    = MentorDoubtFilter.this.getSelectedTopicPosition();
        int prevSubTopicPos = MentorDoubtFilter.this.getSelectedSubTopicPosition();

        progressBarSubject      = v.findViewById(R.id.progressBarSubject);
        progressBarTopic        = v.findViewById(R.id.progressBarTopic);
        progressBarSubTopic     = v.findViewById(R.id.progressBarSubTopic);

        spinnerSubject      = v.findViewById(R.id.spinnerSubject);
        spinnerTopic        = v.findViewById(R.id.spinnerTopic);
        spinnerSubTopic     = v.findViewById(R.id.spinnerSubTopic);

        Button buttonApply  = v.findViewById(R.id.buttonApply);

        //refresh spinners again
        refreshSubjectSpinner(prevSubjPos);
        refreshTopicSpinner(prevTopicPos);
        refreshSubTopicSpinner(prevSubTopicPos);

        buttonApply.setOnClickListener(vApply -> handleApplyButton());

        // Reset just before the listeners are attached, so the new spinners' initial selection
        // callbacks are not passed on as user changes.
        isSubjectSpinnerFirstTime   = true;
        isTopicSpinnerFirstTime     = true;
        isSubTopicSpinnerFirstTime  = true;
        setSpinnerChangeListeners();

        return v;
    }

    private void setSpinnerChangeListeners(){

        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first callback is skipped; every later one is forwarded with its raw
                // position.
                if (!isSubjectSpinnerFirstTime && listener != null)
                    listener.onSubjectChange(position);
                isSubjectSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isTopicSpinnerFirstTime && listener != null)
                    listener.onTopicChange(position);
                isTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isSubTopicSpinnerFirstTime && listener != null)
                    listener.onSubTopicChange(position);
                isSubTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void handleApplyButton(){
        // The popup is closed before the listener runs; the fields still hold its spinners, so the
        // positions sent are the ones on screen at the click.
        bottomSlidePopup.dismiss();
        if (listener != null)
            listener.onFilterApplied(
                    getSelectedSubjectPosition(),
                    getSelectedTopicPosition(),
                    getSelectedSubTopicPosition());
    }

    public void setSubjectList(ArrayList<String> subjectList) {
        this.subjectList = subjectList;
        // -1 skips setSelection, so a new list never inherits an index chosen in the old one.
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

    public void showSubjectProgress(boolean isShow){

        // Before the popup has been opened there is no bar, so the call does nothing.
        if (progressBarSubject != null)
            progressBarSubject.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showTopicProgress(boolean isShow){

        if (progressBarTopic != null)
            progressBarTopic.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showSubTopicProgress(boolean isShow){

        if (progressBarSubTopic != null)
            progressBarSubTopic.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void refreshSubjectSpinner(int initialSelectedIndex){

        if (spinnerSubject != null){

            SpinnerAdapter subjSpinnerAdapter =
                    new SpinnerAdapter((Activity) context, this.subjectList);
            spinnerSubject.setAdapter(subjSpinnerAdapter);

            // Any exception from setSelection is swallowed, leaving the spinner on whatever
            // selection the new adapter gives it.
            if (initialSelectedIndex != -1){
                try{
                    spinnerSubject.setSelection(initialSelectedIndex);
                }catch (Exception ignored){}
            }
        }
    }

    private void refreshTopicSpinner(int initialSelectedIndex){

        if (spinnerTopic != null){

            SpinnerAdapter topicSpinnerAdapter =
                    new SpinnerAdapter((Activity) context, this.topicList);
            spinnerTopic.setAdapter(topicSpinnerAdapter);

            if (initialSelectedIndex != -1) {
                try{
                    spinnerTopic.setSelection(initialSelectedIndex);
                }catch (Exception ignored){}
            }
        }
    }

    private void refreshSubTopicSpinner(int initialSelectedIndex){

        if (spinnerSubTopic != null){

            SpinnerAdapter subTopicSpinnerAdapter =
                    new SpinnerAdapter((Activity) context, this.subTopicList);
            spinnerSubTopic.setAdapter(subTopicSpinnerAdapter);

            if (initialSelectedIndex != -1){
                try{
                    spinnerSubTopic.setSelection(initialSelectedIndex);
                }catch (Exception ignored){}
            }
        }
    }

    public int getSelectedSubjectPosition() {

        // Spinner.getSelectedItemPosition itself returns -1 (AdapterView.INVALID_POSITION) when
        // nothing is selected, so -1 covers both that case and a popup that was never built.
        if (spinnerSubject != null)
            return spinnerSubject.getSelectedItemPosition();

        return -1;
    }

    public int getSelectedTopicPosition() {

        if (spinnerTopic != null)
            return spinnerTopic.getSelectedItemPosition();

        return -1;
    }

    public int getSelectedSubTopicPosition() {

        if (spinnerSubTopic != null)
            return spinnerSubTopic.getSelectedItemPosition();

        return -1;
    }
}

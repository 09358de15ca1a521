/*
 * Builds and drives a bottom popup with three spinners (subject, topic and sub topic) and an Apply
 * button, and reports user actions through FilterChangeListener. Every press of the supplied
 * filter button inflates a fresh layout. The selections of the previous popup's spinners are read
 * before the view fields are overwritten, so the new spinners reopen at the same positions. The
 * list setters store their list and rebuild the matching spinner only if a popup has already been
 * built. Until then the progress toggles do nothing and the position getters return -1. Apply
 * closes the popup and reports all three current positions at once.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.myanswers;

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

public class MyAnswerFilter {

    private final Context context;
    private final FilterChangeListener listener;
    private final BottomSlidePopup bottomSlidePopup;

    private ProgressBar progressBarSubject;
    private ProgressBar progressBarTopic;
    private ProgressBar progressBarSubTopic;

    private Spinner spinnerSubject;
    private Spinner spinnerTopic;
    private Spinner spinnerSubTopic;

    /**
     * Each default list holds only a prompt entry at index 0, so an opened spinner shows that
     * prompt until a real list is supplied; the double brace creates an anonymous ArrayList
     * subclass.
     */
    private ArrayList<String> subjectList=new ArrayList<String>(){{
        add("Select Subject");
    }};
    private ArrayList<String> topicList=new ArrayList<String>(){{
        add("Select Topic");
    }};

    private ArrayList<String> subTopicList=new ArrayList<String>(){{
        add("Select Sub Topic");
    }};

    /**
     * These flags make the first onItemSelected after each popup build be ignored, so the initial
     * selection applied when the spinners are laid out is not reported as a user change.
     */
    private boolean isSubjectSpinnerFirstTime;
    private boolean isTopicSpinnerFirstTime;
    private boolean isSubTopicSpinnerFirstTime;

    public MyAnswerFilter(Context context, Button buttonFilter, FilterChangeListener listener) {
        this.context=context;
        this.listener=listener;
        this.bottomSlidePopup =new BottomSlidePopup(context);

        buttonFilter.setOnClickListener((View v)->{
            // getLayout is called on every click, so each opening gets new views and the spinner
            // fields then point at that popup.
            bottomSlidePopup.show(getLayout());
        });
    }

    private View getLayout() {
        View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.mentor_my_answer_filter, null);

        // These reads must come before the findViewById calls below, because they query the
        // previous popup's spinners; on the first opening the fields are null, so all three are
        // -1.
        int selectedSubject=getSelectedSubjectPosition();
        int selectedTopic=getSelectedTopicPosition();
        int selectedSubTopic=getSelectedSubTopicPosition();

        progressBarSubject=layout.findViewById(R.id.progressBarSubject);
        progressBarTopic=layout.findViewById(R.id.progressBarTopic);
        progressBarSubTopic=layout.findViewById(R.id.progressBarSubTopic);
        spinnerSubject=layout.findViewById(R.id.spinnerSubject);
        spinnerTopic=layout.findViewById(R.id.spinnerTopic);
        spinnerSubTopic=layout.findViewById(R.id.spinnerSubTopic);

        Button buttonApply=layout.findViewById(R.id.buttonApply);

        // The refresh calls come after the fields are assigned, since each one does nothing while
        // its spinner is null; a -1 position leaves the new adapter's default of 0.
        refreshSubjectSpinner(selectedSubject);
        refreshTopicSpinner(selectedTopic);
        refreshSubTopicSpinner(selectedSubTopic);

        buttonApply.setOnClickListener((View v)->{
            handleApplyButton();
        });

        // The flags are reset only after the selections are applied and just before the listeners
        // are attached, so each listener skips exactly one first event.
        isSubjectSpinnerFirstTime=true;
        isTopicSpinnerFirstTime=true;
        isSubTopicSpinnerFirstTime=true;

        setSpinnerChangeListeners();

        return layout;
    }

    private void setSpinnerChangeListeners() {
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Only the second and later selection events reach onSubjectChange; the flag is
               // cleared after the first event either way.
               if(!isSubjectSpinnerFirstTime){
                   if(listener!=null) {
                       listener.onSubjectChange(position);
                   }
               }
               isSubjectSpinnerFirstTime=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!isTopicSpinnerFirstTime){
                    if(listener!=null) {
                        listener.onTopicChange(position);
                    }
                }
                isTopicSpinnerFirstTime=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!isSubTopicSpinnerFirstTime){
                    if(listener!=null) {
                        listener.onSubTopicChange(position);
                    }
                }
                isSubTopicSpinnerFirstTime=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void handleApplyButton() {
        // The popup is dismissed before the listener runs, but the spinner fields still refer to
        // its views, so the positions reported below are the ones the user left.
        bottomSlidePopup.dismiss();
        if(listener!=null){
            // The positions are indices into the current lists; with the default lists, 0 is the
            // prompt entry.
            listener.onFilterApplied(getSelectedSubjectPosition(),getSelectedTopicPosition(),getSelectedSubTopicPosition());
        }
    }

    public void setSubjectList(ArrayList<String> subjectList) {
        this.subjectList = subjectList;
        // Passing -1 skips setSelection, so the new list starts at its first entry rather than at
        // an old index that may not fit it.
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

    public void showSubjectProgress(boolean showProgress) {
        // The progress bars exist only after the first popup build; before that these calls have
        // no effect.
        if(progressBarSubject!=null) {
            if(showProgress) {
                progressBarSubject.setVisibility(View.VISIBLE);
            }else{
                progressBarSubject.setVisibility(View.GONE);
            }
        }
    }

    public void showTopicProgress(boolean showProgress) {
        if(progressBarTopic!=null) {
            if(showProgress) {
                progressBarTopic.setVisibility(View.VISIBLE);
            }else{
                progressBarTopic.setVisibility(View.GONE);
            }
        }
    }

    public void showSubTopicProgress(boolean showProgress) {
        if(progressBarSubTopic!=null) {
            if(showProgress) {
                progressBarSubTopic.setVisibility(View.VISIBLE);
            }else{
                progressBarSubTopic.setVisibility(View.GONE);
            }
        }
    }

    private void refreshSubjectSpinner(int selectedPosition) {
        if(spinnerSubject!=null) {
            // A new adapter is built on every refresh, so changes to the list object after this
            // call are not picked up until the next refresh.
            SpinnerAdapter adapter = new SpinnerAdapter((Activity) context, subjectList);
            spinnerSubject.setAdapter(adapter);

            // -1 means keep the adapter's default selection; any exception from setSelection is
            // swallowed, leaving that default in place.
            if(selectedPosition!=-1) {
                try {
                    spinnerSubject.setSelection(selectedPosition);
                } catch (Exception e) { }
            }
        }
    }

    private void refreshTopicSpinner(int selectedPosition) {
        if(spinnerTopic!=null) {
            SpinnerAdapter adapterTopic = new SpinnerAdapter((Activity) context, topicList);
            spinnerTopic.setAdapter(adapterTopic);

            if(selectedPosition!=-1) {
                try {
                    spinnerTopic.setSelection(selectedPosition);
                } catch (Exception e) { }
            }
        }
    }

    private void refreshSubTopicSpinner(int selectedPosition) {
        if(spinnerSubTopic!=null) {
            SpinnerAdapter adapterSubTopic = new SpinnerAdapter((Activity) context, subTopicList);
            spinnerSubTopic.setAdapter(adapterSubTopic);

            if(selectedPosition!=-1) {
                try {
                    spinnerSubTopic.setSelection(selectedPosition);
                } catch (Exception e) { }
            }
        }
    }

    public int getSelectedSubjectPosition() {
        // Returns -1 before any popup has been built; otherwise the spinner's own position, which
        // AdapterView reports as INVALID_POSITION (-1) when nothing is selected.
        return (spinnerSubject==null)?-1:spinnerSubject.getSelectedItemPosition();
    }

    public int getSelectedTopicPosition() {
        return (spinnerTopic==null)?-1:spinnerTopic.getSelectedItemPosition();
    }

    public int getSelectedSubTopicPosition() {
        return (spinnerSubTopic==null)?-1:spinnerSubTopic.getSelectedItemPosition();
    }

    /**
     * Each change callback carries only the newly selected index, while onFilterApplied carries
     * all three indices together.
     */
    public interface FilterChangeListener{
        public void onSubjectChange(int subjectPosition);
        public void onTopicChange(int topicPosition);
        public void onSubTopicChange(int subTopicPosition);
        public void onFilterApplied(int subjectPosition,int topicPosition,int subTopicPosition);
    }

}

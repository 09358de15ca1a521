/*
 * Manages the dashboard filter popup, which holds subject, topic and sub topic spinners plus a
 * from-date and a to-date. These choices are kept across openings of a BottomSlidePopup. Each
 * click on the filter button inflates a fresh layout, points the view fields at it, and restores
 * the earlier spinner positions and dates. Spinner changes after the first selection go to the
 * FilterChangeListener, which loads the next level's list and hands it back through the set...List
 * methods. Apply closes the popup and reports every choice. Lists that arrive before the first
 * opening are kept, and progress calls are ignored until the views exist.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.dashboard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.popup.BottomSlidePopup;
import com.belsalor.doubtclearingapp.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description Class to handle the Filter of Mentor Dashboard
 */

public class DashboardFilter {

    private final Context context;
    private final FilterChangeListener listener;
    private final BottomSlidePopup bottomSlidePopup;
    /**
     * These view fields stay null until the popup is first opened, and each new inflation replaces
     * them with its own views.
     */
    private ProgressBar progressBarSubject;
    private ProgressBar progressBarTopic;
    private ProgressBar progressBarSubTopic;
    private Spinner spinnerSubject;
    private Spinner spinnerTopic;
    private Spinner spinnerSubTopic;
    private TextView textViewFromDate;
    private TextView textViewToDate;
    /**
     * The chosen dates, stored as yyyy-MM-dd strings and null until picked; they outlive the popup
     * views.
     */
    private String fromDate;
    private String toDate;
    /**
     * Set true on each inflation, so the selection callback a spinner fires when it is first laid
     * out is not passed on as a user change.
     */
    private boolean isSubjectSpinnerFirstTime;
    private boolean isTopicSpinnerFirstTime;
    private boolean isSubTopicSpinnerFirstTime;

    /**
     * Until a real list arrives, each spinner shows only a placeholder entry at position 0.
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

    public interface FilterChangeListener{
        void onSubjectChange(int position);
        void onTopicChange(int position);
        void onSubTopicChange(int position);
        void onFilterApplied(int subjectPosition, int topicPosition, int subTopicPosition, String fromDate, String toDate);
    }

    public DashboardFilter(Context context, Button buttonFilter, FilterChangeListener listener){
        this.context = context;
        this.listener = listener;
        bottomSlidePopup = new BottomSlidePopup(context);
        // The layout is built on every click rather than once, so the spinners always show the
        // latest lists.
        buttonFilter.setOnClickListener(v -> {
            bottomSlidePopup.show(getLayout());
        });
    }

    private View getLayout(){
        // The context must be an Activity, since it is cast here and in the spinner refresh
        // methods.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.dashboard_filter, null);
        // These are read before the fields below are reassigned, so they come from the previous
        // popup's spinners, or are -1 on the first opening.
        int currentSubjectPosition = getSelectedSubjectPosition();
        int currentTopicPosition = getSelectedTopicPosition();
        int currentSubTopicPosition = getSelectedSubTopicPosition();
        progressBarSubject = view.findViewById(R.id.progressBarSubject);
        progressBarTopic = view.findViewById(R.id.progressBarTopic);
        progressBarSubTopic = view.findViewById(R.id.progressBarSubTopic);
        spinnerSubject = view.findViewById(R.id.spinnerSubject);
        spinnerTopic = view.findViewById(R.id.spinnerTopic);
        spinnerSubTopic = view.findViewById(R.id.spinnerSubTopic);
        textViewFromDate = view.findViewById(R.id.textViewFromDate);
        textViewToDate = view.findViewById(R.id.textViewToDate);
        Button buttonApply = view.findViewById(R.id.buttonApply);
        refreshSubjectSpinner(currentSubjectPosition);
        refreshTopicSpinner(currentTopicPosition);
        refreshSubTopicSpinner(currentSubTopicPosition);
        buttonApply.setOnClickListener(v -> handleApplyButton());
        textViewFromDate.setOnClickListener(v -> setFromDatePicker());
        textViewToDate.setOnClickListener(v -> setToDatePicker());
        // Reset after the adapters and selections are set and before the listeners are attached,
        // so only the first callback of each spinner is swallowed.
        isSubjectSpinnerFirstTime = true;
        isTopicSpinnerFirstTime = true;
        isSubTopicSpinnerFirstTime = true;
        setSpinnerChangeListeners();
        // Stored dates are shown again in the display format dd-MMM-yyyy.
        if(!TextUtils.isEmpty(fromDate)) {
            textViewFromDate.setText(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        }
        if(!TextUtils.isEmpty(toDate)) {
            textViewToDate.setText(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        }
        return view;
    }

    private void setSpinnerChangeListeners(){
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // A subject change after the first callback asks the listener for that subject's
                // topics.
                if(!isSubjectSpinnerFirstTime && listener != null){
                    listener.onSubjectChange(position);
                }
                isSubjectSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                if(!isTopicSpinnerFirstTime && listener != null){
                    // A topic change after the first callback asks the listener for that topic's
                    // sub topics.
                    listener.onTopicChange(position);

                }
                isTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                if(!isSubTopicSpinnerFirstTime && listener != null){
                    listener.onSubTopicChange(position);
                }
                isSubTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void handleApplyButton(){
        // Positions are read from the spinners when Apply is pressed, and the dates are passed as
        // stored, so either date may be null.
        bottomSlidePopup.dismiss();
        if(listener != null){
            listener.onFilterApplied(getSelectedSubjectPosition(), getSelectedTopicPosition(), getSelectedSubTopicPosition(), fromDate, toDate);
        }
    }

    public void setSubjectList(ArrayList<String> subjectList) {
        // The new list is kept even when no spinner exists yet, and the next getLayout shows it.
        this.subjectList = subjectList;
        // Passing -1 skips restoring a position, so the spinner takes the default selection of the
        // new adapter.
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
        // Does nothing until the popup has been opened once and the bar exists.
        if(progressBarSubject != null){
            if(isShow){
                progressBarSubject.setVisibility(View.VISIBLE);
            }else{
                progressBarSubject.setVisibility(View.GONE);
            }
        }
    }

    public void showTopicProgress(boolean isShow){
        if(progressBarTopic != null){
            if(isShow){
                progressBarTopic.setVisibility(View.VISIBLE);
            }else{
                progressBarTopic.setVisibility(View.GONE);
            }
        }
    }

    public void showSubTopicProgress(boolean isShow){
        if(progressBarSubTopic != null){
            if(isShow){
                progressBarSubTopic.setVisibility(View.VISIBLE);
            }else{
                progressBarSubTopic.setVisibility(View.GONE);
            }
        }
    }

    private void refreshSubjectSpinner(int position){
        // Without a spinner, the stored list is simply used at the next inflation.
        if(spinnerSubject != null){
            SpinnerAdapter adapter = new SpinnerAdapter((Activity)context, subjectList);
            spinnerSubject.setAdapter(adapter);
            // -1 keeps the adapter's default selection. Any other position is tried, and an
            // exception, such as one from a position past the end of a shorter list, is ignored.
            if(position != -1) {
                try{
                    spinnerSubject.setSelection(position);
                }catch (Exception ignored){}
            }
        }
    }

    private void refreshTopicSpinner(int position) {
        if(spinnerTopic != null){
            SpinnerAdapter adapter = new SpinnerAdapter((Activity)context, topicList);
            spinnerTopic.setAdapter(adapter);
            if(position != -1) {
                try{
                    spinnerTopic.setSelection(position);
                }catch (Exception ignored){}
            }
        }
    }

    private void refreshSubTopicSpinner(int position) {
        if(spinnerSubTopic != null){
            SpinnerAdapter adapter = new SpinnerAdapter((Activity)context, subTopicList);
            spinnerSubTopic.setAdapter(adapter);
            if(position != -1) {
                try{
                    spinnerSubTopic.setSelection(position);
                }catch (Exception ignored){}
            }
        }
    }

    public int getSelectedSubjectPosition(){
        // Returns -1 before the popup has ever been opened, the same value the fragment's first
        // load uses.
        return  spinnerSubject != null ? spinnerSubject.getSelectedItemPosition() : -1;
    }

    public int getSelectedTopicPosition(){
        return spinnerTopic != null ? spinnerTopic.getSelectedItemPosition() : -1;
    }

    public int getSelectedSubTopicPosition(){
        return spinnerSubTopic != null ? spinnerSubTopic.getSelectedItemPosition() : -1;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    private void setFromDatePicker(){
        final Calendar c = Calendar.getInstance();
        if(!TextUtils.isEmpty(fromDate)) {
            // A stored yyyy-MM-dd date sets the picker's starting day. Calendar months start at
            // zero, so a stored month of 04 becomes 3.
            c.set(Calendar.YEAR, Integer.parseInt(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "yyyy")));
            c.set(Calendar.MONTH, Integer.parseInt(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "MM")) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "dd")));
        }
        // The picker's month already starts at zero, so it goes straight into the Calendar. The
        // result is stored as yyyy-MM-dd and shown as dd-MMM-yyyy.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            fromDate = DateUtil.getDateFromMillis(c.getTimeInMillis(), "yyyy-MM-dd");
            textViewFromDate.setText(DateUtil.getDateFromMillis(c.getTimeInMillis(), "dd-MMM-yyyy"));
        }, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        // A one-second margin past now keeps today selectable as the latest day.
        dialog.getDatePicker().setMaxDate(new Date().getTime() + 1000);
        if(!TextUtils.isEmpty(toDate)) {
            // The from-date cannot be picked later than the chosen to-date.
            dialog.getDatePicker().setMaxDate(DateUtil.getMillisFromDate(toDate, "yyyy-MM-dd"));
        }
        dialog.show();
    }

    private void setToDatePicker(){
        // Sets the starting day from the stored to-date, in the same way as the from-date picker.
        final Calendar c = Calendar.getInstance();
        if(!TextUtils.isEmpty(toDate)) {
            c.set(Calendar.YEAR, Integer.parseInt(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "yyyy")));
            c.set(Calendar.MONTH, Integer.parseInt(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "MM")) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "dd")));
        }
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            toDate = DateUtil.getDateFromMillis(c.getTimeInMillis(), "yyyy-MM-dd");
            textViewToDate.setText(DateUtil.getDateFromMillis(c.getTimeInMillis(), "dd-MMM-yyyy"));
        }, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        // Neither date can be picked later than today.
        dialog.getDatePicker().setMaxDate(new Date().getTime() + 1000);
        if(!TextUtils.isEmpty(fromDate)) {
            // The to-date cannot be earlier than the chosen from-date.
            dialog.getDatePicker().setMinDate(DateUtil.getMillisFromDate(fromDate, "yyyy-MM-dd"));
        }
        dialog.show();
    }
}

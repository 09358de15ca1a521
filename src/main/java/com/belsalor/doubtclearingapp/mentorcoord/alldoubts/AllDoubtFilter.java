/*
 * Shows a filter form in a bottom popup each time the filter button is tapped, and reports the
 * chosen subject, topic, sub-topic, date range and status to a FilterChangeListener. The form is
 * inflated again on every open, so the lists, dates and spinner positions that must carry over are
 * kept in this object's fields and pushed into the fresh views by getLayout. Subject, topic and
 * sub-topic lists arrive later through the set*List methods, which store the list and rebuild the
 * spinner only once a form exists. Spinner changes are forwarded one at a time, while Apply
 * dismisses the popup and reports every choice in one call.
 */
package com.belsalor.doubtclearingapp.mentorcoord.alldoubts;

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

public class AllDoubtFilter {

    /**
     * The popup is created once and reused; only its content view is rebuilt on each open.
     */
    private final BottomSlidePopup bottomSlidePopup;
    private final Context context;
    private final FilterChangeListener listener;
    /**
     * These view references are null until the first open, and each open replaces them with the
     * new layout's views; the null checks further down depend on this.
     */
    private Spinner spinnerSubject, spinnerTopic, spinnerSubTopic, spinnerStatus;
    private TextView textViewFromDate, textViewToDate;
    /**
     * Dates are kept as yyyy-MM-dd for the listener and reformatted to dd-MMM-yyyy only for
     * display; both stay null until a date is picked.
     */
    private String fromDate;
    private String toDate;
    private ProgressBar progressBarSubject, progressBarTopic, progressBarSubTopic;


    /**
     * The default lists hold only a placeholder as item 0, so a selected position of 0 means
     * nothing is chosen; the setters replace the whole list.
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
     * Holds the status values passed to the listener, while statusDispList holds the labels shown;
     * both must keep the same order because one spinner position indexes both.
     */
    private ArrayList<String> statusList = new ArrayList<String>() {{
        add("ALL");
        add("ANSWERED");
        add("UNANSWERED");
        add("BLOCKED");
    }};

    private ArrayList<String> statusDispList = new ArrayList<String>() {{
        add("All");
        add("Answered");
        add("Unanswered");
        add("Blocked");
    }};

    /**
     * Set to true on every open so that the first onItemSelected, which a Spinner fires by itself
     * once its adapter and listener are in place rather than from a user tap, is not forwarded.
     */
    private boolean isSubjectSpinnerFirstTime;
    private boolean isTopicSpinnerFirstTime;
    private boolean isSubTopicSpinnerFirstTime;


    /**
     * The button only opens the popup; nothing is inflated until the first tap.
     */
    public AllDoubtFilter(Context context, Button buttonFilter, FilterChangeListener listener) {
        this.context = context;
        this.listener = listener;
        bottomSlidePopup = new BottomSlidePopup(context);
        buttonFilter.setOnClickListener(v -> bottomSlidePopup.show(getLayout()));
    }

    private View getLayout() {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.all_doubt_filter, null);

        // The previous positions must be read before the findViewById calls below replace the
        // spinner fields, or they would come from the new, unselected spinners. On the first open
        // the fields are null and every position is -1.
        int subjectPosition, topicPosition, subTopicPosition, statusPosition;
        subjectPosition = getSelectedSubjectPosition();
        topicPosition = getSelectedTopicPosition();
        subTopicPosition = getSelectedSubTopicPosition();
        statusPosition = getSelectedStatusPosition();

        progressBarSubject = view.findViewById(R.id.progressBarSubject);
        progressBarTopic = view.findViewById(R.id.progressBarTopic);
        progressBarSubTopic = view.findViewById(R.id.progressBarSubTopic);
        spinnerSubject = view.findViewById(R.id.spinnerSubject);
        spinnerTopic = view.findViewById(R.id.spinnerTopic);
        spinnerSubTopic = view.findViewById(R.id.spinnerSubTopic);
        spinnerStatus = view.findViewById(R.id.spinnerStatus);

        Button buttonApply = view.findViewById(R.id.buttonApply);

        textViewFromDate = view.findViewById(R.id.textViewFromDate);
        textViewToDate = view.findViewById(R.id.textViewToDate);

        // Rebuilding each spinner with its remembered position restores the earlier selection; -1
        // leaves the spinner at whatever the new adapter selects.
        refreshSubjectSpinner(subjectPosition);
        refreshTopicSpinner(topicPosition);
        refreshSubTopicSpinner(subTopicPosition);
        refreshStatusSpinner(statusPosition);

        buttonApply.setOnClickListener(buttonApplyView -> handleApplyButton());
        textViewFromDate.setOnClickListener(textViewFromDateView -> setFromDatePicker());
        textViewToDate.setOnClickListener(textViewToDateView -> setToDatePicker());
        // The flags are set after the adapters and selections are in place and just before the
        // listeners are attached, so the single selection event that follows is swallowed.
        isSubjectSpinnerFirstTime = true;
        isTopicSpinnerFirstTime = true;
        isSubTopicSpinnerFirstTime = true;
        setSpinnerChangeListeners();

        // Restores previously picked dates into the new text views; null and empty strings are
        // skipped.
        if (!TextUtils.isEmpty(fromDate))
            textViewFromDate.setText(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        if (!TextUtils.isEmpty(toDate))
            textViewToDate.setText(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        return view;
    }

    /**
     * Each listener forwards the raw position, where 0 is the placeholder, but only after the
     * first event of the current open has passed.
     */
    private void setSpinnerChangeListeners() {
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isSubjectSpinnerFirstTime && listener != null) {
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
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isTopicSpinnerFirstTime && listener != null) {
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
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isSubTopicSpinnerFirstTime && listener != null) {
                    listener.onSubTopicChange(position);
                }
                isSubTopicSpinnerFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reading the positions after dismissing still works because the spinner fields point at the
     * dismissed form's views. Dates may be null if never picked, and the status falls back to
     * "ALL" through getSelectedStatus.
     */
    private void handleApplyButton() {
        bottomSlidePopup.dismiss();
        if (listener != null) {
            listener.onFilterApplied(
                    getSelectedSubjectPosition(),
                    getSelectedTopicPosition(),
                    getSelectedSubTopicPosition(),
                    fromDate, toDate,
                    getSelectedStatus()
            );
        }
    }

    /**
     * If the form has not been built yet the spinner is null and the list is just kept for the
     * next open. Passing -1 skips setSelection, so an earlier choice is not carried over to the
     * new list.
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
     * Does nothing before the form has been built, because the progress bar fields are still null;
     * the topic and sub-topic versions behave the same way.
     */
    public void showSubjectProgress(boolean isVisible) {
        if (progressBarSubject != null)
            if (isVisible) {
                progressBarSubject.setVisibility(View.VISIBLE);
            } else {
                progressBarSubject.setVisibility(View.GONE);
            }
    }

    public void showTopicProgress(boolean isVisible) {
        if (progressBarTopic != null)
            if (isVisible) {
                progressBarTopic.setVisibility(View.VISIBLE);
            } else {
                progressBarTopic.setVisibility(View.GONE);
            }
    }

    public void showSubTopicProgress(boolean isVisible) {
        if (progressBarSubTopic != null)
            if (isVisible) {
                progressBarSubTopic.setVisibility(View.VISIBLE);
            } else {
                progressBarSubTopic.setVisibility(View.GONE);
            }
    }

    /**
     * Builds a new SpinnerAdapter over the current list field on each refresh. Any exception from
     * setSelection is swallowed, which leaves the spinner on the adapter's default choice.
     */
    private void refreshSubjectSpinner(int selectedPosition) {
        if (spinnerSubject != null) {
            SpinnerAdapter subjectAdapter = new SpinnerAdapter((Activity) context, subjectList);
            spinnerSubject.setAdapter(subjectAdapter);
            if (selectedPosition != -1)
                try {
                    spinnerSubject.setSelection(selectedPosition);
                } catch (Exception e) {
                    //ignored
                }
        }
    }

    private void refreshTopicSpinner(int selectedPosition) {
        if (spinnerTopic != null) {
            SpinnerAdapter topicAdapter = new SpinnerAdapter((Activity) context, topicList);
            spinnerTopic.setAdapter(topicAdapter);
            if (selectedPosition != -1)
                try {
                    spinnerTopic.setSelection(selectedPosition);
                } catch (Exception e) {
                    //ignored
                }
        }
    }

    private void refreshSubTopicSpinner(int selectedPosition) {
        if (spinnerSubTopic != null) {
            SpinnerAdapter subTopicAdapter = new SpinnerAdapter((Activity) context, subTopicList);
            spinnerSubTopic.setAdapter(subTopicAdapter);
            if (selectedPosition != -1)
                try {
                    spinnerSubTopic.setSelection(selectedPosition);
                } catch (Exception e) {
                    //ignored
                }
        }
    }

    /**
     * The status spinner shows the display labels, but its position is read against statusList in
     * getSelectedStatus.
     */
    private void refreshStatusSpinner(int selectedPosition) {
        if (spinnerStatus != null) {
            SpinnerAdapter statusAdapter = new SpinnerAdapter((Activity) context, statusDispList);
            spinnerStatus.setAdapter(statusAdapter);
            if (selectedPosition != -1)
                try {
                    spinnerStatus.setSelection(selectedPosition);
                } catch (Exception e) {
                    //ignored
                }
        }
    }

    /**
     * Returns -1 before the first open; after that it reports the last form built, even once that
     * form is dismissed.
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

    public int getSelectedStatusPosition() {
        if (spinnerStatus != null) {
            return spinnerStatus.getSelectedItemPosition();
        }
        return -1;
    }

    /**
     * Maps the position to the value at the same index, so position 2 gives "UNANSWERED"; with no
     * form built yet it returns "ALL".
     */
    public String getSelectedStatus() {
        int statusPosition = getSelectedStatusPosition();
        if (statusPosition != -1)
            return statusList.get(statusPosition);
        return "ALL";
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    private void setFromDatePicker() {
        // Starts from today. If a from-date is stored, the year, month and day are parsed from it,
        // with the month lowered by one because Calendar months count from 0, so "03" becomes 2.
        Calendar calendar = Calendar.getInstance();
        int _mYear, _mMonth, _mDay;

        if (!TextUtils.isEmpty(fromDate)) {
            _mYear = Integer.parseInt(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "yyyy"));
            _mMonth = Integer.parseInt(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "MM")) - 1;
            _mDay = Integer.parseInt(DateUtil.convertDateFormat(fromDate, "yyyy-MM-dd", "dd"));

            calendar.set(Calendar.YEAR, _mYear);
            calendar.set(Calendar.MONTH, _mMonth);
            calendar.set(Calendar.DAY_OF_MONTH, _mDay);
        }

        // The callback reuses the same Calendar and changes only its date fields; the time of day
        // from getInstance stays but is dropped by the date-only formats.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            fromDate = DateUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
            textViewFromDate.setText(DateUtil.getDateFromMillis(calendar.getTimeInMillis(), "dd-MMM-yyyy"));

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker just past the current moment; a stored to-date then replaces this cap
        // with its own millis.
        dialog.getDatePicker().setMaxDate(new Date().getTime() + 1000);
        // The from-date cannot be later than the chosen to-date.
        if (!TextUtils.isEmpty(toDate))
            dialog.getDatePicker().setMaxDate(DateUtil.getMillisFromDate(toDate, "yyyy-MM-dd"));
        dialog.show();
    }

    /**
     * Mirrors setFromDatePicker for the to-date: it opens at the stored to-date or at today,
     * cannot go past the current moment, and cannot go before a stored from-date.
     */
    private void setToDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int _mYear, _mMonth, _mDay;
        if (!TextUtils.isEmpty(toDate)) {
            _mYear = Integer.parseInt(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "yyyy"));
            _mMonth = Integer.parseInt(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "MM")) - 1;
            _mDay = Integer.parseInt(DateUtil.convertDateFormat(toDate, "yyyy-MM-dd", "dd"));

            calendar.set(Calendar.YEAR, _mYear);
            calendar.set(Calendar.MONTH, _mMonth);
            calendar.set(Calendar.DAY_OF_MONTH, _mDay);
        }


        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            toDate = DateUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
            textViewToDate.setText(DateUtil.getDateFromMillis(calendar.getTimeInMillis(), "dd-MMM-yyyy"));

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime() + 1000);
        if (!TextUtils.isEmpty(fromDate))
            dialog.getDatePicker().setMinDate(DateUtil.getMillisFromDate(fromDate, "yyyy-MM-dd"));
        dialog.show();
    }

    /**
     * The three change callbacks receive raw spinner positions as the user changes them.
     * onFilterApplied receives every position (-1 if no form was ever built), the yyyy-MM-dd dates
     * or null, and the status value taken from statusList.
     */
    public interface FilterChangeListener {
        void onFilterApplied(int subjectPosition, int topicPosition, int subTopicPosition, String fromDate, String toDate, String status);

        void onSubjectChange(int position);

        void onTopicChange(int position);

        void onSubTopicChange(int position);
    }
}

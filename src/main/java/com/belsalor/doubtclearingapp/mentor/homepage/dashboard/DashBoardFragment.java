/*
 * Shows a mentor's answer statistics and passes events between the filter popup and a
 * DashboardPresenter. The presenter reports back through the DashboardListener methods. These
 * either update the counters and the dialog here or pass spinner lists and progress on to the
 * DashboardFilter. Filter events go the other way: choosing a subject or topic asks the presenter
 * for the next level's list, and Apply asks it for new data.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

/**
 *
 * @Description Mentor Dashboard Fragment
 *
 */
public class DashBoardFragment extends Fragment implements DashboardFilter.FilterChangeListener, DashboardListener {

    private TextView textViewAnswered;
    private TextView textViewAccepted;
    private TextView textViewNotAccepted;
    private TextView textViewAverageRating;
    private ProgressDialog progressDialog;
    private DashboardFilter dashboardFilter;

    private DashboardPresenter presenter;

    /**
     * A static flag shared by all instances and checked in onResume. When it is set true
     * elsewhere, the next resume reloads with the current filter and clears the flag.
     */
    public static boolean isLoad;
    public static DashBoardFragment newInstance() {
        return  new DashBoardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board, container, false);
        // The presenter is created first, and the filter is built before loadSubject runs, because
        // subject results are handed to dashboardFilter.
        presenter = new DashboardPresenter(this);
        Button buttonFilter = view.findViewById(R.id.buttonFilter);
        textViewAnswered = view.findViewById(R.id.textViewAnswered);
        textViewAccepted = view.findViewById(R.id.textViewAccepted);
        textViewNotAccepted = view.findViewById(R.id.textViewNotAccepted);
        textViewAverageRating = view.findViewById(R.id.textViewAverageRating);
        TextView textViewName = view.findViewById(R.id.textViewName);
        progressDialog = new ProgressDialog(getActivity(), R.style.PopupTheme);
        dashboardFilter = new DashboardFilter(getActivity(), buttonFilter, DashBoardFragment.this);
        textViewName.setText(CachedData.getInstance().getLoggedInUser().getName());
        presenter.loadSubject();
        // Positions of -1 and null dates mean no filter. These are the same values the filter
        // getters return before the popup was ever opened.
        presenter.loadData(-1, -1, -1, null, null);
        // Cleared after the first load so that the first onResume does not load the data again.
        isLoad = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isLoad) {
            isLoad = false;
            // Uses the current spinner positions and the stored dates, so a reload keeps the
            // user's filter.
            presenter.loadData(dashboardFilter.getSelectedSubjectPosition(), dashboardFilter.getSelectedTopicPosition(), dashboardFilter.getSelectedSubTopicPosition(),
                    dashboardFilter.getFromDate(), dashboardFilter.getToDate());
        }
    }

    @Override
    public void onSubjectChange(int subjectPosition) {
        // Choosing a subject fetches its topics, and the reply arrives through setTopic.
        presenter.loadTopic(subjectPosition);
    }

    @Override
    public void onTopicChange(int topicPosition) {
        presenter.loadSubTopic(topicPosition);
    }

    @Override
    public void onSubTopicChange(int subTopicPosition) {

    }

    @Override
    public void onFilterApplied(int selectedSubjectPosition, int selectedTopicPosition, int selectedSubTopicPosition, String fromDate, String toDate) {
        // Positions are spinner indexes, where 0 is the placeholder entry. Dates are yyyy-MM-dd
        // strings, or null if they were never picked.
        presenter.loadData(selectedSubjectPosition, selectedTopicPosition, selectedSubTopicPosition, fromDate, toDate);
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        // The one dialog built in onCreateView is reused for every show and dismiss.
        if(isShow){
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }else{
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSubjectProgress(boolean isShow) {
        dashboardFilter.showSubjectProgress(isShow);
    }

    @Override
    public void showTopicProgress(boolean isShow) {
        dashboardFilter.showTopicProgress(isShow);
    }

    @Override
    public void showSubTopicProgress(boolean isShow) {
        dashboardFilter.showSubTopicProgress(isShow);
    }

    @Override
    public void setSubject(ArrayList<String> subjectList) {
        dashboardFilter.setSubjectList(subjectList);
    }

    @Override
    public void setTopic(ArrayList<String> topicList) {
        dashboardFilter.setTopicList(topicList);
    }

    @Override
    public void setSubTopic(ArrayList<String> subTopicList) {
        dashboardFilter.setSubTopicList(subTopicList);
    }

    @Override
    public void setData(int numberOfAnswer, int accepted, int notAccepted, int averageRating) {
        // Each count is shown as its plain integer text, so the average rating appears without
        // decimals.
        textViewAnswered.setText(String.valueOf(numberOfAnswer));
        textViewAccepted.setText(String.valueOf(accepted));
        textViewNotAccepted.setText(String.valueOf(notAccepted));
        textViewAverageRating.setText(String.valueOf(averageRating));
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(getActivity(), title, message, null);
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }
}

/*
 * Shows a mentor's unsolved doubts as a paged list that can be filtered by subject, while
 * DoubtsPresenter makes the server calls and answers through DoubtsListener. onCreateView must run
 * first: it builds the presenter and the views, then asks for the subjects and the first page.
 * Swipe-to-refresh, a subject pick and a resume after isLoad is set all reload from the first
 * page, while reaching the bottom of the list asks for the next one. The presenter owns the row
 * list and hands it to the adapter, and row clicks look rows up in the presenter by position.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.doubts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.datamodel.MentorDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

public class DoubtsFragment extends Fragment implements DoubtsListener {

    private ProgressDialog progressDialog;
    private AutoCompleteTextView autoCompleteTextViewSubject;
    private TextView textViewError, textViewPageHeaderNumber;
    private DoubtsAdapter adapter;
    private View rootView;
    /**
     * Gates the bottom-of-list load. It is turned off while a page is pending; the presenter turns
     * it on after every successful response with rows and off after an empty or failed one.
     */
    private boolean isScrollDownPossible = true;
    /**
     * -1 stands for all subjects: the presenter then sends no subject filter, and the "All
     * Subjects" entry the presenter adds carries the same value.
     */
    private int selectedSubject = -1;
    private DoubtsPresenter presenter;

    public static DoubtsFragment newInstance() {
        return new DoubtsFragment();
    }

    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doubts, container, false);
        // The presenter is created before any load, since every later call in this class goes
        // through it.
        presenter = new DoubtsPresenter(this);
        textViewError = rootView.findViewById(R.id.textViewError);
        progressDialog = new ProgressDialog(getActivity(), R.style.PopupTheme);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        textViewPageHeaderNumber = rootView.findViewById(R.id.textViewPageHeaderNumber);
        autoCompleteTextViewSubject = rootView.findViewById(R.id.autoCompleteTextViewSubject);

        setUpRecyclerView();

        presenter.loadSubject();
        presenter.loadData(selectedSubject, true);
        // Cleared after the first load so that an earlier true value does not make the following
        // onResume load the same page again.
        isLoad = false;

        // A refresh keeps the chosen subject and starts again at the first page.
        swipeRefresh.setOnRefreshListener(() -> presenter.loadData(selectedSubject, true));

        return rootView;
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new DoubtsAdapter(getActivity());
        recyclerView.setAdapter(adapter);


        // Only the "ROW" action opens a doubt; the position indexes the presenter's list, which is
        // the list last handed to the adapter.
        adapter.setAdapterListener((String action, int position) -> {
            if (action.equals("ROW")) {
                Intent intent = new Intent(getActivity(), ResponseDoubtActivity.class);
                // doubt_seq carries the question sequence that ResponseDoubtActivity receives.
                intent.putExtra("doubt_seq", presenter.getMentorDoubtAt(position).getQuestionSeq());
                startActivity(intent);
            }
        });

        // Load the next page once the list can no longer scroll down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the last row is fully shown, and also when
                // the rows do not fill the view.
                if (!recyclerView.canScrollVertically(1)) {
                    // Off while a page is pending and after an empty or failed load, so reaching
                    // the bottom sends no more requests until a later load brings rows.
                    if (isScrollDownPossible) {
                        isScrollDownPossible = false;
                        // isFirstPage false makes the presenter move its start row on by one page
                        // before asking.
                        presenter.loadData(selectedSubject, false);
                    }

                }
            }
        });
    }


    /**
     * Static, so it outlives this fragment instance; once set to true, the next onResume reloads
     * the first page and clears it.
     */
    public static boolean isLoad = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isLoad) {
            isLoad = false;
            presenter.loadData(selectedSubject, true);
        }
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        // The dialog is made once in onCreateView and only hidden here, so it can be shown again
        // later.
        if (isShow) {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } else
            progressDialog.hide();
    }

    @Override
    public void showProgressOnPage(boolean isShow) {
        swipeRefresh.setRefreshing(isShow);
    }

    @Override
    public void showPageError(boolean isShow, String message) {
        // A null message changes only the visibility and keeps the previous text; the presenter
        // passes an empty string when hiding.
        textViewError.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (message != null) {
            textViewError.setText(message);
        }
    }

    @Override
    public void setData(ArrayList<MentorDoubts> mentorDoubtsArrayList) {
        // Receives the whole list each time: a first page brings a new list, later pages bring the
        // same list with rows appended.
        adapter.setMentorDoubtsArrayList(mentorDoubtsArrayList);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(getActivity(), title, message, null);
    }

    @Override
    public void setSubjects(ArrayList<Subject> subjects, ArrayList<String> subjectString) {
        // subjectString and subjects share indices, so the position of the clicked entry picks the
        // matching Subject in setUpSubjectListener.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), subjectString);
        autoCompleteTextViewSubject.setAdapter(spinnerAdapter);
        setUpSubjectListener(subjects);
    }

    private void setUpSubjectListener(ArrayList<Subject> subjects) {
        autoCompleteTextViewSubject.setOnItemClickListener((parent, view, position, id) -> {

            // Picking "All Subjects" at position 0 sets -1 again, which clears the filter.
            selectedSubject = subjects.get(position).getSubjectSeq();
            presenter.loadData(selectedSubject, true);
        });
    }

    @Override
    public int getSelectedSubject() {
        return selectedSubject;
    }

    @Override
    public void updateTotalRows(int totalRows) {
        // The total is the server's _total_rows, not the number of rows loaded, so it can read
        // "(42)" while only one page is shown.
        textViewPageHeaderNumber.setText("(" + totalRows + ")");
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void onScrollLoadingEnabled(boolean isEnabled) {
        // Called by the presenter after each doubts response or failure.
        isScrollDownPossible = isEnabled;
    }
}

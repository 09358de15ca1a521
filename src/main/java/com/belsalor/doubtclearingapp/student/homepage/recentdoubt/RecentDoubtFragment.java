/*
 * Shows the student's recent doubts, filterable by subject, with pull-to-refresh. The fragment
 * acts as the RecentDoubtListener for a RecentDoubtPresenter and as the AdapterListener for the
 * list. It asks the presenter for subjects and doubts, shows what comes back, and routes row,
 * bookmark and like taps to the presenter or to ViewDoubtActivity. The chosen subject is kept here
 * and reused for every reload.
 */
package com.belsalor.doubtclearingapp.student.homepage.recentdoubt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.datamodel.RecentDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.popup.SnackBarAlert;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;

import java.util.ArrayList;

public class RecentDoubtFragment extends Fragment implements RecentDoubtListener, RecentDoubtAdapter.AdapterListener{

    private ProgressBar progressBar;
    private TextView textViewError,textViewPageHeaderNumber;
    private ProgressDialog progressDialog;
    private RecentDoubtAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecentDoubtPresenter presenter;
    private View rootView;
    private AutoCompleteTextView autoCompleteTextViewSubject;
    /**
     * -1 means no subject is chosen; it is what the first load and any refresh before a pick send.
     */
    private int selectedSubject = -1;

    public static RecentDoubtFragment newInstance() {
        return new RecentDoubtFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent_doubt, container, false);
        presenter = new RecentDoubtPresenter(this);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewError = rootView.findViewById(R.id.textViewError);
        progressDialog = new ProgressDialog(getActivity(), R.style.PopupTheme);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        textViewPageHeaderNumber = rootView.findViewById(R.id.textViewPageHeaderNumber);
        autoCompleteTextViewSubject = rootView.findViewById(R.id.autoCompleteTextViewSubject);

        // The adapter is built before the first loads, because setData writes straight into it.
        setUpRecyclerView();
        presenter.loadSubjects();
        presenter.loadData(selectedSubject);

        // A pull reloads with whatever subject is currently chosen.
        swipeRefresh.setOnRefreshListener(() -> {
            presenter.loadData(selectedSubject);
        });

        return rootView;
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(
                recyclerView.getContext(),
                linearLayoutManager.getOrientation()
        );

        // The custom drawable replaces the divider's default line.
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider);
        divider.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(divider);

        adapter = new RecentDoubtAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Every row, bookmark and like tap reaches the fragment through onAdapterClick.
        adapter.setAdapterListener(this);
    }

    @Override
    public void showProgressDialog(boolean show) {

        if (show) {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } else {
            progressDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // hide() keeps the dialog's window, so it is dismissed with the view that created it.
        progressDialog.dismiss();
    }

    @Override
    public void showProgressOnPage(boolean show) {
        // The swipe spinner doubles as the page's loading indicator, whether or not the user
        // pulled.
        swipeRefresh.setRefreshing(show);
    }

    @Override
    public void showPageError(boolean show, String message) {

        textViewError.setVisibility(show ? View.VISIBLE : View.GONE);

        // A null message keeps the previous text, so showPageError(false, null) only hides it.
        if (message != null)
            textViewError.setText(message);
    }

    @Override
    public void setData(ArrayList<RecentDoubts> recentDoubtsList) {
        adapter.setRecentDoubtsArrayList(recentDoubtsList);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(getActivity(), title, message, null);
    }

    @Override
    public void showSnackBar(String msg) {
        SnackBarAlert.show(getActivity(),rootView,msg);
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void setSubjects(ArrayList<Subject> subjects, ArrayList<String> subjectNames) {
        SpinnerAdapter subjectAdapter = new SpinnerAdapter(getActivity(), subjectNames);
        autoCompleteTextViewSubject.setAdapter(subjectAdapter);
        setUpSubjectListener(subjects);
    }

    private void setUpSubjectListener(ArrayList<Subject> subjects) {
        autoCompleteTextViewSubject.setOnItemClickListener((parent, view, position, id) -> {
            // The pick is stored before loading, so later refreshes and getSelectedSubject use it
            // too.
            selectedSubject = subjects.get(position).getSubjectSeq();
            presenter.loadData(selectedSubject);
        });
    }


    @Override
    public int getSelectedSubject() {
        // Stays -1 until a subject is picked from the list.
        return selectedSubject;
    }

    @Override
    public void onAdapterClick(String source, int position) {
        // These strings match the ones the adapter sends, and any other source is ignored.
        if(source.equals("ROW")){
            moveToViewDoubt(position);
        }else if(source.equals("BOOKMARK")){
            bookmarkDoubt(position);
        }else if(source.equals("LIKE")){
            presenter.likeDoubt(position);
        }
    }

    @Override
    public void updateTotalRows(int totalRows) {
        // A total of 12 is shown as "(12)".
        textViewPageHeaderNumber.setText("("+totalRows+")");
    }

    private void moveToViewDoubt(int position){

        Intent intent = new Intent(getActivity(), ViewDoubtActivity.class);
        // position indexes the presenter's list, so it must match the adapter's rows; the doubt
        // goes to ViewDoubtActivity by its sequence under doubt_seq.
        intent.putExtra("doubt_seq", presenter.getRecentDoubtAt(position).getQuestionSeq());
        startActivity(intent);
    }


    private void bookmarkDoubt(int position){

        // Bookmarking is done by the presenter, using the same row position.
        presenter.bookmarkDoubt(position);

    }
}

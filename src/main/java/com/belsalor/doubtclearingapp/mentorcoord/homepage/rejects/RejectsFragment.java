/*
 * Coordinator page that lists rejected doubts, with subject and status filters, pull-to-refresh
 * and an error line. It acts as the view for RejectsPresenter: the presenter fetches data and
 * calls back through RejectsListener, while this fragment keeps the current filter values and
 * handles taps from RejectsAdapter. A row tap opens the doubt in ResponseDoubtActivity in coord
 * mode. The close control asks for confirmation, then asks the presenter to clear the doubt, after
 * which the list reloads with the same filters.
 */
package com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

public class RejectsFragment extends Fragment implements RejectsListener {
    private ProgressDialog progressDialog;
    private RejectsPresenter presenter;
    private View rootView;
    private RejectsAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private AutoCompleteTextView autoCompleteTextViewSubject, autoCompleteTextViewStatus;
    private TextView textViewError;

    /**
     * -1 stands for all subjects; loadData then sends no subject_seq.
     */
    private int selectedSubject = -1;
    /**
     * Server filter id, one of the ids built in onCreateView; ALL is the starting filter.
     */
    private String selectedStatus = "ALL";
    /**
     * Static, so shared by every instance. When it is true as the page resumes, onResume reloads
     * once and clears it. onCreateView clears it because that view has just started its own load.
     */
    public static boolean isLoad = false;



    public RejectsFragment() {

    }

    public static RejectsFragment newInstance() {
        return new RejectsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rejects, container, false);
        // A new presenter for each view, so its doubt list starts empty every time.
        presenter = new RejectsPresenter(this);

        textViewError = rootView.findViewById(R.id.textViewError);
        progressDialog = new ProgressDialog(getActivity(), R.style.PopupTheme);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        autoCompleteTextViewSubject = rootView.findViewById(R.id.autoCompleteTextViewSubject);
        autoCompleteTextViewStatus = rootView.findViewById(R.id.autoCompleteTextViewStatus);
        setUpRecyclerView();

        // Subjects and the first page of doubts are requested together with the default filters.
        // The subject field gets its items only when the subject response arrives.
        presenter.loadSubject();
        presenter.loadData(selectedSubject,selectedStatus);

        isLoad = false;

        // Refresh reuses the current filters; the presenter turns the spinner off when the reply
        // or failure comes back.
        swipeRefresh.setOnRefreshListener(() -> {
            presenter.loadData(selectedSubject,selectedStatus);
        });


        // Two parallel lists: the label at each index is shown and the id at the same index is
        // sent. Picking "Closed Without Clarification", index 2, sets selectedStatus to CLOSED.
        ArrayList<String> statusListArray = new ArrayList<>();
        ArrayList<String> statusIdArray = new ArrayList<>();

        statusIdArray.add("ALL");
        statusListArray.add("All Status");

        statusIdArray.add("UNRESOLVED");
        statusListArray.add("Unresolved");

        statusIdArray.add("CLOSED");
        statusListArray.add("Closed Without Clarification");

        statusIdArray.add("CLARIFIED");
        statusListArray.add("Clarified By Coordinator");

        SpinnerAdapter statusAdapter = new SpinnerAdapter(getActivity(), statusListArray);
        autoCompleteTextViewStatus.setAdapter(statusAdapter);
        setUpStatusListener(statusIdArray);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoad){
            isLoad = false;
            presenter.loadData(selectedSubject,selectedStatus);
        }

    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(itemDecorator);

        adapter = new RejectsAdapter();
        recyclerView.setAdapter(adapter);

        // Positions come from the adapter and index the presenter's list, because setData gave the
        // adapter that same list.
        adapter.setAdapterListener((action, position) -> {
            if (action.equals("ROW")) {
                Intent doubtIntent = new Intent(getActivity(), ResponseDoubtActivity.class);
                doubtIntent.putExtra("doubt_seq", presenter.getDoubtAt(position).getQuestionSeq());
                // Only this page passes mode coord; the home screen's blocked-doubt launch leaves
                // it out.
                doubtIntent.putExtra("mode", "coord");
                startActivity(doubtIntent);
            } else if (action.equals("REMOVE")) {
                ConfirmationAlert.show(getActivity(),"Confirmation", "Do you want to mark this doubt as closed without any clarification?", "Yes", "No",
                        result -> {
                            // Only the yes result clears the doubt; any other answer does nothing.
                            if (result.equals(ConfirmationAlert.ACTION_YES)){
                                presenter.clearDoubt(presenter.getDoubtAt(position).getQuestionSeq());
                            }
                        });
            }
        });
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        // One dialog per view is reused for every request. hide() keeps it for the next show().
        if (isShow) {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } else {
            progressDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to this view; the next view makes its own.
        progressDialog.dismiss();
    }

    @Override
    public void showProgressOnPage(boolean isShow) {
        swipeRefresh.setRefreshing(isShow);
    }

    @Override
    public void showPageError(boolean isShow, String msg) {
        textViewError.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // A null message leaves the previous text in place, though visibility still changes.
        if (msg != null) textViewError.setText(msg);
    }

    @Override
    public void setData(ArrayList<Question> doubtArrayList) {
        adapter.setDoubtArrayList(doubtArrayList);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(getActivity(),title,message,null);
    }

    @Override
    public void setSubjects(ArrayList<Subject> subjectList, ArrayList<String> subjectNameList) {
        // This local adapter shadows the list adapter field and only feeds the subject field's
        // dropdown.
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), subjectNameList);
        autoCompleteTextViewSubject.setAdapter(adapter);
        setUpSubjectListener(subjectList);
    }

    /**
     * subjectList and the shown names are parallel, so a dropdown position picks the Subject
     * directly. Position 0 is the All Subjects entry with seq -1.
     */
    private void setUpSubjectListener(ArrayList<Subject> subjectList) {
        autoCompleteTextViewSubject.setOnItemClickListener((parent, view, position, id) -> {
            Subject subject = subjectList.get(position);
            selectedSubject = subject.getSubjectSeq();
            presenter.loadData(selectedSubject,selectedStatus);
        });
    }

    private void setUpStatusListener(ArrayList<String> statusIdList) {
        autoCompleteTextViewStatus.setOnItemClickListener((parent, view, position, id) -> {
            selectedStatus = statusIdList.get(position);
            presenter.loadData(selectedSubject,selectedStatus);
            autoCompleteTextViewStatus.setSelection(0);
        });
    }

    @Override
    public int getSelectedSubject() {
        return selectedSubject;
    }

    @Override
    public String getSelectedStatus() {
        return selectedStatus;
    }

    @Override
    public Context getActivityContext() {
        return this.getActivity();
    }
}

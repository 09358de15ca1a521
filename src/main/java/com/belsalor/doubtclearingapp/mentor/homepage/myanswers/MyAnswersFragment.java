/*
 * Shows the mentor's own answers as a scrolling list, with a subject picker, a total-rows header
 * and summary counts. All loading is delegated to a MyAnswersPresenter, which the fragment creates
 * with itself as the MyAnswerListener view. onCreateView wires the views, then asks the presenter
 * for subjects, then for answers for selectedSubject with true, then for metrics. Answers are
 * requested again with true on swipe-refresh, when a subject is picked and when the fragment
 * resumes after a pause, and with false when the list is scrolled to its end. Tapping a row opens
 * ResponseDoubtActivity for that question.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.myanswers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.belsalor.doubtclearingapp.datamodel.MentorMyAnswerDoubt;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

public class MyAnswersFragment extends Fragment implements MyAnswerListener {

    /**
     * Static, so it is shared by every instance: onPause sets it, and onResume reloads answers and
     * metrics once when it is set.
     */
    public static boolean isLoad;

    private View rootView;
    private TextView textViewError;
    private ProgressDialog progressDialog;
    private MyAnswerAdapter adapter;
    private MyAnswersPresenter presenter;
    /**
     * Starts true so that the first time the list reaches its end a request is sent.
     */
    private boolean isScrollDownPossible=true;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays -1 until a subject is picked; the same value is sent with every answer request,
     * including refreshes and scroll pages.
     */
    private int selectedSubject=-1;

    private TextView textViewPageHeaderNumber;
    private AutoCompleteTextView autoCompleteTextViewSubject;

    private TextView textViewRating;
    private TextView textViewPoints;
    private TextView textViewAnswerCount;
    private TextView textViewAcceptedCount;
    private TextView textViewRejectedCount;
    private TextView textViewPending;

    public static MyAnswersFragment newInstance() {
        return new MyAnswersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fragment_my_answers, container, false);

        // The presenter must exist before the load calls below and before any listener that
        // reaches it is attached.
        presenter= new MyAnswersPresenter(this);


        textViewError=rootView.findViewById(R.id.textViewError);
        progressDialog=new ProgressDialog(getActivity(),R.style.PopupTheme);

        swipeRefresh=rootView.findViewById(R.id.swipeRefresh);

        textViewPageHeaderNumber=rootView.findViewById(R.id.textViewPageHeaderNumber);
        autoCompleteTextViewSubject=rootView.findViewById(R.id.autoCompleteTextViewSubject);

        textViewRating=rootView.findViewById(R.id.textViewRating);
        textViewPoints=rootView.findViewById(R.id.textViewPoints);
        textViewAnswerCount=rootView.findViewById(R.id.textViewAnswerCount);
        textViewAcceptedCount=rootView.findViewById(R.id.textViewAcceptedCount);
        textViewRejectedCount=rootView.findViewById(R.id.textViewRejectedCount);
        textViewPending=rootView.findViewById(R.id.textViewPending);

        // The adapter is created here, before any load is requested, so setData always has an
        // adapter to fill.
        setUpRecyclerView();

        textViewPoints.setText("NA");

        presenter.loadSubject();

        presenter.loadData(selectedSubject,true);

        presenter.loadMetrics();

        // Cleared after the initial loads so the onResume that follows creation does not load
        // again if a paused instance left the static flag set.
        isLoad=false;

        swipeRefresh.setOnRefreshListener(()->{
            presenter.loadData(selectedSubject,true);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isLoad){
            isLoad=false;
            presenter.loadData(selectedSubject,true);
            presenter.loadMetrics();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isLoad=true;
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),layoutManager.getOrientation());
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.horizontal_divider));

        recyclerView.addItemDecoration(mDividerItemDecoration);

        adapter=new MyAnswerAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        adapter.setAdapterListener((String controlID, int position) -> {

            if(controlID.equals("ROW")){
                Intent intent = new Intent(getActivity(), ResponseDoubtActivity.class);
                // The tapped position is resolved through the presenter, and that item's question
                // sequence is sent as the "doubt_seq" extra.
                intent.putExtra("doubt_seq",presenter.getMentorMyAnswerDoubtAt(position).getQuestionSeq());
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false at the bottom of the list. This runs on every
                // scroll-state change there, so isScrollDownPossible gates repeat page requests:
                // it is turned off here while a page is pending, and onScrollLoadingEnabled turns
                // it back on.
                if (!recyclerView.canScrollVertically(1)){
                    if(isScrollDownPossible) {
                        isScrollDownPossible=false;
                        presenter.loadData(selectedSubject,false);
                    }
                }
            }
        });
    }

    @Override
    public void showProgressDialog(boolean showProgress) {
        if(showProgress){
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }else{
            // hide keeps the same dialog instance so later calls can show it again.
            progressDialog.hide();
        }
    }

    @Override
    public void showProgressOnPage(boolean showProgress) {
     swipeRefresh.setRefreshing(showProgress);
    }

    @Override
    public void showPageError(boolean show, String message) {
        // A null message changes only visibility and keeps whatever text the error view already
        // had.
        textViewError.setVisibility(show?View.VISIBLE:View.GONE);
        if(message!=null) {
            textViewError.setText(message);
        }
    }

    @Override
    public void setData(ArrayList<MentorMyAnswerDoubt> myAnswerDoubtArrayList) {
        adapter.setMentorMyAnswerDoubtArrayList(myAnswerDoubtArrayList);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(getActivity(),title,message,null);
    }

    @Override
    public void setSubjects(ArrayList<Subject> subjectArrayList, ArrayList<String> subjectList) {

        // Only the names go into the picker, and setUpSubjectListener maps a picked position back
        // to subjectArrayList.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), subjectList);

        autoCompleteTextViewSubject.setAdapter(spinnerAdapter);

        setUpSubjectListener(subjectArrayList);
    }

    private void setUpSubjectListener(ArrayList<Subject> subjectArrayList) {
        autoCompleteTextViewSubject.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {

            // The clicked position indexes subjectArrayList directly, so the name list and the
            // Subject list must have the same order and length.
            int subject=subjectArrayList.get(position).getSubjectSeq();

            // Stored so that later refreshes, scroll pages and resumes keep using this subject.
            this.selectedSubject=subject;

            presenter.loadData(subject,true);

        });
    }

    @Override
    public int getSelectedSubject() {
        return this.selectedSubject;
    }

    @Override
    public void updateTotalRows(int totalRows) {
        // A total of 12 is shown as "(12)".
        textViewPageHeaderNumber.setText("("+totalRows+")");
    }

    @Override
    public Context getActivityContext() {
        // Fragment.getActivity returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void onScrollLoadingEnabled(boolean isScrollDownPossible) {
        // The presenter passes true here to let the scroll listener request another page when the
        // list next reaches its end.
        this.isScrollDownPossible=isScrollDownPossible;
    }

    @Override
    public void setCounts(float rating, int answerCount, int acceptedCount, int rejectedCount, int points, int pendingCount) {
        // The float rating is shown as Java formats it, so 4.5 appears as "4.5" and 4 as "4.0".
        textViewRating.setText(String.valueOf(rating));
        textViewPoints.setText("NA");
        textViewAnswerCount.setText(String.valueOf(answerCount));
        textViewAcceptedCount.setText(String.valueOf(acceptedCount));
        textViewRejectedCount.setText(String.valueOf(rejectedCount));
        textViewPending.setText(String.valueOf(pendingCount));
    }
}

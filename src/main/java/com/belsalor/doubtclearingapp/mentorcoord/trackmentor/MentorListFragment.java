/*
 * Shows the mentor list and four summary counts inside a fragment, acting as the view that
 * TrackMentorPresenter drives. onCreateView binds the widgets and sets up the RecyclerView with a
 * TrackMentorAdapter. It then asks the presenter for both the mentor list and the counts. Each
 * answer comes back through a TrackMentorListener method, which toggles visibility, hands the list
 * to the adapter or fills the count labels. Tapping a row looks up that mentor in the presenter
 * and opens MentorDoubtActivity for it. If the static isLoad flag is true at onResume, the list is
 * fetched once more and the flag is cleared.
 */
package com.belsalor.doubtclearingapp.mentorcoord.trackmentor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

public class MentorListFragment extends Fragment implements TrackMentorListener {
    /**
     * Static, so one flag is shared by every instance of this fragment; only onResume acts on it,
     * reloading the list but not the counts.
     */
    public static boolean isLoad=false;

    private TrackMentorPresenter presenter;
    private TrackMentorAdapter adapter;

    private ProgressBar progressBar;
    private TextView textViewError;
    private TextView textViewAnswerCount;
    private TextView textViewAcceptedCount;
    private TextView textViewRejectedCount;
    private TextView textViewPendingCount;
    private boolean isScrollDownPossible=true;

    public static MentorListFragment newInstance() {
        return new MentorListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mentor_list, container, false);
        // The presenter keeps the view as its listener, so every response it handles is routed
        // back into the methods below.
        presenter = new TrackMentorPresenter(this);

        progressBar = view.findViewById(R.id.progressBar);
        textViewError = view.findViewById(R.id.textViewError);
        textViewAnswerCount = view.findViewById(R.id.textViewAnswerCount);
        textViewAcceptedCount = view.findViewById(R.id.textViewAcceptedCount);
        textViewRejectedCount = view.findViewById(R.id.textViewRejectedCount);
        textViewPendingCount = view.findViewById(R.id.textViewPendingCount);


        // The adapter must exist before loadData, because the list response is passed to
        // adapter.setMentorList.
        setUpRecyclerView(view);
        // loadData calls showProgressDialog and showPageError right away, so progressBar and
        // textViewError must already be bound above.
        presenter.loadData();
        // The counts come from a separate request; the presenter tells the two responses apart by
        // request name, so they may arrive in either order.
        presenter.loadCountData();

        // Cleared because this view has just started a load; if it stayed true, the onResume that
        // follows creation would fetch the list a second time.
        isLoad=false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoad) {
            isLoad = false;
            presenter.loadData();
        }

    }



    private void setUpRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TrackMentorAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The position indexes the presenter's mentorList, which is the same list object the
        // adapter was given in setData, so a row and its mentor stay in step.
        adapter.setAdapterListener((action, position) -> {
            if (action.equals("ROW")) {

                Intent intent = new Intent(getActivity(), MentorDoubtActivity.class);
                // The tapped mentor's mentor_seq is passed on as the "mentor_seq" extra.
                intent.putExtra("mentor_seq", presenter.getMentorAt(position).getMentorSeq());
                startActivity(intent);

            }

        });
    }


    @Override
    public void showProgressDialog(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPageError(boolean show) {
        textViewError.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setData(ArrayList<Mentor> list) {
        adapter.setMentorList(list);
    }


    @Override
    public void showAlertMessage(String title, String msg) {
        MessageAlert.show(getActivity(),title,msg,null);
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void onScrollLoadingEnabled(boolean enabled) {
        isScrollDownPossible=enabled;
    }

    @Override
    public void setCounts(int answered, int accepted, int rejected, int pending) {
        textViewAnswerCount.setText(String.valueOf(answered));
        textViewAcceptedCount.setText(String.valueOf(accepted));
        textViewRejectedCount.setText(String.valueOf(rejected));
        textViewPendingCount.setText(String.valueOf(pending));

    }
}

/*
 * Shows the mentor coordinator's list of all doubts, with filters by subject, topic, subtopic,
 * date range and status. The activity wires an AllDoubtPresenter, an AllDoubtFilter and a
 * RecyclerView. The presenter reports back through AllDoubtListener, and the filter reports
 * through FilterChangeListener. Choosing a subject loads its topics and choosing a topic loads its
 * subtopics, while applying the filter reloads from the first page. Reaching the bottom of the
 * list requests the next page with the current filter values, gated by isScrollDownPossible.
 * Tapping a row opens the response screen in coordinator mode.
 */
package com.belsalor.doubtclearingapp.mentorcoord.alldoubts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.MentorCoordAllDoubt;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

public class AllDoubtActivity extends AppCompatActivity implements AllDoubtListener,
        AllDoubtFilter.FilterChangeListener{
    /**
     * Static, so the flag is shared by every instance. onResume reloads only when it is true, and
     * onCreate clears it so the first resume does not repeat the initial load.
     */
    public static boolean isLoad=false;
    private AllDoubtPresenter presenter;
    private AllDoubtAdapter adapter;
    private AllDoubtFilter doubtsFilter;
    private ProgressBar progressBar;
    private TextView textViewError;
    /**
     * Gate for scroll paging. It is cleared before each next-page request and set again through
     * onScrollLoadingEnabled.
     */
    private boolean isScrollDownPossible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_doubt);

        //Activate crash report
        new CrashReporter(this).registerCrashHandler();

        //Set presenter
        presenter = new AllDoubtPresenter(this);

        //setup toolbar
        setupToolbar();

        //Set UI
        progressBar = findViewById(R.id.progressBar);
        textViewError = findViewById(R.id.textViewError);

        //Set filter
        Button filterButton = findViewById(R.id.buttonFilter);
        doubtsFilter = new AllDoubtFilter(this, filterButton, this);

        //Set Recycler view
        setUpRecyclerView();

        //Load data
        presenter.loadSubject();
        // The starting query uses -1 positions, null dates and status "ALL", with reset true so
        // paging starts from the first page.
        presenter.loadData(-1, -1,-1, null, null, "ALL", true);
        isLoad=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the flag is set, the list reloads from the first page using the filter's current
        // selections, and the flag is cleared first so this happens once.
        if(isLoad){
            isLoad=false;
            //Load data
            presenter.loadData(doubtsFilter.getSelectedSubjectPosition(),
                    doubtsFilter.getSelectedTopicPosition(),doubtsFilter.getSelectedSubTopicPosition(), doubtsFilter.getFromDate(),
                    doubtsFilter.getToDate(), doubtsFilter.getSelectedStatus(), true);
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed by the line above, which is why it is
        // called after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("All Doubts");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's Up arrow behaves the same as the back button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void showProgressDialog(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE: View.GONE);
    }



    private void setUpRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AllDoubtAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setAdapterListener(((tag, position) -> {
            // Only "ROW" clicks are handled. The adapter shows the list the presenter passed to
            // setData, so the clicked position maps to the same entry in the presenter.
            if(tag.equals("ROW")){
                Intent intent = new Intent(this, ResponseDoubtActivity.class);
                intent.putExtra("doubt_seq",
                        presenter.getMentorCoordAllDoubtAt(position).getQuestionSeq());
                // The "coord" mode tells ResponseDoubtActivity it was opened from the coordinator
                // list.
                intent.putExtra("mode","coord");
                startActivity(intent);
            }
        }));


        //On Scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom of the list. This fires on every
                // scroll state change there, so paging is switched off before the page request
                // and the presenter switches it back on with the reply.
                if(!recyclerView.canScrollVertically(1) && isScrollDownPossible){
                    isScrollDownPossible = false;
                    // Passing false asks for the next page, and the current filter values keep
                    // that page consistent with the rows already shown.
                    presenter.loadData(doubtsFilter.getSelectedSubjectPosition(),
                            doubtsFilter.getSelectedTopicPosition(),doubtsFilter.getSelectedSubTopicPosition(), doubtsFilter.getFromDate(),
                            doubtsFilter.getToDate(), doubtsFilter.getSelectedStatus(), false);
                }
            }
        });
    }


    @Override
    public void showSubjectProgress(boolean isVisible) {
        doubtsFilter.showSubjectProgress(isVisible);
    }

    @Override
    public void showTopicProgress(boolean isVisible) {
        doubtsFilter.showTopicProgress(isVisible);
    }

    @Override
    public void showSubTopicProgress(boolean isVisible) {
        doubtsFilter.showSubTopicProgress(isVisible);
    }

    @Override
    public void setSubject(ArrayList<String> subjectNames) {
        doubtsFilter.setSubjectList(subjectNames);
    }

    @Override
    public void setTopic(ArrayList<String> topicNames) {
        doubtsFilter.setTopicList(topicNames);
    }

    @Override
    public void setSubTopic(ArrayList<String> subTopicNames) {
        doubtsFilter.setSubTopicList(subTopicNames);
    }

    @Override
    public void showPageError(boolean show) {
        textViewError.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setData(ArrayList<MentorCoordAllDoubt> allDoubtList) {
        adapter.setAllDoubtList(allDoubtList);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(this, title, message, null);
    }

    @Override
    public void onScrollLoadingEnabled(boolean isEnabled) {
        // Called by the presenter to reopen or stop paging after a page reply or a failure.
        isScrollDownPossible = isEnabled;
    }


    //FilterChangeListener classes
    @Override
    public void onSubjectChange(int subjectPosition) {
        // The topic list depends on the chosen subject position, so every subject change triggers
        // a new topic load.
        presenter.loadTopic(subjectPosition);
    }

    @Override
    public void onTopicChange(int topicPosition) {
        presenter.loadSubTopic(topicPosition);
    }

    @Override
    public void onSubTopicChange(int selectedSubTopicPosition) {
        //Do nothing
    }


    @Override
    public void onFilterApplied(int subjectPosition, int topicPosition, int subTopicPosition,
                                String fromDate, String toDate, String status) {
        // An applied filter always resets to the first page, replacing rows loaded under the old
        // filter.
        presenter.loadData(subjectPosition,topicPosition,subTopicPosition, fromDate, toDate, status, true);
    }
}

/*
 * Shows the mentor list as a full screen with a toolbar, using the same presenter, adapter and row
 * tap as MentorListFragment. It registers a crash handler and loads only the mentor list, never
 * the summary counts, so setCounts does nothing. The presenter's responses reach the screen
 * through the TrackMentorListener methods, which toggle the progress bar and error text or pass
 * the list to the adapter. Its own static isLoad flag makes the next onResume fetch the list once
 * more.
 */
package com.belsalor.doubtclearingapp.mentorcoord.trackmentor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.popup.MessageAlert;

import java.util.ArrayList;

public class TrackMentorActivity extends AppCompatActivity implements TrackMentorListener {
    /**
     * Static and separate from the fragment's flag; if it is true when the activity resumes, the
     * list is reloaded once and the flag is reset.
     */
    public static boolean isLoad=false;

    private ProgressBar progressBar;
    private TextView textViewError;
    private TrackMentorPresenter presenter;
    private TrackMentorAdapter adapter;
    private boolean isScrollDownPossible=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_mentor);
        new CrashReporter(this).registerCrashHandler(); //Registering Crash Handler
        // The presenter holds this activity as its listener and as the context for its server
        // calls.
        presenter = new TrackMentorPresenter(this);

        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        textViewError = findViewById(R.id.textViewError);

        // The adapter must exist before loadData, because the list response is handed to it
        // through setData.
        setUpRecyclerView();
        // Only the list is requested here; no call to loadCountData is made, so setCounts below is
        // never reached from this screen.
        presenter.loadData();

        // Reset because creation has just loaded the list; otherwise the onResume that follows
        // would fetch it again.
        isLoad=false;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoad) {
            isLoad = false;
            presenter.loadData();
        }

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Track Mentors");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button; afterwards the item still falls
            // through to the superclass, whose result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrackMentorAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setAdapterListener((action, position) -> {
            if (action.equals("ROW")) {

                Intent intent = new Intent(TrackMentorActivity.this, MentorDoubtActivity.class);
                // The position is looked up in the presenter's mentorList, the same list the
                // adapter displays, and that mentor's mentor_seq is sent to MentorDoubtActivity.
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
        MessageAlert.show(this,title,msg,null);
    }

    @Override
    public void onScrollLoadingEnabled(boolean enabled) {
        isScrollDownPossible=enabled;
    }

    @Override
    public Context getActivityContext() {
        // The activity itself serves as the context for the presenter's server requests.
        return this;
    }

    @Override
    public void setCounts(int answered, int accepted, int rejected, int pending) {

    }
}

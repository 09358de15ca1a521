/*
 * Screen where a mentor's coordinators are listed, added and removed; it builds
 * EditMentorPresenter with the mentor_seq from its intent and implements EditMentorListener so the
 * presenter can show progress, errors, lists and alerts. The list loads once at start; the Add
 * button fetches all coordinators, and that reply opens a multi-select popup whose new picks go to
 * updateCoord. Tapping a row's remove icon asks for confirmation, then calls removeCoord with that
 * row's id, and each change ends with the presenter reloading the list.
 */
package com.belsalor.doubtclearingapp.mentorcoord.managementor;

import android.content.Context;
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
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.popup.SelectionPopup;

import java.util.ArrayList;

public class EditMentorsActivity extends AppCompatActivity implements EditMentorListener {


    // Empty until the first load answers, so Add before then finds no existing coordinators.
    private ArrayList<Mentor> mentorList = new ArrayList<>();
    private EditMentorAdapter adapter;
    private EditMentorPresenter presenter;

    private ProgressBar progressBar;
    private TextView textViewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mentors);

        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();

        // Falls back to -1 when the intent has no mentor_seq, and that value is still sent to the
        // server.
        int mentorSeq = getIntent().getIntExtra("mentor_seq", -1);
        String mentorName = getIntent().getStringExtra("mentor_name");
        this.presenter = new EditMentorPresenter(this, mentorSeq);

        TextView textViewMentorName = findViewById(R.id.textViewMentorName);
        this.progressBar = findViewById(R.id.progressBar);
        this.textViewError = findViewById(R.id.textViewError);
        Button buttonAdd = findViewById(R.id.buttonAdd);

        textViewMentorName.setText(mentorName);

        setupToolbar();
        // The adapter must exist before loadData below, so the reply has an adapter to feed.
        setUpRecyclerView();
        buttonAdd.setOnClickListener(view -> {

            this.presenter.loadAllCoord();

        });

        this.presenter.loadData();

    }

    private void setupToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("View/ Edit Managers");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case android.R.id.home:
                // Home acts as back; the item is still passed on to super.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(menuItem);

    }

    private void setUpRecyclerView(){

        RecyclerView rvList = findViewById(R.id.recyclerView);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditMentorAdapter(this);
        rvList.setAdapter(adapter);

        // position indexes this.mentorList, the same list handed to the adapter in setData, so a
        // row and its entry match until the next setData.
        adapter.setAdapterListener((key, position) -> {

            if(key.equals("REMOVE")){

                ConfirmationAlert.show(this, "Are you sure you want to remove this mentor from your list?", "", "Yes, Remove",
                        "Cancel", answer -> {

                            if(answer.equals(ConfirmationAlert.ACTION_YES)){

                                //Do the update
                                this.presenter.removeCoord(mentorList.get(position).getMentorSeq());
                            }

                        } );

            }

        }); //Handle item clicks

    }

    @Override
    public void showProgressDialog(boolean show) {

        this.progressBar.setVisibility(show?View.VISIBLE:View.GONE);

    }

    @Override
    public void showPageError(boolean show) {

        this.textViewError.setVisibility(show?View.VISIBLE:View.GONE);

    }

    @Override
    public void setData(ArrayList<Mentor> mentorList) {

        // Kept so remove clicks and the Add popup can look up the coordinators now shown.
        this.mentorList = mentorList;
        if(this.adapter!=null){

            this.adapter.setData(mentorList);

        }

    }

    @Override
    public void setAllCoord(ArrayList<Mentor> mentorList){

        // Three parallel arrays, one slot per coordinator in the reply, filled in the order the
        // server sent them.
        String items[] = new String[mentorList.size()];
        int mentorSeqs[] = new int[items.length];
        boolean existingState[] = new boolean[items.length];
        for (int i=0; i<items.length; ++i){

            items[i] = mentorList.get(i).getMentorName();
            mentorSeqs[i] = mentorList.get(i).getMentorSeq();
            // Example: all coordinators with ids 4, 9 and 12 and this mentor having 9 gives
            // existingState [false, true, false], so 9 opens pre-checked.
            for(Mentor currMentor:this.mentorList){

                if(currMentor.getMentorSeq()==mentorList.get(i).getMentorSeq()){

                    existingState[i] = true; //Mark existing items as selected
                    break;

                }

            }

        }

        SelectionPopup.multiSelection(this, "Add the managers from the list", items, existingState, (action, options) -> {

            if(action.equals(SelectionPopup.ACTION_SELECT)){

                ArrayList<Integer> newCoordList = new ArrayList<>();
                for(int i=0; i<options.length; ++i){

                    // Only picks not already assigned are sent: with 9 pre-checked and 4 newly
                    // checked, newCoordList is [4]; unchecking 9 removes nothing.
                    if(options[i] && !existingState[i]){

                        newCoordList.add(mentorSeqs[i]);

                    }

                }
                // Skipping an empty list keeps updateCoord from showing a progress bar that no
                // reply would hide.
                if(newCoordList.size()>0){
                    this.presenter.updateCoord(newCoordList);
                }



            }

        });

    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(this, title, message, null);
    }

    @Override
    public Context getActivityContext() {
        return this;

    }
}

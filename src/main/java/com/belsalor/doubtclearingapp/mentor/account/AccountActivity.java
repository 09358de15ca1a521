/*
 * Shows the logged-in mentor's account: name and email from the cached user, plus a list of
 * subjects, each followed by indented topic rows. onCreate hides the list, fills the fields and
 * asks AccountPresenter to fetch the subjects. The presenter groups the reply rows by subject_seq,
 * skips topic_seq -1 and repeated topics, and passes the result to setSubjectTopics, which reveals
 * the list. If the request fails or its reply can't be parsed, no callback arrives and the list
 * stays hidden.
 */
package com.belsalor.doubtclearingapp.mentor.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.MentorSubject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

import java.util.ArrayList;

public class AccountActivity extends AppCompatActivity implements AccountListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_mentor);
        new CrashReporter(this).registerCrashHandler();
        // Kept only as a local, because the activity needs it just to start the fetch.
        AccountPresenter presenter = new AccountPresenter(this);

        setupToolbar();

        AppTextInputEditText editTextName = findViewById(R.id.editTextName);
        AppTextInputEditText editTextEmail = findViewById(R.id.editTextEmail);

        //Subject list stays hidden until the subjects are loaded
        LinearLayout linearLayoutSubjectHolder = findViewById(R.id.linearLayoutSubjectHolder);
        TextView textViewSubjectHeader = findViewById(R.id.textViewSubjectHeader);
        // Hidden until setSubjectTopics runs, so a failed fetch shows no empty header.
        linearLayoutSubjectHolder.setVisibility(View.GONE);
        textViewSubjectHeader.setVisibility(View.GONE);

        //Set Name and email from cached data
        editTextName.setText(CachedData.getInstance().getLoggedInUser().getName());
        editTextEmail.setText(CachedData.getInstance().getLoggedInUser().getEmailId());

        // The result arrives later through setSubjectTopics.
        presenter.getMentorSubjects();
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //show the back button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Account");
    }

    //Action for the toolbar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home id belongs to the up arrow enabled in setupToolbar; it acts like Back before
        // the item is passed on to super.
        if (item.getItemId() == android.R.id.home)
        {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void setSubjectTopics(ArrayList<MentorSubject> subjectTopics) {
        LinearLayout linearLayoutSubjectHolder = findViewById(R.id.linearLayoutSubjectHolder);
        TextView textViewSubjectHeader = findViewById(R.id.textViewSubjectHeader);
        LayoutInflater linearInflater = getLayoutInflater();

        // Clearing first means a repeated call replaces the rows instead of appending to them.
        linearLayoutSubjectHolder.removeAllViews();

        linearLayoutSubjectHolder.setVisibility(View.VISIBLE);
        textViewSubjectHeader.setVisibility(View.VISIBLE);
        // Example: Math with the topics Algebra and Geometry gives three rows: Math, then Algebra
        // and Geometry indented. A subject whose topic list is null gives only its own row.
        for(MentorSubject subject: subjectTopics){
            linearLayoutSubjectHolder.addView(getSubjectTopicView(linearInflater, subject.getSubjectName(),""));
            if(subject.getTopicArrayList() != null)
                for(Topic topic: subject.getTopicArrayList()) {
                    linearLayoutSubjectHolder.addView(getSubjectTopicView(linearInflater, "", topic.getTopicName()));
                }
        }
    }

    private View getSubjectTopicView(LayoutInflater linearInflater, String subjectName, String topicName){
        // Inflating with a null parent means the layout_ attributes on the row's root are ignored.
        View row = linearInflater.inflate(R.layout.mentor_subject_topic_view_row,null);
        TextView textViewSubject = row.findViewById(R.id.textViewSubject);

        // Each row is either a subject or a topic, and the caller passes "" for the other. A
        // subject name wins; if both are empty, the row keeps its layout defaults.
        if(subjectName.length() != 0){
            textViewSubject.setText(subjectName);
            // Padding is in pixels: 10 above and below a subject row, and a 60 left indent for
            // topic rows.
            textViewSubject.setPadding(0,10,0,10);
        }
        else if(topicName.length() != 0){
            textViewSubject.setText(topicName);
            textViewSubject.setPadding(60,0,0,0);
        }



        return row;
    }
}

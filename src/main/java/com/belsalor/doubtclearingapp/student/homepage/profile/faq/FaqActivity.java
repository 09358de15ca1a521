/*
 * Shows the FAQ list and a help-line number. onCreate builds the views, hands itself to
 * FaqPresenter as its FaqListener, and starts the help-line lookup and the FAQ request. The
 * presenter then toggles the progress dialog and passes the parsed questions back through
 * setListData to the adapter.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile.faq;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CallUsFeature;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.Faq;

import java.util.ArrayList;

public class FaqActivity extends AppCompatActivity implements FaqListener{

    private ProgressDialog progressDialog;
    private FaqAdapter adapter;
    private String helpLine = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        new CrashReporter(this).registerCrashHandler();
        setupToolbar();
        FaqPresenter presenter = new FaqPresenter(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        Button buttonReport = findViewById(R.id.buttonReport);
        TextView textViewHelpLine = findViewById(R.id.textViewHelpLineNo);
        // The dialog must exist before loadFaq runs, since loadFaq shows it straight away.
        progressDialog = new ProgressDialog(this,R.style.PopupTheme);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FaqAdapter(this);
        recyclerView.setAdapter(adapter);
        CallUsFeature callUsFeature = new CallUsFeature(this,textViewHelpLine,true);

        callUsFeature.initialize();
        callUsFeature.setAdditionalViewClick(buttonReport);

        // The listener is set before getNumber so that the fetched number is written into the
        // help-line text.
        callUsFeature.setCallUsListener(textViewHelpLine::setText);

        callUsFeature.getNumber();
        // Runs last, after the adapter and progress dialog exist, because its results arrive
        // through showProgressDialog and setListData.
        presenter.loadFaq();
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar once setSupportActionBar has run above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("FAQ & Help");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow acts as the back key, and the item still goes on to the
                // superclass afterwards.
                onBackPressed();

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setListData(ArrayList<Faq> questions) {
        // Skips the update if the adapter has not been built yet.
        if (adapter != null)
            adapter.setFaqList(questions);
    }

    @Override
    public void showProgressDialog(boolean show) {
        if (show){
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }else {
            progressDialog.dismiss();
        }
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

}

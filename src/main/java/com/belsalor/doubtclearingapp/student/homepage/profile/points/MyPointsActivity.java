/*
 * Shows the student's earned points. onCreate hands the activity to MyPointsPresenter as its
 * MyPointsListener and asks for the points. The presenter answers through setPointsEarned and
 * reaches a Context through getActivityContext.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile.points;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;

/**
 * The student's points, as MyPointsPresenter loads them.
 */
public class MyPointsActivity extends AppCompatActivity implements MyPointsListener {

    private TextView textViewPointsEarned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Points");
        // Bound before the presenter is asked, so a reply through setPointsEarned finds the view
        // set.
        textViewPointsEarned = findViewById(R.id.textViewPointsEarned);
        new MyPointsPresenter(this).getPoints();
    }

    @Override
    public void setPointsEarned(int points) {
        // The count shows as plain digits, e.g. 25 as "25".
        textViewPointsEarned.setText(String.valueOf(points));
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as the back button; every item still goes on to super.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

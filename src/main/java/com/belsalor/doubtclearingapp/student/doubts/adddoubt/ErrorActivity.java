/*
 * Shows an error message passed in the launching Intent's "msg" extra, after registering a crash
 * handler for this activity.
 */
package com.belsalor.doubtclearingapp.student.doubts.adddoubt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        Intent intent = getIntent();
        // If the extra is absent, getStringExtra returns null and the text view shows empty text.
        String errorMessage = intent.getStringExtra("msg");
        TextView textViewError = findViewById(R.id.textViewError);
        textViewError.setText(errorMessage);
    }

}

/*
 * Confirmation screen for a submitted student doubt; it uses the same layout as the mentor's
 * confirmation, sets only its own message, and closes on OK.
 */
package com.belsalor.doubtclearingapp.student.doubts.adddoubt;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;

/**
 * Tells the user that the doubt has been sent; OK closes it.
 */
public class SuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        TextView textViewSuccess = findViewById(R.id.textViewSuccess);
        textViewSuccess.setText("Your doubt has been submitted.");
        // finish just closes this screen and passes no result back to the one below.
        findViewById(R.id.buttonOk).setOnClickListener(v -> finish());
    }
}

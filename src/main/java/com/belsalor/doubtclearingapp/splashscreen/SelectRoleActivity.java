/*
 * Shows a choice between a teacher and a student entry, and either choice sends the user to the
 * login screen and closes this one.
 */
package com.belsalor.doubtclearingapp.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.login.LoginActivity;

public class SelectRoleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
        new CrashReporter(this).registerCrashHandler();

        LinearLayout teacherLayout = findViewById(R.id.linearLayoutTeacher);
        LinearLayout studentLayout = findViewById(R.id.linearLayoutStudent);

        teacherLayout.setOnClickListener(view -> moveToLogin());

        studentLayout.setOnClickListener(view -> moveToLogin());
    }

    /**
     * Neither click passes the chosen role along, so both open the same login screen. finish()
     * takes this activity off the back stack, so Back does not return to the role choice.
     */
    private void moveToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}

package com.belsalor.doubtclearingapp.commonlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.belsalor.doubtclearingapp.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Run by CrashReporterTest in a JVM of its own, since the crash handler ends the process: a screen
 * is open when a thread throws; prints the alert it shows, then waits for the handler's exit.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScenario {

    @Test
    public void screenCrashes() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        new Thread(() -> {
            throw new IllegalStateException("crash in a screen");
        }).start();
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null) {
                System.out.println("ALERT: " + shadowOf(alert).getMessage());
                break;
            }
            Thread.sleep(25);
        }
        Thread.sleep(30000);
    }
}

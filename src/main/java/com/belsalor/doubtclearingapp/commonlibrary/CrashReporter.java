/*
 * Takes over as the default uncaught-exception handler so a crash on a thread with no handler of
 * its own is logged, posted to the server and shown to the user before the process ends.
 * uncaughtException starts one thread that sends the stack trace and device name through
 * ServerConnector and another that runs its own Looper to show an AlertDialog on the parent
 * Activity. The crashing thread then sleeps five seconds and calls System.exit(-1). None of this
 * happens until registerCrashHandler is called.
 */
package com.belsalor.doubtclearingapp.commonlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belsalor.doubtclearingapp.apihandlers.ServerConnector;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Used as the context for both the server post and the crash dialog.
     */
    private Activity parent = null;
    private String localPath = "/mnt/sdcard/";

    public CrashReporter(Activity parent) {
        this.parent = parent;
    }

    /**
     * Registers this reporter as the default uncaught exception handler
     */
    public void registerCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * Reports the crash to the server, shows an alert and exits the app
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        // Reporting runs on its own thread; any exception while building or sending the report is
        // caught and ignored, so this thread ends quietly.
        new Thread() {
            @Override
            public void run() {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    throwable.printStackTrace(pw);

                    Log.e("Crash Report", sw.toString());


                    HashMap<String,String> parameters = new HashMap<>();
                    parameters.put("_action_code","REPORT_CRASH");
                    parameters.put("crash_data",sw.toString());
                    parameters.put("device_data",getDeviceName());

                    Log.e("Crash Report", ServerConnector.postData(parameters, parent, "STUDENT").toString());



                } catch (Exception e) {

                }

            }
        }.start();


        new Thread() {
            @Override
            public void run() {
                // A new thread has no Looper; prepare and loop give it a message queue so the
                // dialog can be built and shown here, and loop blocks until the process exits.
                Looper.prepare();
                showAlertMessage("We have a problem with the app. Apologize for the inconvenience. A report has been sent to the admin. Please restart the app!");
                Looper.loop();
            }
        }.start();


        try {
            // The five-second pause gives the report and the dialog time to run; System.exit then
            // ends the process with status -1 whether or not either has finished.
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(-1);
    }

    /**
     * To write the crash report to file
     *
     * @param errorReport
     */
    private void writeToFile(final String errorReport) {
        // Writes the report to a folder on external storage, in a file named by the current time
        // to the second; FileWriter overwrites, so two reports in the same second share one file.
        try {
            File automationFile = new File(Environment.getExternalStorageDirectory(), "Crash_Reports_" + "Baghirathi");

            if (!automationFile.exists()) {
                automationFile.mkdirs();
            }

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            Date currTime = new Date();
            String formattedDate = fmt.format(currTime);
            String fileName = formattedDate + ".txt";
            File file = new File(automationFile, fileName);

            FileWriter out = new FileWriter(file);
            out.append(errorReport);
            out.flush();
            out.close();

        }catch (Exception ex) {

        }

    }

    /**
     * To show an alert to the user for any bug
     *
     * @param display_message
     */
    private void showAlertMessage(String display_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle("Message");
        builder.setMessage(display_message);
        // Has no action of its own; pressing the button just closes the dialog.
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alert = builder.create();
        alert.show();
    }


    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: manufacturer "acme" with model "acme one" gives "Acme One",
        // while "acme" with "x1" gives "Acme x1", leaving the model unchanged.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter after the start or after whitespace; a non-letter keeps the flag
     * set, so "acme 2go" traces to "Acme 2Go". Null or empty input is returned as is.
     */
    private String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }


}

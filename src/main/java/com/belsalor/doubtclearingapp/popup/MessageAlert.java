/*
 * Shows a titled message with a single Ok button, only while the hosting activity is alive, and
 * reports ACTION_OK to an optional listener.
 */
package com.belsalor.doubtclearingapp.popup;

import android.app.AlertDialog;
import android.content.Context;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.util.AppUtil;

public class MessageAlert {

    public static String ACTION_OK = "action_ok";

    public static void show(Context context, String title, String message, Listener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
        // With a listener, back presses and outside taps cannot close the dialog, so Ok is the
        // only way out and the listener is not bypassed.
        if(listener!=null){
            builder.setCancelable(false);
        } else{
            builder.setCancelable(true);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", (dialogInterface, i) -> {
            if(listener!=null){
                listener.onAction(ACTION_OK);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });
        if(AppUtil.isActivityAlive(context)){
            builder.show();
        }
    }

    public interface Listener{
        void onAction(String action);
    }
}

/*
 * Shows a two-button confirmation sheet. It inflates a layout, fills in the header, message and
 * button labels, and hands the view to a BottomSlidePopup. Either button reports ACTION_YES or
 * ACTION_NO to the optional Listener and then dismisses the popup, so the callback runs while the
 * sheet is still showing.
 */
package com.belsalor.doubtclearingapp.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsalor.doubtclearingapp.R;

public class ConfirmationAlert {

    public static String ACTION_YES = "action_yes";
    public static String ACTION_NO = "action_no";

    public static void show(Context context, String title, String message, String positiveBtnName, String negativeBtnName, Listener listener){


        BottomSlidePopup bottomSlidePopup = new BottomSlidePopup(context);

        // The cast means context must be an Activity; any other Context throws ClassCastException
        // here.
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.bottom_confirmation, null);

        TextView textViewHeader = view.findViewById(R.id.textViewHeader);
        TextView textViewMessage = view.findViewById(R.id.textViewMessage);
        Button buttonPositive = view.findViewById(R.id.buttonPositive);
        Button buttonNegative = view.findViewById(R.id.buttonNegative);

        textViewHeader.setText(title);
        textViewMessage.setText(message);
        buttonPositive.setText(positiveBtnName);

        buttonNegative.setText(negativeBtnName);

        buttonPositive.setOnClickListener(v -> {
            if(listener!=null){
                listener.onAction(ACTION_YES);
            }
            bottomSlidePopup.dismiss();
        });

        buttonNegative.setOnClickListener(v -> {
            if(listener!=null){
                listener.onAction(ACTION_NO);
            }
            bottomSlidePopup.dismiss();
        });

        bottomSlidePopup.show(view);

    }

    /**
     * Receives ACTION_YES or ACTION_NO. The listener is optional, and with null the buttons only
     * close the sheet.
     */
    public interface Listener{
        void onAction(String action);
    }
}

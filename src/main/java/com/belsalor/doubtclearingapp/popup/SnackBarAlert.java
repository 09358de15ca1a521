/*
 * Shows a short-duration snackbar anchored to the given view, with colors taken from app
 * resources.
 */
package com.belsalor.doubtclearingapp.popup;

import android.content.Context;
import android.view.View;

import com.belsalor.doubtclearingapp.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarAlert {


    public static void show(Context context, View view, String message){
        // Snackbar.make walks up from view to find a parent to attach to, so any view in the
        // visible hierarchy works as the anchor.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.setBackgroundTint(context.getResources().getColor(R.color.designLetter1));
        snackbar.setTextColor(context.getResources().getColor(R.color.white));
        snackbar.show();
    }
}

package com.belsalor.doubtclearingapp.popup;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A sheet that slides up from the bottom of the screen holding the given view. Each show
 * starts a new sheet with a freshly inflated view.
 */
public class BottomSlidePopup {

    private final Context context;
    private BottomSheetDialog dialog;

    public BottomSlidePopup(Context context) {
        this.context = context;
    }

    public void show(View view) {
        dismiss();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

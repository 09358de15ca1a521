/*
 * Offers two dialog pickers over a list of labels. multiSelection works on a copy of the caller's
 * checked flags, keeps entries that started checked locked on, and returns the copy on Save.
 * singleSelection returns the tapped index at once and closes. Both report ACTION_CANCEL from the
 * Cancel button and show only while the activity is alive.
 */
package com.belsalor.doubtclearingapp.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectionPopup {

    public static String ACTION_SELECT = "action_select";
    public static String ACTION_CANCEL = "action_cancel";

    /**
     * itemsChecked must have one entry per item, since every tapped index is read from it.
     */
    public static void multiSelection(Context context, String title, String[] items, boolean[] itemsChecked, final MultiSelectionListener listener) {

        // Copying leaves the caller's array untouched, so a cancelled dialog changes nothing the
        // caller holds. Example: starting from {true,false}, tapping index 0 snaps it back to
        // true, tapping index 1 sets it, and Save delivers {true,true}.
        final boolean[] itemsCheckedCopy = Arrays.copyOf(itemsChecked, itemsChecked.length);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
        // Because the dialog is cancelable, a back press or outside tap closes it without any
        // listener call, unlike the Cancel button; singleSelection behaves the same way.
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMultiChoiceItems(items, itemsCheckedCopy, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index, boolean isChecked) {

                itemsCheckedCopy[index] = isChecked;

                if (itemsChecked[index]) {
                    // Items that were checked initially cannot be unchecked
                    ((AlertDialog) dialogInterface).getListView().setItemChecked(index, true);
                    itemsCheckedCopy[index] = true;
                }

            }
        });
        builder.setPositiveButton("Save", (dialogInterface, i) -> {

            if (listener != null) {
                listener.onSelection(ACTION_SELECT, itemsCheckedCopy);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

            if (listener != null) {
                listener.onSelection(ACTION_CANCEL, null);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });


        if(AppUtil.isActivityAlive(context)){
            builder.show();
        }
    }

    public static void singleSelection(Context context, String title, ArrayList<String> items, SingleSelectionListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
        builder.setCancelable(true);
        builder.setTitle(title);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, items);
        // -1 preselects no row. There is no Save button, so a tap both reports the index and
        // closes the dialog.
        builder.setSingleChoiceItems(arrayAdapter , -1, (dialogInterface, index) -> {
            if(listener!=null){
                listener.onSelection(ACTION_SELECT, index);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", (dialogInterface, index) -> {
            if(listener!=null){
                // -1 marks "no selection", matching the lack of a preselected row.
                listener.onSelection(ACTION_CANCEL, -1);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });

        if(AppUtil.isActivityAlive(context)){
            builder.show();
        }
    }

    public interface MultiSelectionListener{
        void onSelection(String action, boolean[] selection);
    }

    public interface SingleSelectionListener{
        void onSelection(String action, int selection);
    }

}

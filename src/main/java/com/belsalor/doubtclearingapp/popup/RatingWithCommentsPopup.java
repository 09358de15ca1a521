/*
 * Asks for a star rating and free-text comments in a non-cancelable dialog and reports both to an
 * InputPopupListener. Listeners on the RatingBar and the text field copy each change into the
 * rating and comments fields. The Submit handler checks those copies against the two required
 * flags before reporting and dismissing. Cancel reports null comments and a zero rating.
 */
package com.belsalor.doubtclearingapp.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class RatingWithCommentsPopup {

    public static String ACTION_SUBMIT = "action_submit";
    public static String ACTION_CANCEL = "action_cancel";

    private final Context context;
    /**
     * show does not reset rating or comments. A second show on the same instance therefore starts
     * with the previous values, even though its freshly inflated layout is blank.
     */
    private float rating;
    private String comments;

    public RatingWithCommentsPopup(Context context){
        this.context = context;
        rating =0f;
        comments = "";
    }

    public void show(String title, String hintMessage, boolean shouldRatingRequired, boolean shouldCommentsRequired, InputPopupListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
        builder.setCancelable(false);


        builder.setTitle(title);
        builder.setView(getLayout(hintMessage));
        // This placeholder only creates the Submit button. The checking listener replaces it after
        // show, so a failed check leaves the dialog open.
        builder.setPositiveButton("Submit", (dialogInterface, i) -> {

        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            if(listener!=null){
                listener.onAction(ACTION_CANCEL, null, 0);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        if(AppUtil.isActivityAlive(context)){
            alertDialog.show();
        }
        else{
            // Never shown, so there is no Submit button to wire up.
            return;
        }
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {

            // Zero means no star was picked, since the field starts at 0 and only the bar's
            // listener changes it. Example: with both flags true, 3.5 stars and empty comments
            // fail the second check; with only the rating flag set, the dialog submits ("", 3.5).
            if(shouldRatingRequired && rating==0){
                MessageAlert.show(context, "Required", "Please select rating", null);
                return;
            }
            if(shouldCommentsRequired && TextUtils.isEmpty(comments)){
                MessageAlert.show(context, "Required", "Please enter comments", null);
                return;
            }

            if(listener!=null){
                listener.onAction(ACTION_SUBMIT, comments, rating);
            }
            alertDialog.dismiss();

        });

    }

    private View getLayout(String hintMessage){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = layoutInflater.inflate(R.layout.rating_with_comments_layout, null);
        AppTextInputEditText editText = mainView.findViewById(R.id.editText);
        TextInputLayout textInputLayout = mainView.findViewById(R.id.textInputLayout);
        RatingBar ratingBar = mainView.findViewById(R.id.ratingBar);

        editText.setHint(hintMessage);
        textInputLayout.setHint(hintMessage);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies every edit, so comments matches the visible text whenever Submit runs.
                comments = String.valueOf(editable);

            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // v is the bar's new value. The from-user flag is ignored, so changes made in code
                // count too.
                rating =v;
            }
        });
        return mainView;

    }


    public interface InputPopupListener{
        void onAction(String action, String comments, float rating);
    }
}

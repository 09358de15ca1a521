/*
 * Prompts for one line of text in a non-cancelable dialog whose Submit and Cancel buttons live
 * inside the inflated layout, not in the dialog's own button bar. show builds the layout, which
 * stores those buttons in fields and seeds the text, and then wires them up. The text field copies
 * every edit into text, and Submit checks it against the required flag before reporting it.
 */
package com.belsalor.doubtclearingapp.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class TextInputPopup {

    public static String ACTION_SUBMIT = "action_submit";
    public static String ACTION_CANCEL = "action_cancel";

    private final Context context;
    private String text;
    /**
     * The labels are applied while the layout is built, so setPositiveBtnName and
     * setNegativeBtnName only affect a show called after them.
     */
    private String positiveBtnName ="Submit";

    private String negativeBtnName ="Cancel";

    /**
     * Assigned in getLayout. show depends on getLayout having run first, which the setView call
     * ensures.
     */
    private Button buttonPositive;
    private Button buttonNegative;

    public TextInputPopup(Context context){
        this.context = context;
        text = "";
    }

    public void show(String title, String hintMessage, String message, boolean shouldInputRequired, String initialText, InputPopupListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
        builder.setCancelable(false);
        // A null title leaves the dialog without a title area.
        if(title!=null) {
            builder.setTitle(title);
        }


        builder.setView(getLayout(hintMessage, message, initialText));
        AlertDialog alertDialog = builder.create();
        if(AppUtil.isActivityAlive(context)){
            alertDialog.show();
        }
        // These are plain view buttons, so nothing closes the dialog unless these handlers call
        // dismiss.
        buttonNegative.setOnClickListener(view -> {
            if(listener!=null){
                listener.onAction(ACTION_CANCEL, null);
            }

            if(AppUtil.isActivityAlive(context)){
                alertDialog.dismiss();
            }
        });

        buttonPositive.setOnClickListener(view -> {
            // text starts as initialText, so a prefilled value passes the required check without
            // edits, while a null initialText counts as empty. Example: initialText "abc", left
            // untouched, submits "abc".
            if(shouldInputRequired && TextUtils.isEmpty(text)){
                MessageAlert.show(context, "Required", "Please enter description", null);
                return;
            }

            if(listener!=null){
                listener.onAction(ACTION_SUBMIT, text);
            }


            alertDialog.dismiss();
        });
    }

    private View getLayout(String hintMessage, String message, String initialText){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = layoutInflater.inflate(R.layout.textinput_layout, null);
        AppTextInputEditText editText = mainView.findViewById(R.id.editText);
        TextView textViewMessage = mainView.findViewById(R.id.textViewMessage);
        TextInputLayout textInputLayout = mainView.findViewById(R.id.textInputLayout);
       buttonPositive = mainView.findViewById(R.id.buttonPositive);
        buttonNegative = mainView.findViewById(R.id.buttonNegative);

        buttonPositive.setText(positiveBtnName);
        buttonNegative.setText(negativeBtnName);

        // A null message hides the message line so that it takes no space.
        if(message!=null){
            textViewMessage.setText(message);
        } else{
            textViewMessage.setVisibility(View.GONE);
        }

        editText.setHint(hintMessage);
        editText.setText(initialText);
        // The watcher is added only after setText, so this assignment, not the watcher, carries
        // initialText into text.
        this.text = initialText;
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
                text = String.valueOf(editable);
            }
        });

        return mainView;

    }

    public void setPositiveBtnName(String positiveBtnName) {
        this.positiveBtnName = positiveBtnName;
    }


    public void setNegativeBtnName(String negativeBtnName) {
        this.negativeBtnName = negativeBtnName;
    }

    public interface InputPopupListener{
        void onAction(String action, String description);
    }
}

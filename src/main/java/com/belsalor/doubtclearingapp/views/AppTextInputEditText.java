/*
 * Adds to the Material text field a way to register a one-method callback that receives the
 * Editable after every text change. Each call to setAppEditTextChangeListener adds another
 * TextWatcher instead of replacing the earlier one, so the callbacks accumulate.
 */
package com.belsalor.doubtclearingapp.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

public class AppTextInputEditText extends TextInputEditText {
    public AppTextInputEditText(Context context) {
        super(context);
    }

    public AppTextInputEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTextInputEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener still registers a watcher, which then does nothing. Only afterTextChanged
     * forwards the text; the other two callbacks are left empty.
     */
    public void setAppEditTextChangeListener(AppTextInputEditTextChangeListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(listener != null) {
                    listener.onTextChanged(editable);
                }
            }
        });
    }
}

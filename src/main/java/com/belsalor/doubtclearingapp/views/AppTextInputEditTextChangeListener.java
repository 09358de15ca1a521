/*
 * Callback that receives the edited text after each change in AppTextInputEditText.
 */
package com.belsalor.doubtclearingapp.views;

import android.text.Editable;

public interface AppTextInputEditTextChangeListener {
    void onTextChanged(Editable s);
}

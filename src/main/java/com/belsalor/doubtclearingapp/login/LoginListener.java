/*
 * Callbacks LoginPresenter uses to drive the login screen: field errors, progress, alerts, button
 * state, and role-based navigation after login or the blocked-doubt lookup.
 */
package com.belsalor.doubtclearingapp.login;

import android.content.Context;

public interface LoginListener {
    void setInvalidEmailIdError(String message);
    void setInvalidPasswordError(String message);
    void successfulLogin();
    void showProgressDialog(boolean display);
    void alertMessage(String title, String message);
    void blockedDoubtExist(int blockedDoubtSeq);
    void enableLoginButton(boolean enabled);
    Context getContext();
}

/*
 * Callbacks the profile presenter uses to reach its screen: a context, the new picture, and
 * alerts.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile;

import android.content.Context;
import android.net.Uri;

public interface ProfileListener {
    Context getActivityContext();
    void setProfileImage(Uri uri);
    void showAlertMessage(String title, String message, boolean isFinish);
}

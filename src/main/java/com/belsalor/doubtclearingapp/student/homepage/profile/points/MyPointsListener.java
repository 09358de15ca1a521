/*
 * Callbacks MyPointsPresenter uses to get a context and to show the points count.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile.points;

import android.content.Context;

public interface MyPointsListener {
    void setPointsEarned(int points);
    Context getActivityContext();
}

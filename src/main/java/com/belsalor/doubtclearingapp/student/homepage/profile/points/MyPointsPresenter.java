/*
 * Fetches the student's earned points with a GET_STUDENT_METRICS request and passes the count to a
 * MyPointsListener, falling back to 0 when the request fails.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile.points;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class MyPointsPresenter implements EntutoServerCallHelper.ResponseListener {

    private MyPointsListener listener;

    public MyPointsPresenter(MyPointsListener listener) {
        this.listener = listener;
    }

    public void getPoints() {
        HashMap<String, String> params = new HashMap<>();
        EntutoServerCallHelper serviceHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_STUDENT_METRICS", "STUDENT");
        serviceHelper.processRequest(params, this, null);
    }

    @Override
    public void onSuccess(JSONObject response,String service,Object identifier) {

        // Only replies for this service are handled.
        if (service.equals("GET_STUDENT_METRICS")) {
            try {
                JSONObject jsonObject = response.getJSONObject("data");
                // The count is read from data.points_earned, and a missing key or a non-numeric
                // value jumps to the catch.
                listener.setPointsEarned(jsonObject.getInt("points_earned"));
            } catch (Exception e) {
                // A reply that cannot be read shows 0, as a failure does.
                listener.setPointsEarned(0);
            }

        }

    }

    @Override
    public void onFailure(String error,String service, JSONObject errorJson,Object identifier) {

        if (service.equals("GET_STUDENT_METRICS")) {
            // With this branch, every reply for this service ends in exactly one setPointsEarned
            // call, so the screen always receives a number.
            listener.setPointsEarned(0);
        }

    }

}

package com.belsalor.doubtclearingapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.login.LoginActivity;

public class AppUtil {

    /**
     * Method to check error in API call
     * @param error error code
     * @return TRUE if API error, else FALSE
     */
    public static boolean isApiErrorLocal(String error) {
        // Only these four codes count as local errors, and each has a message in
        // getMessageForApiError. error must not be null.
        return error.equals("ERR_NO_INTERNET") || error.equals("CONNECTION_FAILED") ||
                error.equals("RESPONSE_FAILED") || error.equals("ERR_NULL_RESPONSE");
    }

    /**
     * Method to get message to display for an API Error
     * @param error error code of API
     * @return error message
     */
    public static String getMessageForApiError(String error) {
        if(error.equals("ERR_NO_INTERNET")) {
            return "No internet available. Please connect to internet and try again";
        }
        else if (error.equals("CONNECTION_FAILED")) {
            return "Could not connect to the server. Please try again later.";
        }
        else if (error.equals("RESPONSE_FAILED")) {
            return "Bad response from server.";
        }
        else if (error.equals("ERR_NULL_RESPONSE")) {
            return "NULL response from server.";
        }
        // Any other code gets an empty message.
        return "";
    }

    /**
     * Method to logout the user
     * @param ctx context
     */
    public static void logout(Context ctx) {
        // Cached login data and stored credentials are cleared before LoginActivity opens.
        CachedData cachedData = CachedData.getInstance();
        cachedData.clearLoginData();
        SharedPreference sharedPreference = new SharedPreference(ctx);
        sharedPreference.set(SharedPreference.LOGIN_USER_ID, "");
        sharedPreference.set(SharedPreference.LOGIN_PASSWORD, "");
        ctx.startActivity(new Intent(ctx, LoginActivity.class));
        // ctx may not be an Activity; a failed cast is caught so logout still completes.
        try {
            ((Activity)ctx).finish();
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A null context counts as not alive. A non-null one must be an Activity for the cast to
     * succeed.
     */
    public static boolean isActivityAlive(Context ctx) {
        if(ctx != null) {
            Activity activity = (Activity)ctx;
            if(!activity.isFinishing() && !activity.isDestroyed())
                return true;
        }
        return false;
    }
}

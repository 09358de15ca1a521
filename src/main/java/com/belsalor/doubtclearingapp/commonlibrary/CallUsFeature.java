/*
 * Lets a tapped view open the phone dialer with a contact number, using a number cached in
 * SharedPreference first and refreshing it from the server on each tap. callUsAction dials any
 * cached number at once, then getNumberFromServer fetches a fresh one; the isAlreadyCalled flag
 * decides whether the fetched number is dialed, so one tap dials at most once. Each successful
 * fetch overwrites the cache and is passed to the optional CallUsListener. Taps only work after
 * initialize or setAdditionalViewClick has wired them, while getNumber refreshes the number for
 * display without dialing.
 */
package com.belsalor.doubtclearingapp.commonlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.SharedPreference;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallUsFeature {
    private final TextView textView;
    private final Context context;
    /**
     * Chooses the server action code: GET_CONTACT_NUMBER_AUTH when true, GET_CONTACT_NUMBER
     * otherwise.
     */
    private final boolean isAuth;
    /**
     * Optional and may stay null; every use checks it first, and it is set only through
     * setCallUsListener.
     */
    private CallUsListener listener;

    public CallUsFeature(Context context, TextView callUsView, boolean isAuth) {
        this.context = context;
        this.textView = callUsView;
        this.isAuth = isAuth;
    }

    public CallUsFeature(Context context, TextView callUsView) {
        this.textView = callUsView;
        this.context = context;
        // The two-argument form always uses the non-auth action code.
        this.isAuth = false;
    }

    public void initialize() {
        textView.setOnClickListener(view -> {
            callUsAction();
        });
    }
    public void setAdditionalViewClick(View view) {
        view.setOnClickListener(view1 -> {
            callUsAction();
        });
    }

    private void callUsAction() {

        SharedPreference sharedPreference = new SharedPreference(context);
        String number = sharedPreference.getString(SharedPreference.CALL_US_NUMBER);

        boolean isAlreadyCalled = false;

        // An empty stored string counts as no cached number; with one, the dialer opens without
        // waiting for the network.
        if(number.length() > 0) {
            isAlreadyCalled = true;
            call(number);
        }

        // The refresh runs even after a cached dial so a changed number reaches the cache; passing
        // true then keeps the reply from opening the dialer a second time.
        getNumberFromServer(isAlreadyCalled);

    }


    /**
     * Reports the cached number to the listener at once, then fetches from the server, which
     * reports again and updates the cache; passing true means this path never dials.
     */
    public void getNumber() {
        SharedPreference sharedPreference = new SharedPreference(context);
        String number = sharedPreference.getString(SharedPreference.CALL_US_NUMBER);

        if(number.length() > 0) {
            if(listener != null) {
                listener.setNumber(number);
            }
        }

        getNumberFromServer(true);
    }
    private void call(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        context.startActivity(i);
    }

    private void getNumberFromServer(boolean isAlreadyCalled) {
        HashMap<String, String> parameters = new HashMap<>();

        final EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(context, isAuth ? "GET_CONTACT_NUMBER_AUTH" : "GET_CONTACT_NUMBER", "STUDENT");
        entutoServerCallHelper.processRequest(parameters, new EntutoServerCallHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseObject, String actionCode, Object addnlData) {

                try {

                    // Expects a reply shaped like {"data": {"contact_number": ...}}; a missing key
                    // throws JSONException, which is printed, and then nothing is dialed, cached
                    // or sent to the listener.
                    JSONObject jsonObject = responseObject.getJSONObject("data");
                    String contactNumber = jsonObject.getString("contact_number");

                    if(!isAlreadyCalled) {
                        call(contactNumber);
                    }

                    if(listener != null) {
                        listener.setNumber(contactNumber);
                    }

                    SharedPreference sharedPreference = new SharedPreference(context);
                    sharedPreference.set(SharedPreference.CALL_US_NUMBER,contactNumber );


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String responseCode, String actionCode, JSONObject responseObject, Object optionalData) {

                // The alert appears only when nothing was dialed yet, so a failed refresh after a
                // cached dial stays silent; the text comes from AppUtil for local error codes and
                // from the response body otherwise.
                if(!isAlreadyCalled) {
                    String msg = "";
                    if (AppUtil.isApiErrorLocal(responseCode)) {
                        msg = AppUtil.getMessageForApiError(responseCode);
                    } else {
                        ParseErrorMessage parser = new ParseErrorMessage(responseObject);
                        msg = parser.getErrorMessage();
                    }

                    MessageAlert.show(context, "Error", msg, null);
                }

            }
        }, null);
    }

    public static interface CallUsListener {
        void setNumber(String number);
    }


    public void setCallUsListener(CallUsListener listener) {
        this.listener = listener;
    }
}

/*
 * Sends one action-coded request to the server on a background thread and hands the JSON reply to
 * a ResponseListener on the UI thread. processRequest or processMultiPartRequest stores the
 * listener, extra data and mode in instance fields and adds "_action_code" to the map. makeRequest
 * then posts either plain form data or a JPEG bitmap through ServerConnector. handleResponse sorts
 * the stored reply into success, forced logout or failure. The worker thread and the UI callback
 * share serviceOutput and the other fields, and each new call overwrites them.
 */
package com.belsalor.doubtclearingapp.apihandlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.ImageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class EntutoServerCallHelper {

    /**
     * This class itself passes only ERR_NO_INTERNET and ERR_NULL_RESPONSE to onFailure; other
     * failure codes come from the reply's err_cd.
     */
    public static final String ERR_URL_NOT_PROVIDED     = "URL_NOT_PROVIDED";
    public static final String ERR_INVALID_APP_VERSION  = "INVALID_APP_VERSION";
    public static final String ERR_INVALID_ACTION       = "INVALID_ACTION";
    public static final String ERR_MISSING_VALIDATION   = "MISSING_VALIDATION";
    public static final String ERR_AUTH_FAILED          = "AUTH_FAILED";
    public static final String ERR_MISSING_INPUT        = "MISSING_INPUT";
    public static final String ERR_GENERIC_FAILURE      = "GENERIC_FAILURE";
    public static final String ERR_INVALID_APP          = "INVALID_APP";
    public static final String ERR_CONNECTION_FAILURE = "ERR_MSG_003";
    public static final String ERR_NO_INTERNET = "ERR_NO_INTERNET";
    public static final String ERR_NULL_RESPONSE = "ERR_NULL_RESPONSE";

    /**
     * Must be an Activity when the network is up, because makeRequest casts it to post the result
     * to the UI thread.
     */
    private Context mContext = null;
    /**
     * Cleared at the start of each run, so a request that throws before a reply is stored is
     * reported as ERR_NULL_RESPONSE.
     */
    private JSONObject serviceOutput = null;
    private String process_action_code = "";
    private String multiPartFileName = "";
    private boolean isMultipartRequest = false;
    private Bitmap bitmap = null;
    private ProgressDialog progressDialog = null;
    /**
     * Passed unchanged to ServerConnector; the constructor always replaces this default.
     */
    private String urlFor = "STUDENT";

    public EntutoServerCallHelper(Context mContext , String process_action_code, String urlFor) {
        this.mContext = mContext;
        this.process_action_code = process_action_code;
        this.urlFor = urlFor;
    }

    private ResponseListener listener = null;
    private Object addnlData;


    /**
     * Mutates the caller's map by adding _action_code, and clears multipart mode so a reused
     * instance does not resend an earlier bitmap.
     */
    public void processRequest(HashMap<String, String> inputDataMap , ResponseListener listener, Object addnlData) {
        this.addnlData = addnlData;
        isMultipartRequest = false;
        this.listener = listener;

        inputDataMap.put("_action_code", process_action_code);
        makeRequest(inputDataMap);
    }

    /**
     * The bitmap is sent as the INPUT_FILE part, typed image/jpeg, under the given filename.
     */
    public void processMultiPartRequest(HashMap<String, String> inputDataMap, String filename,  Bitmap bitmap, Object addnlData, ResponseListener listener) {
        this.addnlData = addnlData;
        isMultipartRequest = true;
        this.multiPartFileName = filename;
        this.bitmap = bitmap;

        this.listener = listener;

        inputDataMap.put("_action_code", process_action_code);
        makeRequest(inputDataMap);
    }


    private void makeRequest( final HashMap<String, String> dataMap) {

        // When offline, no thread starts and the failure is reported at once on the calling
        // thread, with a null JSON.
        if (ServerConnector.isNetworkConnected(mContext)) {

            new Thread() {

                @Override
                public void run() {
                    try {
                        serviceOutput = null;
                        if(isMultipartRequest) {
                            serviceOutput = ServerConnector.sendMultipartRequest(mContext, dataMap ,"INPUT_FILE",
                                    ImageUtil.getByteArrayFromBitmap(bitmap),
                                    multiPartFileName,    "image/jpeg", urlFor);
                        }
                        else {
                            serviceOutput = ServerConnector.postData(dataMap, mContext, urlFor);
                        }

                        log(dataMap.get("_action_code") + " : " + serviceOutput);



                     } catch (Exception e) {
                        // Exceptions are only printed; the finally block still delivers whatever
                        // serviceOutput holds.
                        e.printStackTrace();
                    } finally {
                        // Deliver the result on the UI thread whether or not the call succeeded
                        ((Activity) mContext).runOnUiThread(() -> handleResponse() );
                    }
                }

            }.start();
        } else {

            // With no listener the offline case is silently dropped.
            if(listener!=null)  listener.onFailure(ERR_NO_INTERNET, process_action_code, null, addnlData);

        }
    }

    /**
     * Checks run in a fixed order: null reply, then status SUCCESS, then err_cd E001, then any
     * other err_cd. For example, {"status":"FAIL","err_cd":"E002"} reaches onFailure("E002", …)
     * together with the full JSON. A reply lacking status, or lacking err_cd when not successful,
     * makes getString throw, and the catch means no callback fires.
     */
    private void handleResponse() {

        try {

            // Without a listener the reply is ignored entirely, including the E001 logout.
            if(listener!=null ) {

                if(serviceOutput == null) {
                    log(process_action_code + " == Null reposnse");

                    listener.onFailure(ERR_NULL_RESPONSE, process_action_code, null, addnlData);

                } else if(serviceOutput.getString("status").equals("SUCCESS")) {
                    listener.onSuccess(serviceOutput, process_action_code, addnlData);


                } else if(serviceOutput.getString("err_cd").equals("E001")) {
                    // E001 gives the listener no callback; the server's msg is shown, and
                    // AppUtil.logout runs from the dialog's callback.
                    MessageAlert.show(mContext, "Error!", serviceOutput.getString("msg"),
                            dialog -> {
                                AppUtil.logout(mContext);
                            });
                } else {
                    listener.onFailure(serviceOutput.getString("err_cd"), process_action_code, serviceOutput, addnlData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both flags must be on, and messages go out at error level.
     */
    private void log(String message) {
        if(DeveloperConfig.allLogEnabled && DeveloperConfig.entutoservercallhelper)
            Log.e(EntutoServerCallHelper.class.getSimpleName(), message);
    }



    /**
     * Both callbacks return action_code and addnlData so one listener can tell several requests
     * apart; onFailure's JSON is null for the offline and null-reply cases.
     */
    public interface ResponseListener {
        void onSuccess(JSONObject jsonobject , String action_code, Object addnlData);
        void onFailure(String errCode, String action_code, JSONObject jsonobject, Object addnlData);
    }



}

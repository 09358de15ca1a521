/*
 * Sends the app's requests to the backend and hands every reply back as a JSONObject. postData
 * form-encodes fields and sendMultipartRequest builds a multipart body with one file. Both pass
 * the bytes to send, which picks the student or mentor endpoint, posts them, reads the reply and
 * parses it. I/O and JSON errors come back as a local failure object rather than an exception. The
 * static block installs the process-wide cookie store once, before this class opens any
 * connection, and getBitmapFromURL downloads images over plain GETs.
 */
package com.belsalor.doubtclearingapp.apihandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's only way to the backend: form posts and multipart uploads to the endpoint of the
 * student or mentor side, and image downloads. The session cookie that APP_LOGIN opens rides on
 * every later request through a process-wide cookie store.
 */
public class ServerConnector {

    private static final String TAG = "ServerConnector";

    static {
        // A store is installed only when none exists, so a handler set earlier in the process is
        // kept; HttpURLConnection consults the default handler, which is how cookies from one
        // reply go out on later requests.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    /**
     * True only when an active network exists and reports connected; with none,
     * getActiveNetworkInfo returns null and this gives false. It reflects device state only, not
     * whether the server answers.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the fields as a form to the endpoint of urlFor ("STUDENT" or "MENTOR").
     */
    public static JSONObject postData(HashMap<String, String> params, Context context, String urlFor) {
        // Example: {name="a b", id="7"} becomes "name=a+b&id=7" (pair order follows the HashMap's
        // iteration), sent as UTF-8 bytes.
        byte[] body = formEncode(params).getBytes(StandardCharsets.UTF_8);
        return send(context, urlFor, "application/x-www-form-urlencoded; charset=UTF-8", body);
    }

    /**
     * Posts the fields and one file as multipart/form-data to the endpoint of urlFor.
     */
    public static JSONObject sendMultipartRequest(Context context, HashMap<String, String> params, String fileField,
                                                  byte[] data, String fileName, String mimeType, String urlFor) {
        // Each part below opens with "--" plus this boundary, and the body ends with "--" +
        // boundary + "--".
        String boundary = "----" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            // The file bytes go in raw between the file part's header and the closing boundary.
            body.write(data);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return failure("CONNECTION_FAILED", e);
        }
        // The Content-Type carries the same boundary, which the server needs to split the parts.
        return send(context, urlFor, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /**
     * Downloads an image; null when it can't be had.
     */
    public static Bitmap getBitmapFromURL(String url) {
        // Any failure, a bad URL or an HTTP error status included (getInputStream throws for
        // those), is logged and gives null; decodeStream also returns null for data it can't
        // decode.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            log("image " + url + " : " + e);
            return null;
        }
    }

    /**
     * Shared by both post methods: it writes the body, reads the reply whatever its status, and
     * parses it as JSON.
     */
    private static JSONObject send(Context context, String urlFor, String contentType, byte[] body) {
        String response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getEndpoint(context, urlFor)).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(body);
                }
                int code = connection.getResponseCode();
                // getInputStream throws for status 400 and above, so the error stream is read
                // instead to keep the server's error body; a null error stream becomes "" in
                // readAll.
                InputStream inputStream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                response = readAll(inputStream);
            } finally {
                // Disconnects even when writing or reading throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            return failure("CONNECTION_FAILED", e);
        }
        // An empty or non-JSON reply, such as the "" readAll gives for a null stream, throws
        // JSONException here and becomes RESPONSE_FAILED.
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return failure("RESPONSE_FAILED", e);
        }
    }

    private static String getEndpoint(Context context, String urlFor) {
        String baseUrl = context.getString(DeveloperConfig.productionUrl ? R.string.production_url : R.string.development_url);
        // Only the exact string "MENTOR" selects api/mentor; any other value, null included,
        // selects api/student. The suffix is appended directly, so a base "B/" gives
        // "B/api/mentor" and the base must end with "/".
        return baseUrl + ("MENTOR".equals(urlFor) ? "api/mentor" : "api/student");
    }

    private static String formEncode(HashMap<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The '&' goes only between pairs, so an empty map gives ""; keys and values are
                // URL-encoded, so "a&b" becomes "a%26b".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so the checked exception is rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private static String readAll(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are gathered whole and decoded once, so a multi-byte character split
            // across two 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    /**
     * Logs, then builds the local reply with status "FAILURE", the given err_cd and the exception
     * text in msg.
     */
    private static JSONObject failure(String errorCode, Exception e) {
        log(errorCode + " : " + e);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "FAILURE");
            jsonObject.put("err_cd", errorCode);
            jsonObject.put("msg", e.toString());
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * Silent unless DeveloperConfig.serverconnectorlog is set.
     */
    private static void log(String message) {
        if (DeveloperConfig.serverconnectorlog) {
            Log.d(TAG, message);
        }
    }
}

/*
 * Extracts an error code and message from a server JSON reply that uses either of two layouts:
 * status/err_cd/msg, or ERROR_CODE/MESSAGE_STRING.
 */
package com.belsalor.doubtclearingapp.apihandlers;

import java.util.Iterator;

import org.json.JSONObject;

public class ParseErrorMessage {


    private String errorMessage;
    private String errorCode;

    public ParseErrorMessage(JSONObject jsonObject) {

        try
        {
            // The presence of status selects the err_cd layout; its message comes from msg, else
            // MESSAGE_STRING, else stays null.
            if(jsonObject.has("status"))
            {
                errorCode = jsonObject.getString("err_cd");
                if(jsonObject.has("msg")) {
                    errorMessage = jsonObject.getString("msg");
                }else if(jsonObject.has("MESSAGE_STRING")) {
                    errorMessage = jsonObject.getString("MESSAGE_STRING");
                }

                // Field-level messages in "data" replace the general message
                if(jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
                    // Each string value in data is appended after a newline in iteration order, so
                    // {"a":"x","b":"y"} yields "\nx\ny"; non-string values are skipped.
                    errorMessage = "";
                    Iterator keys = jsonObject.getJSONObject("data").keys();
                    while(keys.hasNext()) {
                        String key = (String) keys.next();
                        if (jsonObject.getJSONObject("data").get(key) instanceof String) {
                            errorMessage += "\n" + jsonObject.getJSONObject("data").getString(key);
                        }
                    }
                }
            }
            else
            {
                errorCode = jsonObject.getString("ERROR_CODE");
                errorMessage = jsonObject.getString("MESSAGE_STRING");
            }

        }
        catch(Exception e)
        {
            // Any missing key or wrong type, and a null jsonObject, ends here, with the exception
            // text as the message.
            errorCode = "ERROR_RESP_PARSE_ERROR";
            errorMessage = e.toString();
        }
    }


    public String getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }
}

/*
 * Fetches the FAQ list for FaqActivity through a GET_FAQ request and turns each returned entry
 * into a Faq. The progress dialog is shown when the request starts and hidden on either outcome.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile.faq;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.datamodel.Faq;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqPresenter implements EntutoServerCallHelper.ResponseListener{

    private FaqListener listener;

    public FaqPresenter(FaqListener listener) {
        this.listener = listener;
    }


    public void loadFaq() {

        listener.showProgressDialog(true);

        HashMap<String, String> params = new HashMap<>();
        EntutoServerCallHelper serviceHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_FAQ", "STUDENT");
        serviceHelper.processRequest(params, this, null);

    }


    @Override
    public void onSuccess(JSONObject response,String service,Object identifier) {

        // Callbacks are matched by service name, so replies for other services are ignored.
        if (service.equals("GET_FAQ")) {
            listener.showProgressDialog(false);
            setFaq(response);
        }

    }

    @Override
    public void onFailure(String error,String service, JSONObject errorJson,Object identifier) {

        // A failure only hides the dialog; no message is shown, and the list keeps what it had.
        if (service.equals("GET_FAQ")) {
            listener.showProgressDialog(false);
        }

    }

    private void setFaq(JSONObject response) {
        try {
            // Each element of the data array needs question and response keys, and response
            // becomes the answer.
            JSONArray jsonArray = response.getJSONArray("data");
            ArrayList<Faq> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Faq faq = new Faq();
                faq.setQuestion(json.getString("question"));
                faq.setAnswer(json.getString("response"));
                list.add(faq);
            }
            // Reached only if every entry parsed; any missing key drops the whole reply silently
            // and leaves the list as it was.
            listener.setListData(list);

        } catch (Exception e) {}
    }

}

/*
 * Runs the server calls of the coordinator-editing screen for one mentor and turns their replies
 * into calls on EditMentorListener. Each request names this presenter as its ResponseListener, and
 * onSuccess and onFailure branch on the action name: fetches feed setData or setAllCoord, while a
 * remove or a finished batch of adds reloads the mentor's list through loadData. updateCoord sends
 * several adds at once and counts their replies in shared fields; since a new batch resets that
 * count, replies from an earlier batch still out would be counted against the new one.
 */
package com.belsalor.doubtclearingapp.mentorcoord.managementor;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditMentorPresenter implements EntutoServerCallHelper.ResponseListener {

    /**
     * Sent as mentor_seq in every request except the all-coordinators fetch; the screen passes -1
     * when its intent has no mentor_seq.
     */
    private int mentorSeq;
    private EditMentorListener listener;
    // ADD_COORD_TO_MENTOR replies still to come, and the failure of an add that answered before
    // the last one, reported once all have answered.
    private int addsPending;
    private String addErrorCode;
    private JSONObject addErrorMessage;
    // The message of the add sent last, which is the one reported on success.
    private String addMessage;

    public EditMentorPresenter(EditMentorListener listener, int mentorSeq){

        this.listener = listener;
        this.mentorSeq = mentorSeq;

    }

    public void loadData(){

        listener.showProgressDialog(true);
        // A reload clears any earlier page error before its reply comes.
        listener.showPageError(false);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("mentor_seq", String.valueOf(this.mentorSeq));
        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_COORD_FOR_MENTOR", "MENTOR");
        serverCallHelper.processRequest(paramList, this, null);

    }

    public void loadAllCoord(){

        listener.showProgressDialog(true);
        HashMap<String, String> paramList = new HashMap<>();
        // Asks for every coordinator, not only this mentor's, with no parameters; the reply
        // reaches listener.setAllCoord.
        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_ALL_COORDINATORS", "MENTOR");
        serverCallHelper.processRequest(paramList, this, null);

    }

    public void removeCoord(int coordSeq){

        listener.showProgressDialog(true);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("mentor_seq", String.valueOf(this.mentorSeq));
        paramList.put("coord_seq", String.valueOf(coordSeq));
        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "REMOVE_COORDINATOR", "MENTOR");
        serverCallHelper.processRequest(paramList, this, null);

    }

    @Override
    public void onSuccess(JSONObject responseData, String actionName, Object extra) {

        if(actionName.equals("GET_COORD_FOR_MENTOR")){

            // Progress is hidden before parsing, so a parse error still leaves it hidden.
            listener.showProgressDialog(false);
            setData(responseData);

        }else if(actionName.equals("GET_ALL_COORDINATORS")){

            listener.showProgressDialog(false);
            setAllCoord(responseData);

        }else if(actionName.equals("ADD_COORD_TO_MENTOR")){

            // extra is non-null only for the add tagged LAST, whatever order the replies come in;
            // a reply with no msg leaves addMessage null, so no success alert is shown.
            if(extra!=null) addMessage = responseData.optString("msg", null);
            // Every add replies here; only the last one to answer hides the progress and reports.
            if(--addsPending>0) return;
            listener.showProgressDialog(false);
            // Example: adds for [4, 9, 12] where 9 fails first; its code is kept, and when 12
            // answers last with success this branch reports 9's error instead of reloading.
            if(addErrorCode!=null){

                // An earlier add failed: it is reported as a failed add is.
                handleLoadDataError(addErrorCode, addErrorMessage);
                return;

            }
            // loadData shows the progress again right after it was hidden, until the reload
            // answers.
            loadData(); //Reload the data.
            if(addMessage!=null){

                listener.showAlertMessage("Success", addMessage);

            }

        }else if(actionName.equals("REMOVE_COORDINATOR")){

            listener.showProgressDialog(false);
            loadData(); //Reload the data.
            // A reply without msg skips the alert; the reload has already been sent either way.
            try{

                listener.showAlertMessage("Success", responseData.getString("msg"));

            }catch (Exception e){}
        }

    }

    @Override
    public void onFailure(String errorCode, String actionName, JSONObject serverErrorMessage, Object extra) {

        // An add that fails while other adds are still out is kept, and reported when the last
        // one answers.
        if(actionName.equals("ADD_COORD_TO_MENTOR") && --addsPending>0){

            // Reached only for an add that is not the last to answer; && stops at the first test,
            // so other actions never touch the count. A failing last add skips this block and is
            // reported at once below; of several earlier failures, each overwrites the one kept
            // before.
            addErrorCode = errorCode;
            addErrorMessage = serverErrorMessage;
            return;

        }
        if(actionName.equals("GET_COORD_FOR_MENTOR") ||
                actionName.equals("GET_ALL_COORDINATORS") ||
                actionName.equals("REMOVE_COORDINATOR")||
                actionName.equals("ADD_COORD_TO_MENTOR")){

            listener.showProgressDialog(false);
            handleLoadDataError(errorCode, serverErrorMessage);

        }

    }

    /**
     * Used for every failed action, adds and removes included: the list is cleared and the page
     * error shown, then a local error code gets its message from AppUtil while any other is read
     * from the server's error body.
     */
    private void handleLoadDataError(String errorCode, JSONObject serverErrorMessage){

        ArrayList<Mentor> mentorList = new ArrayList<>();
        listener.setData(mentorList);
        listener.showPageError(true);

        if (AppUtil.isApiErrorLocal(errorCode)){

            listener.showAlertMessage("Error!", AppUtil.getMessageForApiError(errorCode));

        }else{

            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(serverErrorMessage);
            listener.showAlertMessage("Alert!", parseErrorMessage.getErrorMessage());

        }

    }

    /**
     * Replaces the shown list only if the whole data array parses; otherwise the old list stays
     * and the exception text is shown.
     */
    private void setData(JSONObject responseObject){

        try{
            ArrayList<Mentor> mentorList = new ArrayList<>();
            JSONArray mentorArray = responseObject.getJSONArray("data");
            for(int index=0; index<mentorArray.length(); ++index){

                mentorList.add(getMentorObject(mentorArray.getJSONObject(index)));

            }
            listener.setData(mentorList);
        }
        catch (Exception e){

            listener.showAlertMessage("Error!", "Data parse error.\n"+e.toString());

        }

    }
    /**
     * Reads the coordinator's id from mentor_coord_seq; a malformed entry becomes an empty Mentor,
     * so its row still appears instead of failing the whole list.
     */
    private Mentor getMentorObject(JSONObject jsonObject){


        try{

            Mentor currMentor = new Mentor();
            currMentor.setMentorSeq(jsonObject.getInt("mentor_coord_seq"));
            currMentor.setMentorName(jsonObject.getString("name"));
            return currMentor;

        }catch (Exception e){

            return new Mentor();

        }

    }

    /**
     * Reads ids from user_seq; unlike setData, one bad entry aborts the whole list and
     * listener.setAllCoord is not called.
     */
    private void setAllCoord(JSONObject responseObject){

        try{
            ArrayList<Mentor> mentorList = new ArrayList<>();
            JSONArray mentorArray = responseObject.getJSONArray("data");
            for(int index=0; index<mentorArray.length(); ++index){

                JSONObject currNode = mentorArray.getJSONObject(index);
                Mentor currMentor = new Mentor();
                currMentor.setMentorSeq(currNode.getInt("user_seq"));
                currMentor.setMentorName(currNode.getString("name"));
                mentorList.add(currMentor);

            }
            listener.setAllCoord(mentorList);
        }
        catch (Exception e){

            listener.showAlertMessage("Error!", "Data parse error.\n"+e.toString());

        }

    }

    public void updateCoord(ArrayList<Integer> coordList){

        listener.showProgressDialog(true);
        // One request per coordinator: for [4, 9, 12] three requests go out, and all three reply
        // to this presenter. Callers must pass a non-empty list, else nothing hides this progress.
        addsPending = coordList.size();
        addErrorCode = null;
        addMessage = null;
        for(int index=0; index<coordList.size(); ++index){

            HashMap<String, String> paramList = new HashMap<>();
            paramList.put("mentor_seq", String.valueOf(this.mentorSeq));
            paramList.put("coord_seq", String.valueOf(coordList.get(index)));
            EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "ADD_COORD_TO_MENTOR", "MENTOR");
            // The add sent last is marked, so its message is the one reported.
            serverCallHelper.processRequest(paramList, this, (index==(coordList.size()-1))?"LAST":null);

        }

    }

}

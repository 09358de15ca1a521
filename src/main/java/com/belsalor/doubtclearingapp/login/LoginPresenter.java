package com.belsalor.doubtclearingapp.login;

import android.text.TextUtils;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.User;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.SharedPreference;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginPresenter implements EntutoServerCallHelper.ResponseListener{

    private LoginListener listener;
    private User loginUser;

    public LoginPresenter(LoginListener listener) {
        this.listener = listener;
        loginUser = new User();
    }

    public void setLoginUserEmailId(String emailId) {
        loginUser.setEmailId(emailId);
        if(isValidUserDetails(false))
            listener.enableLoginButton(true);
        else
            listener.enableLoginButton(false);
    }

    public void setLoginUserPassword(String password) {
        loginUser.setPassword(password);
        if(isValidUserDetails(false))
            listener.enableLoginButton(true);
        else
            listener.enableLoginButton(false);
    }

    public boolean isValidUserDetails(boolean showError) {
        //Check for validity of user data
        if(loginUser == null){
            if(showError)
                listener.setInvalidEmailIdError("required");
            return false;
        }
        if(TextUtils.isEmpty(loginUser.getEmailId())){
            if(showError)
                listener.setInvalidEmailIdError("required");
            return false;
        }
        if(TextUtils.isEmpty(loginUser.getPassword())){
            if(showError)
                listener.setInvalidPasswordError("required");
            return false;
        }
        return true;
    }

    public void submitLoginDetails() {
        loginServerCall(loginUser);
    }

    //Server call for Login
    private void loginServerCall(User loginUser){
        listener.showProgressDialog(true); //Show Progress
        HashMap<String, String> params = new HashMap<>();

        //Set parameters for login API call
        params.put("user_id",loginUser.getEmailId()); //Login email-id
        params.put("password",loginUser.getPassword()); //Login password

        //server call - starting API call
        new EntutoServerCallHelper(listener.getContext(),"APP_LOGIN", "STUDENT").processRequest(params, this, loginUser);
    }

    //User Login - Parsing login data from login API; false when the login data can't be read
    private boolean setLoginData(JSONObject response, User loginUser){
        try{

            //Set User model with user seq from login API
            loginUser.setUserSeq(response.getJSONObject("data").getInt("user_seq"));

            //Get User - role from the login data
            loginUser.setUserRoles(response.getJSONObject("data").getString("user_role"));

            //Get and Set - User - Name from login API
            loginUser.setName(response.getJSONObject("data").getString("name"));

            //Get and set picture path from login API
            loginUser.setPicturePath(response.getJSONObject("data").getString("profile_pic"));

            //Get and set student batches from login API
            loginUser.clearBatch(); //clear existing or older batches
            JSONArray batchArray = response.getJSONObject("data").
                    getJSONArray("batches");
            for(int batchIdx=0; batchIdx<batchArray.length(); batchIdx++){
                JSONObject batch = batchArray.getJSONObject(batchIdx);
                loginUser.addBatch(
                        batch.getInt("batch_seq"),
                        batch.getString("batch_name"));
            }

            //Get and set student class from login API
            if(response.getJSONObject("data").has("student_class"))
                loginUser.setStudentClass(response.getJSONObject("data").
                        getString("student_class"));

            //Store the User (Login) details in Cached memory
            CachedData.getInstance().setLoggedInUser(loginUser);

            //Store data in SharedPreference
            SharedPreference sharedPreference = new SharedPreference(listener.getContext());
            sharedPreference.set(SharedPreference.LOGIN_USER_ID,loginUser.getEmailId());
            sharedPreference.set(SharedPreference.LOGIN_PASSWORD,loginUser.getPassword());

            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    public void doAutoLogin(){

        //Get data from SharedPreference
        SharedPreference sharedPreference = new SharedPreference(listener.getContext());
        String loggedInUserId = sharedPreference.getString(SharedPreference.LOGIN_USER_ID);
        String loggedInUserPassword = sharedPreference.getString(SharedPreference.LOGIN_PASSWORD);

        //If user credentials are already there in SharedPreference then do Login
        if(!(TextUtils.isEmpty(loggedInUserId) || TextUtils.isEmpty(loggedInUserPassword))){
            User autoLoginUser = new User();
            autoLoginUser.setEmailId(loggedInUserId);
            autoLoginUser.setPassword(loggedInUserPassword);
            loginServerCall(autoLoginUser);
        }
    }


    @Override
    public void onSuccess(JSONObject response, String requestType, Object requestData) {
        if(requestType.equals("APP_LOGIN")){
            listener.showProgressDialog(false); //stopping progress

            //Set all the data from login object response given below; a reply that can't be read
            //fails as a bad response
            if(setLoginData(response,(User)requestData))
                listener.successfulLogin();
            else
                onFailure("RESPONSE_FAILED", requestType, response, requestData);
        }
        else if(requestType.equals("GET_BLOCKED_DOUBT")){
            listener.showProgressDialog(false); //stopping progress

            //Get blocked doubt-seq from GET_BLOCKED_DOUBT service
            int blockedDoubtSeq = getBlockedDoubtSeq(response);

            listener.blockedDoubtExist(blockedDoubtSeq);
        }
    }

    @Override
    public void onFailure(String errorCode, String requestType, JSONObject jsonObject, Object requestData) {
        if(requestType.equals("APP_LOGIN")){
            listener.showProgressDialog(false); //stopping progress
            String errorMsg;

            //Get the error message, based on error code receiving from API response
            // handling the app specific error code manually
            //handles the error code other than app specific code in ParseErrorMessage class
            if(AppUtil.isApiErrorLocal(errorCode))
                errorMsg = AppUtil.getMessageForApiError(errorCode);
            else
                errorMsg = new ParseErrorMessage(jsonObject).getErrorMessage();

            listener.alertMessage("Error!",errorMsg);
            }
        else if(requestType.equals("GET_BLOCKED_DOUBT")){
            listener.showProgressDialog(false); //stopping progress
            listener.blockedDoubtExist(-1);
        }
    }

    /*Server Call to check for a blocked doubt*/
    public void checkForBlockedDoubt(){
        listener.showProgressDialog(true); //show progress

        HashMap<String, String> params = new HashMap<>();
        new EntutoServerCallHelper(listener.getContext(),"GET_BLOCKED_DOUBT", "MENTOR")
                .processRequest(params, this,null);
    }

    private int getBlockedDoubtSeq(JSONObject response){
        int blockedDoubtSeq;
        try{
            blockedDoubtSeq = response.getJSONObject("data").getInt("doubt_seq");
        }catch (Exception ex){
            blockedDoubtSeq = -1;
        }
        return blockedDoubtSeq;
    }




}

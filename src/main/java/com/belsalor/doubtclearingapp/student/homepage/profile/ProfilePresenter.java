/*
 * Uploads a picture chosen by the logged-in user as their profile image and reports the outcome to
 * a ProfileListener. uploadProfilePicture decodes and scales the image, then sends it as a
 * multipart request. The server helper then calls back either onSuccess, which hands the Uri to
 * the listener to display, or onFailure, which turns the error into an alert. The listener must
 * supply an activity context before an upload starts.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile;

import android.graphics.Bitmap;
import android.net.Uri;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfilePresenter implements EntutoServerCallHelper.ResponseListener {

    private ProfileListener listener;

    public ProfilePresenter(ProfileListener listener) {
        this.listener = listener;
    }

    public void uploadProfilePicture(Uri imageUri) {

        // Mentors and coordinators upload through the mentor service
        String service = "STUDENT";
        if (CachedData.getInstance().getLoggedInUser().getUserRoles().equals("MENTOR") || CachedData.getInstance().getLoggedInUser().getUserRoles().equals("COORDINATOR")) {
            service = "MENTOR";
        }
        String fileName = StringUtil.getFileNameFromUri(imageUri);
        Bitmap bitmap = ImageUtil.getBitmapFromUri(listener.getActivityContext(), imageUri);
        bitmap = ImageUtil.getScaledBitmap(bitmap,ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);

        HashMap<String, String> params = new HashMap<>();
        EntutoServerCallHelper serviceHelper = new EntutoServerCallHelper(listener.getActivityContext(), "UPDATE_PROFILE_PIC", service);
        // No form fields are sent, and the name carries a jpeg extension whatever the source had,
        // so photo.png goes as photo.jpeg; imageUri is passed along so onSuccess can get it back.
        serviceHelper.processMultiPartRequest(params, StringUtil.changeFileExtension(fileName, "jpeg"), bitmap, imageUri, this);

    }


    @Override
    public void onSuccess(JSONObject response,String service,Object identifier) {

        // The cast relies on the identifier being the Uri given to processMultiPartRequest in
        // uploadProfilePicture.
        Uri imageUri = (Uri)identifier;
        listener.setProfileImage(imageUri);

    }

    @Override
    public void onFailure(String error,String service, JSONObject errorJson,Object identifier) {
        displayErrorMessage(error, errorJson);
    }


    private void displayErrorMessage(String error, JSONObject errorJson){

        // Locally raised errors get a mapped message under "Error!", while server errors are read
        // from the error JSON and shown under "Alert!".
        if (AppUtil.isApiErrorLocal(error)){
            listener.showAlertMessage("Error!", AppUtil.getMessageForApiError(error), false);
        } else {
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(errorJson);
            listener.showAlertMessage("Alert!", parseErrorMessage.getErrorMessage(), false);
        }
    }

}

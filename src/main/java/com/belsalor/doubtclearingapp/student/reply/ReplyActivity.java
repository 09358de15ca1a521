/*
 * Screen where a student writes a reply to one solution response, attaches images and submits it
 * through ReplyPresenter; the activity itself is the presenter's ReplyListener. The response being
 * answered is shown at the top, and its attachment images are downloaded as rows are built. Images
 * for the reply come from the gallery or the camera, go through ScribblerActivity for marking up,
 * then return into ImageWithDescriptionPopup. The popup's submit adds a removable row here and an
 * attachment in the presenter. Bitmaps reach ImageViewerActivity and ScribblerActivity through
 * their static fields, so each field is set right before the activity is launched.
 */
package com.belsalor.doubtclearingapp.student.reply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.ReplyAttachment;
import com.belsalor.doubtclearingapp.datamodel.Response;
import com.belsalor.doubtclearingapp.datamodel.ResponseAttachment;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.ImageWithDescriptionPopup;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.scribbler.ScribblerActivity;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;

import java.io.File;
import java.io.IOException;

public class ReplyActivity extends AppCompatActivity implements ReplyListener {
    private ReplyPresenter presenter;
    private Response response;
    private ProgressDialog progressDialog;
    private ActivityResultLauncher<String> imageBrowseLauncher;
    private ActivityResultLauncher<Uri> cameraLauncher;
    private ActivityResultLauncher<Intent> scribblerLauncher;
    private ImageWithDescriptionPopup imagePopup;
    /**
     * Content Uri of the temp file the camera writes into. It is saved in the instance state so
     * the TakePicture result can still be decoded after the screen is recreated.
     */
    private Uri cameraUri;
    /**
     * True from the moment the image popup opens until its callback runs. It is saved so a
     * recreated screen can reopen the popup.
     */
    private boolean isImagePopupShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        new CrashReporter(this).registerCrashHandler();
        // The Response is handed over through CachedData and cleared at once, so the handoff is
        // used only once; a screen recreated on a configuration change (e.g. rotation) gets it
        // from the one it replaces. It must be read before the presenter and setResponseData use
        // it.
        response = (Response)getLastCustomNonConfigurationInstance();
        if(response == null) {
            response = (Response)CachedData.getInstance().getTransferObject();
            CachedData.getInstance().setTransferObject(null);
        }
        setupToolbar();
        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(view -> performSubmit());
        progressDialog = new ProgressDialog(this, R.style.PopupTheme);
        // The presenter is given the Response so the submit and the uploads carry its
        // response_seq.
        presenter = new ReplyPresenter(this, response);
        setResponseData();
        setReplyEditText();
        // All three launchers are registered here in onCreate, because AndroidX requires
        // registration before the activity starts. scribblerLauncher comes first because the other
        // two launchers' callbacks launch it. imagePopup is built after them since it receives the
        // browse and camera launchers.
        registerActivityListener();
        setUpActivityResults();
        imagePopup = new ImageWithDescriptionPopup(this, imageBrowseLauncher, cameraLauncher);
        setUpUploadImage();
        // A screen recreated while its image popup was open (e.g. rotated while the camera,
        // gallery or scribbler is open) opens it again, so the chosen image has a popup to land in.
        if(savedInstanceState != null && savedInstanceState.getBoolean("image_popup_shown")) {
            // cameraUri is restored before the popup reopens, so a pending camera result decodes
            // the same file.
            cameraUri = savedInstanceState.getParcelable("camera_uri");
            handleImageSelection();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("image_popup_shown", isImagePopupShown);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return response;
    }

    /**
     * Copies every edit into the presenter, so the presenter's text, not the field, is what
     * isValid checks and submitReply sends.
     */
    private void setReplyEditText(){
        com.belsalor.doubtclearingapp.views.AppTextInputEditText editTextReplyText = findViewById(R.id.editTextReplyText);
        editTextReplyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.setReplyText(String.valueOf(editable));
            }
        });
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Reply");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like back and closes the screen without submitting.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the response text parsed as HTML, plus one row for each attachment that is present.
     * The holder is cleared first so repeated calls do not stack rows.
     */
    private void setResponseData() {
        TextView textViewResponseText = findViewById(R.id.textViewResponseText);
        LinearLayout linearLayoutRespAttachHolder = findViewById(R.id.linearLayoutRespAttachHolder);
        textViewResponseText.setText(StringUtil.parseHtml(response.getResponseText()));
        linearLayoutRespAttachHolder.removeAllViews();
        for (int i = 0; i < response.getAttachmentCount(); i++){
            View childView = renderResponseAttachmentView(response,i);
            if(childView != null)
                linearLayoutRespAttachHolder.addView(childView);
        }
    }

    /**
     * Builds the row for attachment i, or returns null when that attachment is absent so the
     * caller skips it. The row is returned at once with only its description filled in.
     */
    private View renderResponseAttachmentView(Response response, int i) {
        ResponseAttachment attachment = response.getAttachmentAt(i);
        if(attachment != null){
            View listitem = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
            ImageView imageView = listitem.findViewById(R.id.imageView);
            TextView textViewDesc = listitem.findViewById(R.id.textView);
            textViewDesc.setText(attachment.getAttachmentDesc());
            ImageDownloader downloader = new ImageDownloader(attachment.getAttachmentPath());
            // The download callback switches to the UI thread before touching views. The image's
            // tap-to-enlarge handler is attached only once the bitmap arrives, so tapping the
            // image earlier does nothing.
            downloader.loadBitmapImage(bitmap -> runOnUiThread(() -> {
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(view -> {
                    ImageViewerActivity.bitmap = bitmap;
                    startActivity(new Intent(this, ImageViewerActivity.class));
                });
            }));
            return listitem;
        }
        return null;
    }

    private void setUpUploadImage() {
        LinearLayout linearLayoutAttachmentHolder = findViewById(R.id.linearLayoutAttachmentHolder);
        Button buttonUploadImage = findViewById(R.id.buttonUploadImage);
        linearLayoutAttachmentHolder.removeAllViews();
        // Rows for the new reply are added only through the popup's submit.
        buttonUploadImage.setOnClickListener(view -> handleImageSelection());
    }

    /**
     * Sets the camera listener each time the popup opens, so every camera shot gets a fresh temp
     * file and Uri, which is passed to the popup. The shown flag is cleared in the callback
     * whatever the action, and only ACTION_SUBMIT adds a row.
     */
    private void handleImageSelection(){
        imagePopup.setCameraListener(() -> {
            createTempCameraUriFile();
            imagePopup.setCameraUri(cameraUri);
        });
        isImagePopupShown = true;
        imagePopup.show((action, bitmap, description) -> {
            isImagePopupShown = false;
            if(action.equals(ImageWithDescriptionPopup.ACTION_SUBMIT)){
                addImageRow(bitmap, description);
            }
        });
    }

    /**
     * Gallery and camera results both go to the scribbler. The chosen image is decoded into
     * ScribblerActivity.bitmap first, and then the scribbler is launched. A cancelled pick (null
     * Uri) or a failed capture (false) does nothing.
     */
    private void setUpActivityResults(){
        imageBrowseLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                result -> {
                    if(null != result){
                        ScribblerActivity.bitmap = ImageUtil.getBitmapFromUri(ReplyActivity.this, result);
                        scribblerLauncher.launch(new Intent(ReplyActivity.this, ScribblerActivity.class));
                    }
                });
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(),
                result -> {
                    if(result){
                        ScribblerActivity.bitmap = ImageUtil.getBitmapFromUri(ReplyActivity.this, cameraUri);
                        scribblerLauncher.launch(new Intent(ReplyActivity.this, ScribblerActivity.class));
                    }
                });
    }

    /**
     * Creates an empty temporary PNG file and wraps it in a content Uri from the app's
     * FileProvider so the camera app can write into it. On IOException the method prints the stack
     * trace and cameraUri keeps its previous value.
     */
    private void createTempCameraUriFile(){
        try{
            File tempimagefile = File.createTempFile("temp_image_file", ".png");
            if(tempimagefile.exists()){
                tempimagefile.delete();
            }
            tempimagefile.createNewFile();
            tempimagefile.deleteOnExit();
            cameraUri = FileProvider.getUriForFile(this, "com.belsalor.doubtclearingapp.provider", tempimagefile);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the attachment with the presenter first and keeps the returned object. The remove
     * button then deletes exactly this attachment and its row, even if another row holds the same
     * bitmap or description.
     */
    private void addImageRow(Bitmap bitmap, String desc){
        ReplyAttachment attachment = presenter.setAttachment(bitmap, desc);
        LinearLayout linearLayoutAttachmentHolder = findViewById(R.id.linearLayoutAttachmentHolder);
        View child = getLayoutInflater().inflate(R.layout.image_desc_with_remove, null);
        ImageView imageView = child.findViewById(R.id.imageView);
        ImageView imageViewRemove = child.findViewById(R.id.imageViewRemove);
        TextView textView = child.findViewById(R.id.textView);
        imageView.setImageBitmap(bitmap);
        textView.setText(desc);
        imageViewRemove.setOnClickListener(view -> {
            presenter.removeAttachment(attachment);
            linearLayoutAttachmentHolder.removeView(child);
        });
        imageView.setOnClickListener(view -> {
            ImageViewerActivity.bitmap = bitmap;
            startActivity(new Intent(this, ImageViewerActivity.class));
        });
        linearLayoutAttachmentHolder.addView(child);
    }

    @Override
    public void showProgressDialog(boolean show) {
        if(show){
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }else{
            progressDialog.dismiss();
        }
    }

    @Override
    public void showAlertMessage(String title, String message, boolean isFinish) {
        MessageAlert.show(this, title, message, action -> {
            if(isFinish){
                finish();
            }
        });
    }

    @Override
    public void setReplyError(String error) {
        com.belsalor.doubtclearingapp.views.AppTextInputEditText editTextReplyText = findViewById(R.id.editTextReplyText);
        editTextReplyText.setError(error);
        editTextReplyText.requestFocus();
    }

    /**
     * Nothing is sent unless the text passes the presenter's check and the user picks Yes. A
     * failed check shows the field error through setReplyError.
     */
    private void performSubmit(){
        if(presenter.isValid()){
            ConfirmationAlert.show(this, "Confirmation", "Do you want to submit this reply?", "Yes", "No", action -> {
                if(action.equals(ConfirmationAlert.ACTION_YES)){
                    presenter.submitReply();
                }
            });
        }
    }

    /**
     * A scribbler result with RESULT_OK puts ScribblerActivity.resultBitmap into the open popup,
     * which completes the gallery or camera path. Any other result code leaves the popup
     * unchanged.
     */
    private void registerActivityListener(){
        scribblerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK){
                if(imagePopup != null){
                    imagePopup.setBitmap(ScribblerActivity.resultBitmap);
                }
            }
        });
    }

    @Override
    public Context getActivityContext() {
        return this;
    }
}

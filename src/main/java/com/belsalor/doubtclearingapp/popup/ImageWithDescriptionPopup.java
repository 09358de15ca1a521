/*
 * Collects an image plus a text description in a non-cancelable dialog and reports them together
 * to an ImagePopupListener. The popup only fires the browse and camera launchers passed to its
 * constructor, and an image reaches it only through setBitmap, which also shows a tappable
 * preview. The description is copied from the text field on every edit. Submit keeps the dialog
 * open until both parts are present, and Cancel reports nulls.
 */
package com.belsalor.doubtclearingapp.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

public class ImageWithDescriptionPopup {

    private final Context context;
    private String description;
    private Bitmap bitmap;
    private ImageView imageViewPreview;
    public static String  ACTION_SUBMIT ="action_submit";
    public static String ACTION_CANCEL = "action_cancel";

    private final ActivityResultLauncher<Uri> cameraLauncher;
    private final ActivityResultLauncher<String> imageBrowseLauncher;

    /**
     * Passed to the camera launcher. It is read when the camera icon is tapped, not when show
     * runs.
     */
    private Uri cameraUri;

    private CameraListener cameraListener;


    public ImageWithDescriptionPopup(Context context, ActivityResultLauncher<String> imageBrowseLauncher, ActivityResultLauncher<Uri> cameraLauncher){
        this.context = context;
        this.imageBrowseLauncher = imageBrowseLauncher;
        this.cameraLauncher = cameraLauncher;
    }

    public void show(ImagePopupListener listener){

        // Clears what an earlier show on the same instance left behind, so a reused popup starts
        // with no image and no description.
        bitmap = null;
        description = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
        builder.setCancelable(false);
        builder.setView(getLayout());
        // The empty handler only makes the builder create the Submit button. The real listener is
        // attached after show, so a failed check can keep the dialog open instead of the builder's
        // automatic dismiss.
        builder.setPositiveButton("Submit", (dialogInterface, i) -> {

        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            if(listener!=null){
                listener.onAction(ACTION_CANCEL, null, null);
            }
            if(AppUtil.isActivityAlive(context)){
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();

        if(AppUtil.isActivityAlive(context)){
            alertDialog.show();
        }
        else{
            // Never shown, so there is no Submit button to wire up.
            return;
        }
        // getButton returns the button only once the dialog has been shown, which is why this
        // wiring comes after show().
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {

            // Description is checked first, so with both missing the user sees only the
            // description message. isEmpty treats null and "" alike.
            if(TextUtils.isEmpty(description)){
                MessageAlert.show(context, "Required", "Please enter description", null);
                return;
            }
            if(bitmap==null){
                MessageAlert.show(context, "Required", "Please select image", null);
                return;
            }
            if(listener!=null){
                listener.onAction(ACTION_SUBMIT, bitmap, description);
            }

            alertDialog.dismiss();

        });
    }

    /**
     * A fresh layout is inflated on every show, which replaces the imageViewPreview reference that
     * setBitmap writes to.
     */
    private View getLayout(){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = layoutInflater.inflate(R.layout.image_selection_with_description, null);

        ImageView imageViewCamera =mainView.findViewById(R.id.imageViewCamera);
        ImageView imageViewBrowse =mainView.findViewById(R.id.imageViewBrowse);
        imageViewPreview =mainView.findViewById(R.id.imageViewPreview);
        AppTextInputEditText editText = mainView.findViewById(R.id.editText);

        // The preview stays hidden until setBitmap receives a non-null bitmap.
        imageViewPreview.setVisibility(View.GONE);

        imageViewBrowse.setOnClickListener(view -> {
            handleBrowseImage();
        });
        imageViewCamera.setOnClickListener(view -> {
            handleCamera();
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                description = String.valueOf(editable);
            }
        });

        return  mainView;

    }

    /**
     * Must run after show, because imageViewPreview is only assigned in getLayout. Passing null
     * clears the stored image and hides the preview, so Submit will again ask for an image.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        if(bitmap!=null) {
            imageViewPreview.setImageBitmap(bitmap);
            imageViewPreview.setVisibility(View.VISIBLE);
            imageViewPreview.setOnClickListener(view -> {
                // The viewer gets the image through a static field set just before the activity
                // starts, not through the intent.
                ImageViewerActivity.bitmap = bitmap;
                context.startActivity(new Intent(context, ImageViewerActivity.class));
            });
        } else{
            imageViewPreview.setVisibility(View.GONE);
        }
    }

    private void handleBrowseImage(){
        imageBrowseLauncher.launch("image/*");
    }

    /**
     * The listener runs before launch reads cameraUri, so a listener that calls setCameraUri
     * inside onCameraInvoked has that uri used for this capture.
     */
    private void handleCamera(){
        cameraListener.onCameraInvoked();
        cameraLauncher.launch(cameraUri);
    }

    public void setCameraUri(Uri cameraUri){
        this.cameraUri = cameraUri;
    }

    public void setCameraListener(CameraListener cameraListener){
        this.cameraListener = cameraListener;
    }

    public interface CameraListener{
        void onCameraInvoked();
    }

    public interface ImagePopupListener{
        void onAction(String action, Bitmap bitmap, String description);
    }
}

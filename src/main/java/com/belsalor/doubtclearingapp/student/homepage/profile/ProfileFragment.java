/*
 * Builds the profile tab: the user's name with an initials placeholder or a downloaded picture,
 * links to the account, points, FAQ, about, privacy and terms screens, and a logout button.
 * Tapping the picture area opens a bottom popup for choosing camera or gallery. Either source
 * leads to a uCrop screen with a 1:1 preset and free-style cropping, and the cropped file's Uri
 * goes to ProfilePresenter for upload. The three launchers are registered in onCreateView and
 * chained: a camera or gallery result launches the crop, and the crop result calls the presenter.
 * cameraUri is shared between openCamera and the camera callback, because TakePicture reports only
 * success or failure, not the file.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.popup.BottomSlidePopup;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.student.homepage.profile.faq.FaqActivity;
import com.belsalor.doubtclearingapp.student.homepage.profile.points.MyPointsActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;
import com.belsalor.doubtclearingapp.webview.PrivacyActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.IOException;

public class ProfileFragment extends Fragment implements ProfileListener {

    private ImageView imageViewProfilePic;
    /**
     * Kept as a field so the camera and gallery buttons can dismiss the popup that holds them.
     */
    private BottomSlidePopup popup;
    private ActivityResultLauncher<String> imageBrowseLauncher;    //launcher fro image browse
    private ActivityResultLauncher<Uri> cameraLauncher; // launcher for camera
    private Uri cameraUri; // Temporary Uri to store captured image
    private ProfilePresenter presenter;
    private ActivityResultLauncher<Intent> cropLauncher; //  image cropping launcher
    private TextView textViewProfilePic;

    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The presenter receives this fragment as its ProfileListener, which is how an uploaded
        // picture or an alert gets back to the screen.
        presenter = new ProfilePresenter(this);

        //-------------------------Init controls--------------------------
        Button buttonLogout = view.findViewById(R.id.buttonLogout);
        TextView textViewName = view.findViewById(R.id.textViewName);
        TextView textViewPrivacy = view.findViewById(R.id.textViewPrivacy);
        TextView textViewTc = view.findViewById(R.id.textViewTc);
        textViewProfilePic = view.findViewById(R.id.textViewProfilePic);
        LinearLayout linearLayoutAccount = view.findViewById(R.id.linearLayoutAccount);
        LinearLayout linearLayoutPoints = view.findViewById(R.id.linearLayoutPoints);
        LinearLayout linearLayoutFaq = view.findViewById(R.id.linearLayoutFaq);
        LinearLayout linearLayoutRefer = view.findViewById(R.id.linearLayoutRefer);
        LinearLayout linearLayoutAbout = view.findViewById(R.id.linearLayoutAbout);
        RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
        imageViewProfilePic = view.findViewById(R.id.imageViewProfilePic);

        //------------------Logout click------------------
        buttonLogout.setOnClickListener( v -> {
            AppUtil.logout(getActivity());
        });
        //----------Short name from student name as the profile pic placeholder-------------
        textViewName.setText(CachedData.getInstance().getLoggedInUser().getName());
        // These initials are visible until a picture is set. setProfileImage swaps which of the
        // two views is shown.
        textViewProfilePic.setText(StringUtil.getProfileShortName(CachedData.getInstance()
                .getLoggedInUser().getName()).toUpperCase());

        //----------------Account click-------------------------
        linearLayoutAccount.setOnClickListener( v -> {
            // Only a roles string exactly equal to STUDENT opens the student account screen. Any
            // other value opens the mentor AccountActivity.
            if(CachedData.getInstance().getLoggedInUser().getUserRoles().equals("STUDENT")) {
                startActivity(new Intent(getActivity(), AccountActivity.class));
            }
            else{
                startActivity(new Intent(getActivity(), com.belsalor.doubtclearingapp.mentor.account.AccountActivity.class));
            }
        });
        linearLayoutPoints.setOnClickListener(v -> startActivity(new Intent(getActivity(), MyPointsActivity.class)));
        linearLayoutFaq.setOnClickListener(v -> startActivity(new Intent(getActivity(), FaqActivity.class)));
        //------------------------------About click------------------------------
        linearLayoutAbout.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        });
        //----------------------Photo picker click------------------------------
        relativeLayout.setOnClickListener(v -> {
            openPhotoPicker();
        });

        //-------------Register for cropping activity----------------
        cropLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // UCrop.getOutput reads the cropped file's Uri from the result intent. A
                        // cancelled crop never reaches the presenter.
                        Uri resultUri = UCrop.getOutput(data);
                        presenter.uploadProfilePicture(resultUri);
                    }
                });

        //---------------Register launcher for camera---------------
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), isSuccess -> {
            // isSuccess is false when the user leaves the camera without a photo, and then nothing
            // further happens.
            if (isSuccess) {
                // Each crop gets its own new temporary file as its destination. If the file cannot
                // be made, the crop is skipped.
                Uri cropOutputUri = createTempUriFileForCropping();
                if (cropOutputUri != null) {
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(true);
                    options.setToolbarTitle("Crop Photo");
                    options.setToolbarColor(0xFF007AFC);
                    options.setStatusBarColor(0xFF007AFC);
                    options.setToolbarWidgetColor(Color.WHITE);
                    // Index 0 makes the single 1:1 preset the one selected at start. Free-style
                    // cropping stays enabled alongside it.
                    options.setAspectRatioOptions(0, new AspectRatio("1:1", 1f, 1f));

                    // The crop source is cameraUri, which openCamera stored before the camera was
                    // launched.
                    cropLauncher.launch(UCrop.of(cameraUri, cropOutputUri).withOptions(options).getIntent(getActivity()));
                }
            }
        });

        //---------------Image browse activity---------------------

        imageBrowseLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            // uri is null when the picker is closed without a choice.
            if (uri != null) {
                // Open Crop Activity with the selected image
                Uri cropOutputUri = createTempUriFileForCropping();
                if (cropOutputUri != null) {
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(true); // Enable free-style cropping
                    options.setToolbarTitle("Crop Photo"); // Set toolbar title
                    options.setToolbarColor(0xFF007AFC); // Toolbar background color
                    options.setStatusBarColor(0xFF007AFC); // Status bar color
                    options.setToolbarWidgetColor(Color.WHITE); // Toolbar text & icons color
                    options.setAspectRatioOptions(0, new AspectRatio("1:1", 1f, 1f));

                    cropLauncher.launch(UCrop.of(uri, cropOutputUri).withOptions(options).getIntent(getActivity()));
                }
            }
        });

        //-------------------Set current profile pic (if any)------------
        String picLink = CachedData.getInstance().getLoggedInUser().getPicturePath();
        if(!TextUtils.isEmpty(picLink)){
            ImageDownloader imageDownloader = new ImageDownloader(CachedData.getInstance().getLoggedInUser().getPicturePath());
            // The downloader's callback posts the bitmap to the UI thread. Any exception is
            // swallowed, including the case where getActivity() returns null after the fragment
            // has detached.
            imageDownloader.loadBitmapImage(image -> {
                try {
                    getActivity().runOnUiThread(() -> setProfileImage(image));
                } catch (Exception e) {

                }
            });
        }

        textViewPrivacy.setOnClickListener( v -> {
            // The privacy and terms links open the same activity and differ only in the file_name
            // and page_name extras.
            Intent intent = new Intent(getActivity(), PrivacyActivity.class);
            intent.putExtra("file_name", "privacy");
            intent.putExtra("page_name", "Privacy Policy");
            startActivity(intent);
        });

        textViewTc.setOnClickListener( v -> {
            Intent intent = new Intent(getActivity(), PrivacyActivity.class);
            intent.putExtra("file_name", "tc");
            intent.putExtra("page_name", "Terms & Conditions");
            startActivity(intent);
        });

        return view;
    }

    private void openPhotoPicker(){
        // A new popup is made on each tap, and its content comes from getLayout.
        popup = new BottomSlidePopup(getActivity());
        popup.show(getLayout());
    }

    private View getLayout(){
        View view = getLayoutInflater().inflate(R.layout.profile_pic_selector, null);
        Button buttonCamera = view.findViewById(R.id.buttonCamera);
        Button buttonGallery = view.findViewById(R.id.buttonGallery);
        buttonCamera.setOnClickListener( v -> {
            openCamera();
        });
        buttonGallery.setOnClickListener( v -> {
            openGallery();
        });
        return view;
    }

    private void openCamera(){
        if(popup != null) {
            popup.dismiss();
        }
        // The file Uri is stored before launch so the camera callback can hand the same file to
        // the crop.
        cameraUri = createTempCameraUriFile();
        cameraLauncher.launch(cameraUri);
    }

    private void openGallery(){
        if(popup != null) {
            popup.dismiss();
        }
        imageBrowseLauncher.launch("image/*");
    }

    /*
        -- PURPOSE: Create an instance/file for cropping
     */
    private Uri createTempUriFileForCropping() {
        try {
            // createTempFile already makes an empty file; deleting and recreating it leaves an
            // empty file at the same path. It returns a plain file Uri, since only the in-app crop
            // screen writes to it.
            File imageFile = File.createTempFile("temp_image_crop_file", ".png");
            if(imageFile.exists()){
                imageFile.delete();
            }
            imageFile.createNewFile();
            imageFile.deleteOnExit();
            return Uri.fromFile(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on an I/O error, and both callers then skip cropping.
            return null;
        }
    }

    /*
        -- PURPOSE: Create an instance/file for camera
     */
    private Uri createTempCameraUriFile() {
        try {
            File imageFile = File.createTempFile("temp_image_file", ".png");
            if(imageFile.exists()){
                imageFile.delete();
            }
            imageFile.createNewFile();
            imageFile.deleteOnExit();
            // The camera app writes this file from outside the process, so it needs a FileProvider
            // content Uri, and the authority must match the provider declared for the app.
            return FileProvider.getUriForFile(getActivity(), "com.belsalor.doubtclearingapp.provider", imageFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void setProfileImage(Uri uri) {
        if(uri != null){
            imageViewProfilePic.setVisibility(View.VISIBLE);
            textViewProfilePic.setVisibility(View.GONE);
            imageViewProfilePic.setImageURI(uri);
            Bitmap bitmap = ImageUtil.getBitmapFromUri(getActivity(), uri);
            if(bitmap != null){
                bitmap = ImageUtil.getCircleBitmap(bitmap);
            }
            if(bitmap != null){
                imageViewProfilePic.setImageBitmap(bitmap);
            }
        }
        else{
            imageViewProfilePic.setVisibility(View.GONE);
            textViewProfilePic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bitmap variant used by the image download in onCreateView. It is not part of
     * ProfileListener.
     */
    public void setProfileImage(Bitmap bitmap) {
        if(bitmap != null){
            imageViewProfilePic.setVisibility(View.VISIBLE);
            textViewProfilePic.setVisibility(View.GONE);
            imageViewProfilePic.setImageBitmap(bitmap);
            Bitmap tempBitmap = ImageUtil.getCircleBitmap(bitmap);
            if(tempBitmap != null){
                imageViewProfilePic.setImageBitmap(tempBitmap);
            }
        }
        else{
            imageViewProfilePic.setVisibility(View.GONE);
            textViewProfilePic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAlertMessage(String title, String message, boolean isFinish) {
        MessageAlert.show(getActivity(), title, message, action -> {
            // When isFinish is true, the host activity closes after the alert's action callback
            // runs.
            if(isFinish){
                getActivity().finish();
            }
        });
    }
}

/*
 * Drives a three-section form for posting a doubt, leaving data loading, validation and submission
 * to AddDoubtPresenter. The presenter calls back through the AddDoubtListener methods to fill the
 * subject, topic, subtopic and source pickers, toggle progress indicators and report results.
 * Back, Next and the section arrows change currentActiveSection, and refreshSectionViews redraws
 * sections and buttons from it. Each image attachment goes through the camera or gallery, then the
 * scribbler screen, then a description popup, and imageFor decides whether it joins the question
 * list or the workout list. Bitmaps reach other screens through static fields on those activities,
 * and text edits are pushed to the presenter on every change.
 */
package com.belsalor.doubtclearingapp.student.doubts.adddoubt;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.QuestionAttachments;
import com.belsalor.doubtclearingapp.datamodel.SubTopic;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.popup.TextInputPopup;
import com.belsalor.doubtclearingapp.scribbler.ScribblerActivity;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.views.AppRadioButton;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AddDoubtActivity extends AppCompatActivity implements AddDoubtListener{
    private AddDoubtPresenter presenter;
    private ProgressDialog progressDialog;
    /**
     * Sections in display order, where index i pairs with index i in sectionArrowList. The order
     * is section1, section3, section2, so index 1 is the layout with id Section3 and index 2 is
     * Section2.
     */
    private ArrayList<LinearLayout> sectionList=new ArrayList<>();
    private ArrayList<ImageView> sectionArrowList=new ArrayList<>();
    /**
     * Index into sectionList of the single expanded section; it starts at the first.
     */
    private int currentActiveSection=0;

    private String typeId;
    private String typeName;

    /**
     * Content URI of the temp file the camera writes into; the camera result callback reads it
     * again to decode the photo.
     */
    private Uri cameraUri;

    /**
     * Which list a new image joins, "QUESTION" or "WORKOUT". It is set before each camera or
     * gallery launch and read when the scribbler returns.
     */
    private String imageFor;

    private ActivityResultLauncher<Intent> scribblerLauncher;
    private ActivityResultLauncher<String> imageBrowseLauncher;
    private ActivityResultLauncher<Uri> cameraLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_doubt);
        new CrashReporter(this).registerCrashHandler();

        // setupToolbar calls equals on typeId, so the starting Intent must carry "type_id". Both
        // extras also go into the Metadata the presenter is built with.
        typeId=getIntent().getStringExtra("type_id");
        typeName=getIntent().getStringExtra("type_name");
        // A form recreated while the camera or gallery is open (e.g. on rotation) gets back what
        // the result needs from the one it replaces.
        if(savedInstanceState!=null){
            cameraUri=savedInstanceState.getParcelable("camera_uri");
            imageFor=savedInstanceState.getString("image_for");
        }

        setupToolbar();

        presenter=new AddDoubtPresenter(this,new Metadata(typeId,typeName));
        progressDialog=new ProgressDialog(this, R.style.PopupTheme);

        Button buttonBack=findViewById(R.id.buttonBack);
        Button buttonNext=findViewById(R.id.buttonNext);
        Button buttonSubmit=findViewById(R.id.buttonBottomSubmit);
        LinearLayout sec1=findViewById(R.id.linearLayoutSection1);
        LinearLayout sec2=findViewById(R.id.linearLayoutSection2);
        LinearLayout sec3=findViewById(R.id.linearLayoutSection3);
        ImageView arrow1=findViewById(R.id.imageViewArrowSection1);
        ImageView arrow2=findViewById(R.id.imageViewArrowSection2);
        ImageView arrow3=findViewById(R.id.imageViewArrowSection3);

        buttonSubmit.setOnClickListener((v)->{
            performSubmit();
        });
        buttonBack.setOnClickListener((v)->{
            moveToPrevSection();
        });
        buttonNext.setOnClickListener((v)->{
            moveToNextSection();
        });
        // The arrow listeners pass indexes into sectionList, not section numbers: arrow3 opens
        // index 1 and arrow2 opens index 2, which matches the list order set below.
        arrow1.setOnClickListener((v)->{
            moveToSpecificSection(0);
        });
        arrow3.setOnClickListener((v)->{
            moveToSpecificSection(1);
        });
        arrow2.setOnClickListener((v)->{
            moveToSpecificSection(2);
        });
        setUpQuestionTextListener();
        // Both lists must be filled in the same order so each arrow lines up with its section, and
        // refreshSectionViews reads them.
        sectionList.add(sec1);
        sectionList.add(sec3);
        sectionList.add(sec2);
        sectionArrowList.add(arrow1);
        sectionArrowList.add(arrow3);
        sectionArrowList.add(arrow2);
        // AndroidX only allows registerForActivityResult before the activity is started, so every
        // launcher is registered here in onCreate. scribblerLauncher is registered first; the
        // camera and gallery callbacks only use it later.
        registerActivityListener();
        setUpUploadImage();
        // Loading starts before the first redraw, and the results come back later through
        // setSubjects and setSource.
        presenter.loadSubjects();
        presenter.loadSources();
        // Shows index 0 and sets the buttons for it.
        refreshSectionViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity can still find the camera file and the target list when a
        // pending result arrives.
        outState.putParcelable("camera_uri",cameraUri);
        outState.putString("image_for",imageFor);
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Any type other than "CONCEPT" gets the generic title.
        if(typeId.equals("CONCEPT")){
            toolbar.setTitle("Ask Your Concept Doubt");
        }else{
            toolbar.setTitle("Ask your question");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the system back button, and the super call still runs
        // afterwards.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void showProgressDialog(boolean visible) {
        // One dialog instance is reused for every load.
        if(visible){
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }else{
            progressDialog.dismiss();
        }
    }

    @Override
    public void showTopicProgressBar(boolean visible){
        ProgressBar topic_progress=findViewById(R.id.progressBarTopic);
        topic_progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSubTopicProgressBar(boolean visible){
        ProgressBar subtopic_progress=findViewById(R.id.progressBarSubTopic);
        subtopic_progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAlertMessage(String title, String msg, boolean finish) {
        // With finish true, the activity closes once the user dismisses the alert.
        MessageAlert.show(this, title, msg, (action)->{
            if(finish){
                finish();
            }
        });
    }

    @Override
    public void setSubjects(ArrayList<Subject> subjectList, ArrayList<String> displaySubjects) {
        AppRadioButton subject=findViewById(R.id.appRadioButtonSubject);
        subject.setList(displaySubjects);
        subject.setSelectionListener((index)->{
            presenter.setSubject(subjectList.get(index));
        });
    }

    @Override
    public void setTopics(ArrayList<Topic> topicList, ArrayList<String> displayTopics) {
        AppRadioButton topic=findViewById(R.id.appRadioButtonTopic);
        topic.setList(displayTopics);
        topic.setSelectionListener((index)->{
            presenter.setTopic(topicList.get(index));
        });
    }

    @Override
    public void setSubTopics(ArrayList<SubTopic> subTopicList, ArrayList<String> displaySubTopics) {
        AppRadioButton subTopic=findViewById(R.id.appRadioButtonSubTopic);
        subTopic.setList(displaySubTopics);
        subTopic.setSelectionListener((index)->{
            presenter.setSubTopic(subTopicList.get(index));
        });
    }

    @Override
    public void setSource(ArrayList<Metadata> sourceList, ArrayList<String> displaySources) {
        AppRadioButton source=findViewById(R.id.appRadioButtonSource);
        source.setList(displaySources);
        source.setSelectionListener((index)->{
            presenter.setSource(sourceList.get(index));
        });
    }

    @Override
    public void setQuestionTextError(String error) {
        AppTextInputEditText editText=findViewById(R.id.editTextQuestionText);
        editText.setError(error);
    }

    /**
     * finish() removes the form from the back stack, so going back from the success page does not
     * return to the submitted question.
     */
    @Override
    public void moveToSuccessPage(){
        Intent i=new Intent(this,SuccessActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void moveToErrorPage(String errMsg){
        Intent i=new Intent(this,ErrorActivity.class);
        i.putExtra("msg",errMsg);
        startActivity(i);
    }

    /**
     * Each change sends the full current text to the presenter, so the presenter holds the latest
     * question and workout text without reading the views.
     */
    private void setUpQuestionTextListener(){
        AppTextInputEditText editText=findViewById(R.id.editTextQuestionText);
        AppTextInputEditText editTextWorkout=findViewById(R.id.editTextWorkoutText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.setQuestionText(String.valueOf(s));
            }
        });
        editTextWorkout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.setWorkoutText(String.valueOf(s));
            }
        });
    }

    /**
     * The presenter's validation decides whether the confirmation is shown at all, and only a Yes
     * answer submits.
     */
    private void performSubmit(){
        if(presenter.isValid()){
            ConfirmationAlert.show(this, "Confirmation", "Do you want to submit this question?", "Yes", "No", (action)->{
                if(action.equals(ConfirmationAlert.ACTION_YES)){
                    presenter.submitQuestion();
                }
            });
        }
    }


    private void setUpUploadImage(){
        // TakePicture reports only success or failure. The photo is in the file behind cameraUri,
        // which is decoded and handed to ScribblerActivity through its static bitmap field before
        // that screen is launched.
        cameraLauncher=registerForActivityResult(new ActivityResultContracts.TakePicture(),(result)->{
            if(result){
                runOnUiThread(()->{
                    ScribblerActivity.bitmap= ImageUtil.getBitmapFromUri(AddDoubtActivity.this,cameraUri);
                    Intent i=new Intent(AddDoubtActivity.this, ScribblerActivity.class);
                    scribblerLauncher.launch(i);
                });
            }
        });
        // GetContent returns null when the user backs out, and in that case nothing is launched.
        imageBrowseLauncher=registerForActivityResult(new ActivityResultContracts.GetContent(),(uri)->{
            if(uri!=null){
                runOnUiThread(()->{
                    ScribblerActivity.bitmap= ImageUtil.getBitmapFromUri(AddDoubtActivity.this,uri);
                    Intent i=new Intent(AddDoubtActivity.this, ScribblerActivity.class);
                    scribblerLauncher.launch(i);
                });
            }
        });

        LinearLayout attachment_holder=findViewById(R.id.linearLayoutAttachmentHolder);
        LinearLayout attachment_holder_workout=findViewById(R.id.linearLayoutAttachmentHolderWorkout);
        Button buttonCamera=findViewById(R.id.buttonCamera);
        Button buttonBrowse=findViewById(R.id.buttonBrowse);
        Button buttonCameraWorkout=findViewById(R.id.buttonCameraWorkout);
        Button buttonBrowseWorkout=findViewById(R.id.buttonBrowseWorkout);

        // Both attachment lists start empty on screen.
        attachment_holder.removeAllViews();
        attachment_holder_workout.removeAllViews();

        buttonCamera.setOnClickListener((v)->{
            openCamera("QUESTION");
        });
        buttonCameraWorkout.setOnClickListener((v)->{
            openCamera("WORKOUT");
        });
        buttonBrowse.setOnClickListener((v)->{
            openGallery("QUESTION");
        });
        buttonBrowseWorkout.setOnClickListener((v)->{
            openGallery("WORKOUT");
        });

    }

    /**
     * Setting imageFor before the launch lets the shared scribbler callback route the result to
     * the right list.
     */
    private void openCamera(String attachTo) {
        imageFor=attachTo;
        cameraUri=createTempCameraUriFile();
        // With no file to write the photo into, the camera is not opened.
        if(cameraUri!=null){
            cameraLauncher.launch(cameraUri);
        }
    }
    private void openGallery(String attachTo) {
        imageFor=attachTo;
        imageBrowseLauncher.launch("image/*");
    }

    private void addImageRow(Uri uri, String imgDesc) {
        Bitmap fullImage= ImageUtil.getBitmapFromUri(this,uri);
        addImageRow(fullImage,imgDesc);
    }
    /**
     * Registers the bitmap with the presenter first and keeps the returned attachment. The row's
     * remove button then takes exactly that entry out of the presenter and the row off the screen
     * together.
     */
    private void addImageRow(Bitmap bitmap, String imgDesc){
        QuestionAttachments attachment=presenter.setQuestionAttachment(bitmap,imgDesc);
        LinearLayout attachment_holder=findViewById(R.id.linearLayoutAttachmentHolder);
        View row=getLayoutInflater().inflate(R.layout.image_desc_with_remove,null);
        ImageView imageView=row.findViewById(R.id.imageView);
        ImageView imageViewRemove=row.findViewById(R.id.imageViewRemove);
        TextView textView=row.findViewById(R.id.textView);
        imageView.setImageBitmap(bitmap);
        textView.setText(imgDesc);
        imageViewRemove.setOnClickListener((v)->{
            presenter.removeAttachment(attachment);
            attachment_holder.removeView(row);
        });
        imageView.setOnClickListener((v)->{
            // The viewer reads its image from a static field, so the field is set before the
            // activity starts.
            ImageViewerActivity.bitmap=bitmap;
            Intent i=new Intent(this,ImageViewerActivity.class);
            startActivity(i);
        });
        attachment_holder.addView(row);
    }

    /**
     * Works like addImageRow but for the workout list, using the workout setter, remover and
     * holder.
     */
    private void addWorkoutImageRow(Bitmap bmp, String imgDesc){
        QuestionAttachments attachment=presenter.setWorkoutAttachment(bmp,imgDesc);
        LinearLayout attachment_holder_workout=findViewById(R.id.linearLayoutAttachmentHolderWorkout);
        View row=getLayoutInflater().inflate(R.layout.image_desc_with_remove,null);
        ImageView imageView=row.findViewById(R.id.imageView);
        ImageView imageViewRemove=row.findViewById(R.id.imageViewRemove);
        TextView textView=row.findViewById(R.id.textView);
        imageView.setImageBitmap(bmp);
        textView.setText(imgDesc);
        imageViewRemove.setOnClickListener((v)->{
            presenter.removeWorkoutAttachment(attachment);
            attachment_holder_workout.removeView(row);
        });
        imageView.setOnClickListener((v)->{
            ImageViewerActivity.bitmap=bmp;
            Intent i=new Intent(this,ImageViewerActivity.class);
            startActivity(i);
        });
        attachment_holder_workout.addView(row);
    }

    /**
     * Returns null when the file can't be created, and openCamera then skips the launch. The
     * authority string must match a FileProvider declared in the manifest, or getUriForFile
     * throws.
     */
    private Uri createTempCameraUriFile() {
        Uri uri=null;
        try{
            File tempFile=File.createTempFile("temp_image_file", ".png");
            if (tempFile.exists())
                tempFile.delete();
            tempFile.createNewFile();
            // The file is marked for deletion when the process ends.
            tempFile.deleteOnExit();
            uri= FileProvider.getUriForFile(this, "com.belsalor.doubtclearingapp.provider", tempFile);
        }catch(IOException e){
            e.printStackTrace();
        }
        return uri;
    }

    private void showBackButton(boolean visible){
        Button button=findViewById(R.id.buttonBack);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private void showNextButton(boolean visible){
        Button button=findViewById(R.id.buttonNext);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private void showSubmitButton(boolean visible){
        Button button=findViewById(R.id.buttonBottomSubmit);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clamped at the last index, so Next on the last section only redraws.
     */
    private void moveToNextSection(){
        if(currentActiveSection<(sectionList.size()-1)) {
            currentActiveSection++;
        }
        refreshSectionViews();
    }

    private void moveToPrevSection(){
        if(currentActiveSection>0) {
            currentActiveSection--;
        }
        refreshSectionViews();
    }

    /**
     * Has no bounds check; the callers pass only 0 to 2.
     */
    private void moveToSpecificSection(int sectionNo){
        currentActiveSection=sectionNo;
        refreshSectionViews();
    }

    /**
     * Exactly one section is visible, with its arrow set to the up icon and hidden. Every other
     * section is gone and shows a down arrow that can be tapped to open it.
     */
    private void refreshSectionViews(){
        for(int i=0;i<sectionList.size();i++){
            if(i==currentActiveSection){
                sectionList.get(i).setVisibility(View.VISIBLE);
                sectionArrowList.get(i).setImageDrawable(getDrawable(R.drawable.design_ic_up));
                sectionArrowList.get(i).setVisibility(View.INVISIBLE);
            }else{
                sectionList.get(i).setVisibility(View.GONE);
                sectionArrowList.get(i).setImageDrawable(getDrawable(R.drawable.design_ic_down));
                sectionArrowList.get(i).setVisibility(View.VISIBLE);
            }
        }
        refreshButtonUI();
    }

    /**
     * All three buttons are hidden first, then shown by position. With three sections, index 0
     * shows Next, index 1 shows Back and Next, and index 2 shows Back and Submit. A list with one
     * section shows only Submit.
     */
    private void refreshButtonUI(){
        showBackButton(false);
        showNextButton(false);
        showSubmitButton(false);
        if(sectionList.size()==1){
            showSubmitButton(true);
        }else{
            if(currentActiveSection==0){
                showNextButton(true);
            }else{
                showBackButton(true);
                if(currentActiveSection==(sectionList.size()-1)){
                    showSubmitButton(true);
                }else{
                    showNextButton(true);
                }
            }
        }
    }

    private void registerActivityListener(){
        // Runs when the scribbler finishes with RESULT_OK, and reads the edited image from
        // ScribblerActivity.resultBitmap. The default description counts from the target list:
        // with two workout images already attached it is "Image 3". Cancel adds no attachment.
        scribblerLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),(activityResult)->{
            if(activityResult.getResultCode() == RESULT_OK){
                String defaultDesc="Image "+(presenter.getQuestionAttachmentCount()+1);
                if(imageFor.equals("WORKOUT")) {
                    defaultDesc="Image "+(presenter.getWorkoutAttachmentCount()+1);
                }
                TextInputPopup popup=new TextInputPopup(this);
                popup.setPositiveBtnName("SUBMIT");
                popup.setNegativeBtnName("CANCEL");
                popup.show("Image Description","Enter description",null,true,defaultDesc,(action,data)->{
                    if(action.equals(TextInputPopup.ACTION_SUBMIT)) {
                        if(imageFor.equals("WORKOUT")){
                            addWorkoutImageRow(ScribblerActivity.resultBitmap,data);
                        }else{
                            addImageRow(ScribblerActivity.resultBitmap,data);
                        }
                    }
                });
            }
        });
    }

}

/*
 * Shows one student doubt, chosen by the "doubt_seq" intent extra, with its attachments, its
 * responses and the comment thread under the last response, and lets the user give feedback, rate,
 * like, bookmark and reply with images. The activity is the view half of a presenter pair:
 * onCreate builds a ViewDoubtPresenter and calls loadData, and the presenter answers through the
 * ViewDoubtListener callbacks, mainly setData, showPageError, showProgressDialog and
 * setBitmapImage. setData redraws the whole screen from one Question: topic, doubt details and
 * action icons, attachments, responses, then the comment section. Each part clears its holders
 * first, so a reload replaces rows instead of appending them. Reply images go from the camera or
 * gallery, through ScribblerActivity via static bitmap fields, to a description popup and into
 * commentAttachments, keyed by response seq, until submitReply sends them.
 */
package com.belsalor.doubtclearingapp.student.doubts.viewdoubt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.QuestionAttachments;
import com.belsalor.doubtclearingapp.datamodel.ReplyAttachment;
import com.belsalor.doubtclearingapp.datamodel.Response;
import com.belsalor.doubtclearingapp.datamodel.ResponseAttachment;
import com.belsalor.doubtclearingapp.datamodel.ResponseReply;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.popup.SnackBarAlert;
import com.belsalor.doubtclearingapp.popup.TextInputPopup;
import com.belsalor.doubtclearingapp.scribbler.ScribblerActivity;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;
import com.belsalor.doubtclearingapp.views.AppRadioButton;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bitmaps move between screens through static fields on ScribblerActivity and ImageViewerActivity,
 * not intent extras, so each field holds only the most recent hand-off.
 */
public class ViewDoubtActivity extends AppCompatActivity implements ViewDoubtListener {
    /**
     * Static so it can be set while this screen is in the background. The next onResume of a
     * screen showing a doubt reloads it once and clears the flag, so one request gives one reload.
     */
    public static boolean isLoadData = false;
    /**
     * Stays null when doubt_seq is missing, because onCreate then skips all setup; onResume checks
     * for this.
     */
    private ViewDoubtPresenter presenter;
    /**
     * Headers switched by setDoubtResponse: textViewUnAnswer while the question has no responses,
     * textViewAnswer once it has one or more.
     */
    private TextView textViewAnswer, textViewUnAnswer;
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    private LinearLayout linearLayoutQuestionAttachmentHolder;
    private LinearLayout linearLayoutSolutionHolder;
    /**
     * True only when the "update_view" extra is exactly "YES"; then every render of the responses
     * reports the last response to presenter.viewDoubtUpdate.
     */
    private boolean isViewResponseUpdate = false;
    private LinearLayout linearLayoutError;
    private LinearLayout linearLayoutWorkoutAttachmentHolder;
    /**
     * All three launchers are registered in onCreate; the camera and gallery results both feed
     * into scribblerLauncher.
     */
    private ActivityResultLauncher<Uri> cameraLauncher;
    private ActivityResultLauncher<String> imageBrowseLauncher;
    private ActivityResultLauncher<Intent> scribblerLauncher;
    /**
     * FileProvider URI of the temp file the camera writes into. TakePicture only reports success,
     * so the photo is read back from this URI, and it is kept in the saved state.
     */
    private Uri cameraUri;
    private AppTextInputEditText editTextReplyText;
    /**
     * Null until the camera or browse button is tapped, or the state is restored;
     * addCommentImageRow then records the image but adds no row.
     */
    private LinearLayout commentAttachmentHolder;
    /**
     * Response seq the picked images belong to, and the key used in commentAttachments; -1 means
     * no picker has been opened yet.
     */
    private int commentResponseSeq = -1;
    /**
     * Images chosen for replies, grouped by response seq. It is null until the first image is
     * added and is reset to null on every setCommentSection.
     */
    private HashMap<Integer, ArrayList<ReplyAttachment>> commentAttachments;
    /**
     * Order matters: the selection listener in renderDoubtResponseView treats index 0 as "No" and
     * index 1 as "Yes".
     */
    private final ArrayList<String> yesNoRadioButton = new ArrayList<String>() { {add("No"); add("Yes"); } };
    /**
     * Anchor view for showSnackBar.
     */
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_doubt);
        new CrashReporter(this).registerCrashHandler();

        // -1 is the default when the extra is absent, which leads to the error alert and no screen
        // setup at all.
        int doubtSeq = getIntent().getIntExtra("doubt_seq", -1);
        if (doubtSeq == -1) {
            showDoubtMissingErrorAndQuit();
        } else {
            setupToolbar();

            rootView = findViewById(R.id.rootView);
            linearLayoutQuestionAttachmentHolder = findViewById(R.id.linearLayoutQuestionAttachmentHolder);
            linearLayoutWorkoutAttachmentHolder = findViewById(R.id.linearLayoutWorkoutAttachmentHolder);
            linearLayoutSolutionHolder = findViewById(R.id.linearLayoutSolutionHolder);
            linearLayoutError = findViewById(R.id.linearLayoutError);
            scrollView  = findViewById(R.id.scrollView);
            textViewAnswer = findViewById(R.id.textViewAnswer);
            textViewUnAnswer = findViewById(R.id.textViewUnAnswer);
            ImageView imageViewLiked = findViewById(R.id.imageViewLiked);
            ImageView imageViewNotLiked = findViewById(R.id.imageViewNotLiked);
            TextView textViewMyQ = findViewById(R.id.textViewMyQ);
            TextView textViewQuestionDate = findViewById(R.id.textViewQuestionDate);
            ImageView imageViewNotPlusOne = findViewById(R.id.imageViewNotPlusOne);
            ImageView imageViewPlusOne = findViewById(R.id.imageViewPlusOne);

            // Created before presenter.loadData, so it already exists when the presenter asks to
            // show progress.
            progressDialog  = new ProgressDialog(this, R.style.PopupTheme);

            // Only the question section's collapse toggle is wired here; the response and comment
            // toggles are wired each time data is rendered.
            handleSections();

            // Initial empty state until setData arrives: content scrolled out of view, all action
            // icons hidden, and the error and unanswered views visible.
            textViewQuestionDate.setText("");
            scrollView.setVisibility(View.GONE);
            textViewAnswer.setVisibility(View.GONE);
            imageViewLiked.setVisibility(View.GONE);
            textViewMyQ.setVisibility(View.GONE);
            imageViewNotPlusOne.setVisibility(View.GONE);
            imageViewPlusOne.setVisibility(View.GONE);
            imageViewNotLiked.setVisibility(View.GONE);
            textViewUnAnswer.setVisibility(View.VISIBLE);
            linearLayoutError.setVisibility(View.VISIBLE);

            // The presenter keeps doubtSeq and reports back through this activity, either to
            // setData or to showPageError and showAlertMessage.
            presenter = new ViewDoubtPresenter(doubtSeq, this);
            presenter.loadData();

            // A screen recreated while the camera or gallery is open (e.g. on rotation) gets back
            // what the picked image's result needs from the one it replaces.
            if(savedInstanceState != null) {
                cameraUri = savedInstanceState.getParcelable("camera_uri");
                commentResponseSeq = savedInstanceState.getInt("comment_response_seq", -1);
                commentAttachmentHolder = findViewById(R.id.linearLayoutCommentAttachmentHolder);
            }

            // Any exception while reading the extra is ignored and the flag stays false.
            try { String view_update = getIntent().getStringExtra("update_view"); if(view_update!=null && view_update.equals("YES")){isViewResponseUpdate = true;} } catch(Exception e){}

            // Both icons only call the presenter; which icon is visible is decided in
            // setDoubtDetails on every data load.
            imageViewNotLiked.setOnClickListener(view -> presenter.bookmarkDoubt());
            imageViewNotPlusOne.setOnClickListener(view -> presenter.likeDoubt());

            // The TakePicture contract fills the file at cameraUri and returns only a boolean, so
            // on success the bitmap is decoded from that same URI.
            cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), isCaptured -> {
                if(isCaptured) {
                    runOnUiThread(() -> {
                        ScribblerActivity.bitmap = ImageUtil.getBitmapFromUri(ViewDoubtActivity.this, cameraUri);
                        // ScribblerActivity reads its input from the static bitmap set just above,
                        // so it must be set before launching.
                        scribblerLauncher.launch(new Intent(ViewDoubtActivity.this, ScribblerActivity.class));
                    });
                }
            });

            // GetContent returns null when the user leaves the picker without choosing, so nothing
            // happens in that case.
            imageBrowseLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                if(uri!=null) {
                    runOnUiThread(() -> {
                        ScribblerActivity.bitmap = ImageUtil.getBitmapFromUri(ViewDoubtActivity.this, uri);
                        scribblerLauncher.launch(new Intent(ViewDoubtActivity.this, ScribblerActivity.class));
                    });
                }
            });

            // The two lambdas above refer to this launcher before it is assigned here; that works
            // because they run only after a later activity result.
            scribblerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if(result.getResultCode() == RESULT_OK) {
                    TextInputPopup popup = new TextInputPopup(ViewDoubtActivity.this);
                    popup.setPositiveBtnName("SUBMIT");
                    popup.setNegativeBtnName("CANCEL");
                    // After editing succeeds, the user is asked for a description, and the edited
                    // image is taken from ScribblerActivity.resultBitmap.
                    popup.show("Image Description", "Enter description", null, true, "", (action, description) -> {
                        if(action.equals(TextInputPopup.ACTION_SUBMIT)) {
                            // Only SUBMIT keeps the image; cancelling the popup drops it.
                            addCommentImageRow(ScribblerActivity.resultBitmap, description);
                        }
                    }); }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These two keys pair with the restore step in onCreate, so a recreated screen can still
        // handle a camera result that arrives after recreation.
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
        outState.putInt("comment_response_seq", commentResponseSeq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter check skips the reload when onCreate bailed out for a missing doubt_seq.
        if(isLoadData && presenter != null) {
            isLoadData = false;
            presenter.loadData();
        }
    }

    private void showDoubtMissingErrorAndQuit() {
        // The screen finishes once the user dismisses the alert.
        MessageAlert.show(this, getString(R.string.error), getString(R.string.doubt_seq_missing), action -> finish());
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the toolbar up arrow, which onOptionsItemSelected treats as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("View Solution");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The event still goes to the superclass afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        // One dialog instance is reused for every load, with a fixed message.
        if(isShow) {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setData(Question question) {
        // The content becomes visible only once a Question arrives.
        scrollView.setVisibility(View.VISIBLE);
        setDoubtTopicDetails(question);
        setDoubtDetails(question);
    }

    @Override
    public void showPageError(boolean isShow) {
        // Looks the view up by id on each call; it is the same view as the linearLayoutError
        // field.
        findViewById(R.id.linearLayoutError).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(this, title, message, null);
    }

    @Override
    public void setBitmapImage(final Bitmap bitmap, final View view) {
        // Posted to the UI thread so the presenter may call this from a background thread; a view
        // that is not an ImageView throws on the cast, and that is caught and printed.
        runOnUiThread(() -> {
            try {
                ImageView imageView = (ImageView)view;
                imageView.setImageBitmap(bitmap);
                // Tapping the image opens the full-screen viewer with this bitmap passed through
                // the static field.
                imageView.setOnClickListener(v -> {
                    ImageViewerActivity.bitmap = bitmap;
                    startActivity(new Intent(ViewDoubtActivity.this, ImageViewerActivity.class));
                });
            } catch(Exception e) { e.printStackTrace(); }
        });
    }

    @Override
    public void showSnackBar(String message) {
        SnackBarAlert.show(this, rootView, message);
    }

    @Override
    public void setCommentText(String text) {
        // The field is null before the first setData, so a call that early does nothing.
        if(editTextReplyText!=null) {
            editTextReplyText.setText(text);
        }
    }

    private void setDoubtTopicDetails(Question question) {
        TextView textViewTopic = findViewById(R.id.textViewTopic);
        TextView textViewSubject = findViewById(R.id.textViewSubject);

        textViewTopic.setText(question.getTopicName());
        textViewSubject.setText(question.getSubjectName());
    }

    private void setDoubtDetails(Question question) {
        TextView textViewQuestionText = findViewById(R.id.textViewQuestionText);
        TextView textViewWorkoutText = findViewById(R.id.textViewWorkoutText);
        TextView textViewQuestionDate = findViewById(R.id.textViewQuestionDate);
        TextView textViewLikeCount = findViewById(R.id.textViewLikeCount);
        TextView textViewAskedBy = findViewById(R.id.textViewAskedBy);
        TextView textViewQuestionProfilePic = findViewById(R.id.textViewQuestionProfilePic);
        TextView textViewMyQ = findViewById(R.id.textViewMyQ);
        ImageView imageViewQuestionProfilePic = findViewById(R.id.imageViewQuestionProfilePic);
        ImageView imageViewLiked = findViewById(R.id.imageViewLiked);
        ImageView imageViewNotLiked = findViewById(R.id.imageViewNotLiked);
        ImageView imageViewNotPlusOne = findViewById(R.id.imageViewNotPlusOne);
        ImageView imageViewPlusOne = findViewById(R.id.imageViewPlusOne);

        textViewQuestionText.setText(question.getQuestionText());
        textViewWorkoutText.setText(question.getWorkoutText());
        textViewLikeCount.setText(String.valueOf(question.getLikeCount()));

        String askedBy = question.getAskedBy();
        // Appends the class unless it is null or "0"; for example asker "R" with class "8" shows
        // "R (Std 8)", and with class "0" shows just "R".
        askedBy = question.getStudentClass()!=null && !question.getStudentClass().equals("0") ? askedBy + " (Std "+question.getStudentClass()+")" : askedBy;
        textViewAskedBy.setText((askedBy));
        // Short-name text acts as the avatar until a profile picture loads.
        textViewQuestionProfilePic.setText(StringUtil.getProfileShortName(question.getAskedBy()));
        textViewQuestionDate.setText(question.getDoubtCreatedOn_ddMMMYYYYhhmma());
        // The initials are shown first and replaced only if a picture URL exists and the download
        // yields a bitmap.
        imageViewQuestionProfilePic.setVisibility(View.GONE);
        textViewQuestionProfilePic.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(question.getAskedByProfilePicUrl())) {
            ImageDownloader downloader = new ImageDownloader(question.getAskedByProfilePicUrl());
            // The download callback may arrive off the UI thread, so all view changes are posted
            // with runOnUiThread.
            downloader.loadBitmapImage(bitmap -> {
                try {
                    runOnUiThread(() -> {
                                if(bitmap!=null) {
                                    imageViewQuestionProfilePic.setVisibility(View.VISIBLE);
                                    textViewQuestionProfilePic.setVisibility(View.GONE);
                                    imageViewQuestionProfilePic.setImageBitmap(bitmap);
                                    // The circle-cropped bitmap replaces the square one only when
                                    // getCircleBitmap returns non-null; otherwise the square image
                                    // stays.
                                    Bitmap rounded = ImageUtil.getCircleBitmap(bitmap);
                                    if (rounded != null) {
                                        imageViewQuestionProfilePic.setImageBitmap(rounded);
                                    }
                                } else {
                                    imageViewQuestionProfilePic.setVisibility(View.GONE);
                                    textViewQuestionProfilePic.setVisibility(View.VISIBLE);
                                }
                            });
                } catch(Exception e) {};
            });
        }

        // All five indicators are hidden first, so a reload cannot leave an icon from the earlier
        // state.
        textViewMyQ.setVisibility(View.GONE);
        imageViewNotPlusOne.setVisibility(View.GONE);
        imageViewPlusOne.setVisibility(View.GONE);
        imageViewLiked.setVisibility(View.GONE);
        imageViewNotLiked.setVisibility(View.GONE);
        // Own doubt: only the "my question" badge. Otherwise, with no responses, the plus-one icon
        // is filled or empty; with responses, a given plus-one shows filled, else the bookmark
        // icon is filled or empty. For example, someone else's doubt with 2 responses, no plus-one
        // and bookmarked shows imageViewLiked.
        if(question.isAskedByMe()) {
            textViewMyQ.setVisibility(View.VISIBLE);
        }else {
            if(question.getResponseCount()==0) {
                if(question.isGivenPlusOne()) {
                    imageViewPlusOne.setVisibility(View.VISIBLE);
                }else {
                    imageViewNotPlusOne.setVisibility(View.VISIBLE);
                }
            }else {
                if(question.isGivenPlusOne()) {
                    imageViewPlusOne.setVisibility(View.VISIBLE);
                }else {
                    if(question.isBookmarkedByMe()) {
                        imageViewLiked.setVisibility(View.VISIBLE);
                    }else {
                        imageViewNotLiked.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Attachments, then responses, then comments; setCommentSection reads the same response
        // list that setDoubtResponse has just drawn.
        setDoubtAttachments(question);
        setDoubtResponse(question);
        setCommentSection(question);
    }

    private void setDoubtAttachments(Question question) {
        linearLayoutQuestionAttachmentHolder.removeAllViews();
        // Rows whose attachment is null are skipped, so the holder can end up with fewer rows than
        // getAttachmentCount.
        for(int i=0; i<question.getAttachmentCount(); i++) {
            View view = renderDoubtAttachmentView(question, i, "DOUBT");
            if(view!=null) {
                linearLayoutQuestionAttachmentHolder.addView(view);
            }
        }
        setWorkoutAttachments(question);
    }

    private void setWorkoutAttachments(Question question) {
        linearLayoutWorkoutAttachmentHolder.removeAllViews();
        for(int i=0; i<question.getWorkoutAttachmentCount(); i++) {
            View view = renderDoubtAttachmentView(question, i, "WORKOUT");
            if(view!=null) {
                linearLayoutWorkoutAttachmentHolder.addView(view);
            }
        }
    }

    private View renderDoubtAttachmentView(Question question, int index, String attachType) {
        View view = null;
        // Any attachType other than "WORKOUT" reads the doubt's own attachments.
        QuestionAttachments attachment = attachType.equals("WORKOUT") ? question.getWorkoutAttachmentAt(index) : question.getAttachmentAt(index);
        if(attachment!=null) {
            // Inflated with no parent; the row gets its final layout params when it is added to
            // the holder.
            view = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
            ImageView imageViewStudentAttachImage = view.findViewById(R.id.imageView);
            TextView textViewStudentAttachImage = view.findViewById(R.id.textView);
            textViewStudentAttachImage.setText(attachment.getAttachmentDescription());
            // Hands the URL and the target ImageView to the presenter, which handles the image
            // loading.
            presenter.loadImageLazy(attachment.getAttachmentUrl(), imageViewStudentAttachImage);
        }
        return view;
    }

    private void setDoubtResponse(Question question) {
        linearLayoutSolutionHolder.removeAllViews();
        // Zero responses switches to the unanswered state and shows the error view; otherwise both
        // are hidden and the responses are listed.
        if(question.getResponseCount()==0) {
            linearLayoutError.setVisibility(View.VISIBLE);
            textViewUnAnswer.setVisibility(View.VISIBLE);
            textViewAnswer.setVisibility(View.GONE);
        }else {
            linearLayoutError.setVisibility(View.GONE);
            textViewUnAnswer.setVisibility(View.GONE);
            textViewAnswer.setVisibility(View.VISIBLE);
            for(int i=0; i<question.getResponseCount(); i++) {
                View view = renderDoubtResponseView(question, i);
                if(view!=null) {
                    linearLayoutSolutionHolder.addView(view);
                }
                // Fires once per render, only for the last index; for example, with 3 responses it
                // reports the seq of the response at index 2.
                if (i == question.getResponseCount() - 1 && isViewResponseUpdate) {
                    presenter.viewDoubtUpdate(question.getResponseAt(i).getResponseSeq());
                }
            }
        }
    }

    private View renderDoubtResponseView(Question question, int index) {
        Response response = question.getResponseAt(index);
        View view = null;
        if(response!=null) {
            view = getLayoutInflater().inflate(R.layout.doubt_response_row_new, null);
            TextView textViewProfilePic = view.findViewById(R.id.textViewProfilePic);
            TextView textViewResponseText = view.findViewById(R.id.textViewResponseText);
            TextView textViewAnswerDate = view.findViewById(R.id.textViewAnswerDate);
            TextView textViewRespondedBy = view.findViewById(R.id.textViewRespondedBy);
            LinearLayout linearLayoutRespAttachHolder = view.findViewById(R.id.linearLayoutRespAttachHolder);
            LinearLayout linearLayoutIsUseful = view.findViewById(R.id.linearLayoutIsUseful);
            LinearLayout linearLayoutRateSection = view.findViewById(R.id.linearLayoutRateSection);
            LinearLayout linearLayoutAnswerSectionHeader = view.findViewById(R.id.linearLayoutAnswerSectionHeader);
            LinearLayout linearLayoutAnswerSection = view.findViewById(R.id.linearLayoutAnswerSection);
            LinearLayout linearLayoutMyRating = view.findViewById(R.id.linearLayoutMyRating);
            ImageView imageViewAnswerSecArrow = view.findViewById(R.id.imageViewAnswerSecArrow);
            TextView textViewRateDisplayFirstText = view.findViewById(R.id.textViewRateDisplayFirstText);
            TextView textViewRateDisplaySecondText = view.findViewById(R.id.textViewRateDisplaySecondText);
            Button buttonRate = view.findViewById(R.id.buttonRate);
            AppTextInputEditText editTextRatingComment = view.findViewById(R.id.editTextRatingComment);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);
            AppRadioButton appRadioButton = view.findViewById(R.id.appRadioButton);
            appRadioButton.setList(yesNoRadioButton);

            Log.e("Test", response.getResponseText());
            // Response text is treated as HTML and parsed before display.
            textViewResponseText.setText(StringUtil.parseHtml(response.getResponseText()));
            textViewAnswerDate.setText(response.getRespondedOn_ddMMyyyyhhmma());
            // Every feedback and rating area starts hidden; the rules below switch on only the
            // ones that apply.
            linearLayoutIsUseful.setVisibility(View.GONE);
            linearLayoutRateSection.setVisibility(View.GONE);
            linearLayoutMyRating.setVisibility(View.GONE);
            textViewRateDisplayFirstText.setVisibility(View.GONE);
            textViewRespondedBy.setText(response.getRespondedBy());
            textViewProfilePic.setText(StringUtil.getProfileShortName(response.getRespondedBy()));

            // Usefulness question only for the asker's last normal response without feedback
            boolean isLastResponse = ((question.getResponseCount() - 1) == index);

            // All four must hold, so older responses, "NON-NORMAL" types and responses with
            // feedback already given never ask again.
            if(question.isAskedByMe() && isLastResponse && !response.isFeedbackProvided() && response.getResponseType().equals("NORMAL")) {
                linearLayoutIsUseful.setVisibility(View.VISIBLE);
            }

            // Rating parts appear only when the status is RESPONDED or REJECTED and the viewer is
            // the asker or has given a plus-one.
            if((question.getStatus().equals("RESPONDED") || question.getStatus().equals("REJECTED")) && (question.isAskedByMe() || question.isGivenPlusOne())) {
                // The rate form appears only on the last response, after feedback and before any
                // rating.
                if(((question.getResponseCount()-1) == index) && response.isFeedbackProvided() && !response.isRated()) {
                    linearLayoutRateSection.setVisibility(View.VISIBLE);
                }
                // Unlike the rate form, an existing rating is shown on any response that has
                // feedback and a rating.
                if(response.isFeedbackProvided() && response.isRated()) {
                    linearLayoutMyRating.setVisibility(View.VISIBLE);
                    // For example, a rating of 4 shows "You rated this answer: 4".
                    textViewRateDisplaySecondText.setText("You rated this answer: "+response.getRating());
                }
            }

            // The index maps to the feedback string through yesNoRadioButton's order: 0 sends
            // "NO", any other index sends "YES".
            appRadioButton.setSelectionListener(selectedItemIndex -> {
                if(selectedItemIndex==0) { //X0 No
                    sendFeedback("NO", response.getResponseSeq(), appRadioButton);
                }else { //X1 Yes
                    sendFeedback("YES", response.getResponseSeq(), appRadioButton);
                }
            });

            buttonRate.setOnClickListener(v -> {
                // The float rating is truncated, so 3.5 stars sends 3; a rating that truncates to
                // 0, such as 0.5, gets the "Please select rating" alert instead of being sent.
                int rating = (int)ratingBar.getRating();
                String ratingComment = editTextRatingComment.getText().toString();
                if(rating<=0){
                    showAlertMessage("Error", "Please select rating");
                }else {
                    // The comment text may be empty; it is sent as typed, without trimming.
                    presenter.submitRating(response.getResponseSeq(), rating, ratingComment);
                }
            });

            setResponseAttachments(response, linearLayoutRespAttachHolder);
            // Each response card collapses on its own; the arrow icon follows the body's
            // visibility.
            linearLayoutAnswerSectionHeader.setOnClickListener(v -> {
                if(linearLayoutAnswerSection.getVisibility()==View.VISIBLE) {
                    linearLayoutAnswerSection.setVisibility(View.GONE);
                    imageViewAnswerSecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_down));
                }else {
                    linearLayoutAnswerSection.setVisibility(View.VISIBLE);
                    imageViewAnswerSecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_up));
                }
            });
        }
        return view;
    }

    private void setResponseAttachments(Response response,  LinearLayout linearLayoutRespAttachHolder) {
        linearLayoutRespAttachHolder.removeAllViews();
        for (int i=0; i<response.getAttachmentCount(); i++) {
            View view = renderResponseAttachmentView(response, i);
            if(view!=null) {
                linearLayoutRespAttachHolder.addView(view);
            }
        }
    }

    private View renderResponseAttachmentView(Response response, int index) {
        View view = null;
        ResponseAttachment attachment = response.getAttachmentAt(index);
        if(attachment!=null) {
            view = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
            ImageView imageViewStudentAttachImage = view.findViewById(R.id.imageView);
            TextView textViewStudentAttachImage = view.findViewById(R.id.textView);
            textViewStudentAttachImage.setText(attachment.getAttachmentDesc());
            presenter.loadImageLazy(attachment.getAttachmentPath(), imageViewStudentAttachImage);
        }
        return view;
    }

    private void setResponseReply(Question question,  LinearLayout linearLayoutRespReplyHolder) {
        // Never clears the holder itself and relies on setCommentSection having emptied it; with a
        // null holder the rows are built but not added.
        for (int i=0; i<question.getReplyCount(); i++) {
            View view = renderResponseReplyView(question, i);
            if(view!=null && linearLayoutRespReplyHolder!=null) {
                linearLayoutRespReplyHolder.addView(view);
            }
        }
    }

    /**
     * Replies come from the question's own list, not from a response, so every reply renders in
     * one thread.
     */
    private View renderResponseReplyView(Question question, int index) {
        View view = null;
        ResponseReply reply = question.getReplyAt(index);
        if(reply!=null) {
            view = getLayoutInflater().inflate(R.layout.doubt_response_reply_row, null);
            TextView textViewReplyText = view.findViewById(R.id.textViewReplyText);
            TextView textViewName = view.findViewById(R.id.textViewName);
            TextView textViewProfilePic = view.findViewById(R.id.textViewProfilePic);
            TextView textViewReplyDate = view.findViewById(R.id.textViewReplyDate);
            LinearLayout linearLayoutRespAttachHolder = view.findViewById(R.id.linearLayoutRespAttachHolder);

            textViewReplyText.setText(reply.getReplyText());
            textViewName.setText(reply.getReplyBy());
            textViewProfilePic.setText(StringUtil.getProfileShortName(reply.getReplyBy()));
            textViewReplyDate.setText(reply.getReplyOn_ddMMyyyyhhmma());

            setReplyAttachments(reply, linearLayoutRespAttachHolder);
        }
        return view;
    }

    private void setReplyAttachments(ResponseReply reply, LinearLayout linearLayoutRespAttachHolder) {
        // The holder comes from a freshly inflated reply row, so clearing it only guards the newly
        // built view.
        linearLayoutRespAttachHolder.removeAllViews();
        for (int i=0; i<reply.getAttachmentCount(); i++) {
            View view = renderReplyAttachmentView(reply, i);
            if(view!=null) {
                linearLayoutRespAttachHolder.addView(view);
            }
        }
    }

    private View renderReplyAttachmentView(ResponseReply reply, int index) {
        View view = null;
        ReplyAttachment attachment = reply.getAttachmentAt(index);
        if(attachment!=null) {
            view = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
            ImageView imageViewStudentAttachImage = view.findViewById(R.id.imageView);
            TextView textViewStudentAttachImage = view.findViewById(R.id.textView);
            textViewStudentAttachImage.setText(attachment.getAttachmentDesc());
            presenter.loadImageLazy(attachment.getAttachmentPath(), imageViewStudentAttachImage);
        }
        return view;
    }

    /**
     * "YES" is submitted at once. "NO" is submitted only from the alert's callback, after the user
     * has seen the rejection message.
     */
    private void sendFeedback(String feedback, int responseSeq, AppRadioButton appRadioButton) {
        if(feedback.equals("YES")){
                presenter.submitFeedback(responseSeq, feedback, "");
        }else {
            //feedback no, message, close
            MessageAlert.show(this, "", getString(R.string.answer_rejected_msg_confirm), action -> {
                presenter.submitFeedback(responseSeq, feedback, "");
            });
        }
    }

    /**
     * Same toggle pattern as the response and comment headers: collapse the body and point the
     * arrow down, or expand it and point it up.
     */
    private void handleSections() {
        LinearLayout linearLayoutQuestionSectionHeader = findViewById(R.id.linearLayoutQuestionSectionHeader);
        LinearLayout linearLayoutQuestionSection = findViewById(R.id.linearLayoutQuestionSection);
        ImageView imageViewQuestionSecArrow = findViewById(R.id.imageViewQuestionSecArrow);

        linearLayoutQuestionSectionHeader.setOnClickListener(view -> {
            if(linearLayoutQuestionSection.getVisibility()==View.VISIBLE) {
                linearLayoutQuestionSection.setVisibility(View.GONE);
                imageViewQuestionSecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_down));
            }else {
                linearLayoutQuestionSection.setVisibility(View.VISIBLE);
                imageViewQuestionSecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_up));
            }
        });
    }

    /**
     * Creates the file the camera will write into and wraps it in a content URI through the
     * FileProvider authority, which must match the provider declared for the app; any IOException
     * leaves the result null.
     */
    private Uri createTempCameraUriFile() {
        Uri uri = null;
        try {
            File photoFile = File.createTempFile("temp_image_file", ".png");
            if(photoFile.exists()) {
                photoFile.delete();
            }
            photoFile.createNewFile();
            // deleteOnExit only removes the file when the JVM exits normally.
            photoFile.deleteOnExit();
            uri = FileProvider.getUriForFile(this, "com.belsalor.doubtclearingapp.provider", photoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Builds a removable preview row and records the image under the current commentResponseSeq.
     * For example, two images picked for response 12 give commentAttachments {12: [first,
     * second]}.
     */
    private void addCommentImageRow(Bitmap bitmap, String description) {
        View view = getLayoutInflater().inflate(R.layout.image_desc_with_remove, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView imageViewRemove = view.findViewById(R.id.imageViewRemove);
        TextView textViewImageDescription = view.findViewById(R.id.textView);
        imageView.setImageBitmap(bitmap);
        textViewImageDescription.setText(description);
        // Tapping the preview opens the full-screen viewer with this bitmap.
        imageView.setOnClickListener(v -> {
            ImageViewerActivity.bitmap = bitmap;
            startActivity(new Intent(ViewDoubtActivity.this, ImageViewerActivity.class));
        });
        // Without a holder, for example after recreation without a restored one, the image is
        // still recorded but no row is shown.
        if(commentAttachmentHolder!=null) {
            commentAttachmentHolder.addView(view);
        }
        if(commentAttachments==null) {
            commentAttachments = new HashMap<>();
        }
        ReplyAttachment attachment = new ReplyAttachment();
        attachment.setAttachmentDesc(description);
        attachment.setAttachmentLocalBitmap(bitmap);
        ArrayList<ReplyAttachment> replyAttachmentList = new ArrayList<>();
        // The existing list for this response is reused, so later images append to it instead of
        // replacing it.
        if(commentAttachments.containsKey(commentResponseSeq)) {
            replyAttachmentList = commentAttachments.get(commentResponseSeq);
        }
        replyAttachmentList.add(attachment);
        commentAttachments.put(commentResponseSeq, replyAttachmentList);
        // Removing a row detaches its view and drops its image from the list sent with the reply.
        ArrayList<ReplyAttachment> rowList = replyAttachmentList;
        imageViewRemove.setOnClickListener(v -> {
            // Uses the holder field as it stands at click time.
            commentAttachmentHolder.removeView(view);
            rowList.remove(attachment);
        });
    }

    private void setCommentSection(Question question) {
        TextView textViewCommentCount = findViewById(R.id.textViewCommentCount);
        ImageView imageViewReplySecArrow = findViewById(R.id.imageViewReplySecArrow);
        Button buttonCameraReply = findViewById(R.id.buttonCameraReply);
        Button buttonBrowseReply = findViewById(R.id.buttonBrowseReply);
        Button buttonSubmitReply = findViewById(R.id.buttonSubmitReply);
        editTextReplyText = findViewById(R.id.editTextReplyText);
        LinearLayout linearLayoutReplyArea = findViewById(R.id.linearLayoutReplyArea);
        LinearLayout linearLayoutReplySectionHeader = findViewById(R.id.linearLayoutReplySectionHeader);
        LinearLayout linearLayoutReplySection = findViewById(R.id.linearLayoutReplySection);
        LinearLayout linearLayoutReplyLayout = findViewById(R.id.linearLayoutReplyLayout);
        LinearLayout linearLayoutCommentAttachmentHolder = findViewById(R.id.linearLayoutCommentAttachmentHolder);
        LinearLayout linearLayoutReplyHolder = findViewById(R.id.linearLayoutReplyHolder);

        buttonCameraReply.setVisibility(View.GONE);
        buttonBrowseReply.setVisibility(View.GONE);
        linearLayoutReplyLayout.setVisibility(View.GONE);
        linearLayoutReplyArea.setVisibility(View.GONE);
        // Both holders, and the images picked for a reply, are emptied so a reload starts from a
        // clean comment list (after a reply is posted, its images are not sent again).
        linearLayoutCommentAttachmentHolder.removeAllViews();
        linearLayoutReplyHolder.removeAllViews();
        commentAttachments = null;

        // The reply area needs both the comment-section flag and at least one response.
        if(question.isCommentSectionDisplayed() && question.getResponseCount()>0) {
            linearLayoutReplyArea.setVisibility(View.VISIBLE);
        }

        // Captured once per render; the submit, camera and browse listeners below all attach
        // replies and images to this response's seq.
        Response lastResponse = question.getResponseAt(question.getResponseCount()-1);

        // Replying needs feedback and a rating on some response
        boolean isFeedbackProvided = false;
        boolean isRatingProvided = false;
        for(int i=0; i<question.getResponseCount(); i++) {
            Response response = question.getResponseAt(i);
            if(response.isFeedbackProvided()) {
                isFeedbackProvided = true;
            }
            if(response.isRated()) {
                isRatingProvided = true;
            }
        }

        // All four conditions are required before the reply form, with its camera and browse
        // buttons for reply images, is shown.
        if(isFeedbackProvided && question.isReplayAllowed() && question.isCommentsAllowed() && isRatingProvided) {
            linearLayoutReplyLayout.setVisibility(View.VISIBLE);
            buttonCameraReply.setVisibility(View.VISIBLE);
            buttonBrowseReply.setVisibility(View.VISIBLE);
        }

        // For example, 3 replies shows "Comments (3)".
        textViewCommentCount.setText("Comments (" + question.getReplyCount() + ")");

        linearLayoutReplySectionHeader.setOnClickListener(view -> {
            if(linearLayoutReplySection.getVisibility()==View.VISIBLE) {
                linearLayoutReplySection.setVisibility(View.GONE);
                imageViewReplySecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_down));
            }else {
                linearLayoutReplySection.setVisibility(View.VISIBLE);
                imageViewReplySecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_up));
            }
        });

        buttonSubmitReply.setOnClickListener(v -> {
            // Whitespace-only text counts as empty and marks the field with an error instead of
            // submitting.
            if(TextUtils.isEmpty(editTextReplyText.getText().toString().trim())) {
                editTextReplyText.setError("Required");
                editTextReplyText.requestFocus();
            }else {
                ConfirmationAlert.show(this, "Confirmation", "Do you want to submit this reply?", "Yes", "No", action -> {
                    if(action.equals(ConfirmationAlert.ACTION_YES)) {
                        ArrayList<ReplyAttachment> attachmentList = new ArrayList<>();
                        // Only images filed under the last response's seq are sent; with none, an
                        // empty list goes to the presenter.
                        if(commentAttachments!=null && commentAttachments.containsKey(lastResponse.getResponseSeq())) {
                            attachmentList = commentAttachments.get(lastResponse.getResponseSeq());
                        }
                        presenter.submitReply(lastResponse.getResponseSeq(), editTextReplyText.getText().toString().trim(), attachmentList);
                    }
                });
            }
        });
        buttonCameraReply.setOnClickListener(v -> {
            // The holder and response seq are set before launching, because addCommentImageRow
            // reads both when the result returns; these are the values onSaveInstanceState keeps.
            commentAttachmentHolder = linearLayoutCommentAttachmentHolder;
            commentResponseSeq = lastResponse.getResponseSeq();
            cameraUri = createTempCameraUriFile();
            // With no file to write the photo into, the camera is not opened.
            if(cameraUri != null) {
                cameraLauncher.launch(cameraUri);
            }
        });
        buttonBrowseReply.setOnClickListener(v -> {
            commentAttachmentHolder = linearLayoutCommentAttachmentHolder;
            commentResponseSeq = lastResponse.getResponseSeq();
            // The MIME filter limits the picker to images.
            imageBrowseLauncher.launch("image/*");
        });

        // Replies are drawn last, into the holder that was emptied above.
        setResponseReply(question, linearLayoutReplyHolder);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }
}

/*
 * Shows one doubt to a mentor or coordinator and lets them claim it, rate it, answer it with rich
 * text and images, and manage its comments. onCreate reads the doubt sequence and mode from the
 * intent, wires views and result launchers, then asks ResponseDoubtPresenter to load data. The
 * presenter calls back through the ResponseDoubtListener methods, such as setData,
 * showAnswerSection, showSwitch and removeReply, to decide what is visible. Capturing an image
 * runs camera or gallery, then the scribbler screen, then a description popup. The shared callFor
 * field decides whether the result becomes an answer attachment or a comment attachment, while the
 * "coord" mode extra and the COORDINATOR role decide which controls appear.
 */
package com.belsalor.doubtclearingapp.mentor.resposedoubt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.QuestionAttachments;
import com.belsalor.doubtclearingapp.datamodel.ReplyAttachment;
import com.belsalor.doubtclearingapp.datamodel.Response;
import com.belsalor.doubtclearingapp.datamodel.ResponseAttachment;
import com.belsalor.doubtclearingapp.datamodel.ResponseReply;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.popup.TextInputPopup;
import com.belsalor.doubtclearingapp.scribbler.ScribblerActivity;
import com.belsalor.doubtclearingapp.student.doubts.adddoubt.ErrorActivity;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;
import com.belsalor.doubtclearingapp.views.AppRadioButton;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Acts as the view half of the presenter pair. It holds per-screen state that the presenter's
 * callbacks and the image flows read back later.
 */
public class ResponseDoubtActivity extends AppCompatActivity implements ResponseDoubtListener {

	/**
	 * A single shared modal dialog that showProgressDialog shows and dismisses whenever the
	 * presenter asks.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate before the switch listeners are attached. Listeners that call it assume
	 * it already exists.
	 */
	private ResponseDoubtPresenter presenter;

	private LinearLayout linearLayoutQuestionAttachmentHolder;
	private LinearLayout linearLayoutWorkoutAttachmentHolder;
	private LinearLayout linearLayoutSolutionHolder;
	private LinearLayout linearLayoutSolutionSection;
	private ScrollView scrollView;

	/**
	 * Set by setData and null until the presenter delivers data. Handlers that read it, such as
	 * the lock button and showAnswerSection(show, true), depend on loading having finished.
	 */
	private Question question;
	/**
	 * When true, onBackPressed refuses to leave and shows an alert instead. blockPage sets it, and
	 * setAnswerSection calls blockPage(true) when the logged-in user holds the lock.
	 */
	private boolean isDoubtBlockedByMe = false;
	private ActivityResultLauncher<String> imageBrowseLauncher;
	private ActivityResultLauncher<Uri> cameraLauncher;
	private ActivityResultLauncher<Intent> scribblerLauncher;
	/**
	 * Kept in a field because the TakePicture callback only reports a boolean. The result handler
	 * reads the captured image back from this URI.
	 */
	private Uri cameraUri;
	/**
	 * Holds the stored code (VERY_CLEAR, CLEAR, NOT_CLEAR or SILLY) of the chosen clarity. It
	 * stays null until a choice is made, and the lock button checks for that.
	 */
	private String selectedQuestionClarity;
	/**
	 * Ranges from 1 to 5 once a level is chosen. -1 means nothing was chosen, which the lock
	 * button treats as missing.
	 */
	private int selectedQuestionLevel = -1;

	/**
	 * Read from the intent extra. The exact value "coord" switches the screen to coordinator
	 * behaviour, and null or any other value keeps mentor behaviour.
	 */
	private String mode;

	/**
	 * The container that receives comment image rows. The reply camera and browse buttons assign
	 * it just before launching, so addCommentImageRow knows where to draw.
	 */
	private LinearLayout commentAttachmentHolder;
	/**
	 * The key under which pending comment images are filed in commentAttachments. It is -1 until a
	 * reply image button is pressed.
	 */
	private int commentResponseSeq = -1;
	/**
	 * Maps a response sequence to the images waiting to go out with a reply to that response. It
	 * is null until the first comment image is added, and setCommentSection resets it.
	 */
	private HashMap<Integer, ArrayList<ReplyAttachment>> commentAttachments;
	/**
	 * Either "ANSWER" or "COMMENT", written before each image flow starts. The gallery, camera and
	 * scribbler launchers are shared by both flows, so only this value tells their results apart.
	 */
	private String callFor = "";
	/**
	 * "NORMAL" by default. The additional-answer button changes it to "ADDNL", and performSubmit
	 * passes it to the presenter.
	 */
	private String responseType = "NORMAL";
	/**
	 * Assigned in setCommentSection, so it stays null until data has loaded. setCommentText guards
	 * against that.
	 */
	private AppTextInputEditText editTextReplyText;
	/**
	 * Remembers the row the user last confirmed for removal. removeReply hides it once the
	 * presenter reports the removal; only the most recent confirmation is kept.
	 */
	private View replyViewToRemove = null;
	/**
	 * Remembers the answer row the user last confirmed for hiding, for removeAnswer to act on. It
	 * follows the same one-at-a-time rule as replyViewToRemove.
	 */
	private View answerToRemove = null;

	/**
	 * Builds the screen before any data exists and keeps the scroll view hidden until setData
	 * shows it. The activity result launchers are registered here, during creation, because the
	 * AndroidX result API requires registration before the activity reaches the started state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_response_doubt);
		// Registered before anything else, so every later setup step runs with it in place.
		new CrashReporter(this).registerCrashHandler();

		// A missing extra returns the default -1, which is treated as no doubt to show.
		int doubtSeq = getIntent().getIntExtra("doubt_seq", -1);
		mode = getIntent().getStringExtra("mode");

		// Returning here leaves the presenter and most views unset. The alert's action then
		// finishes the activity.
		if (doubtSeq == -1) {
			showDoubtMissingErrorAndQuit();
			return;
		}

		setupToolbar();

		scrollView = findViewById(R.id.scrollView);
		// Stays hidden until setData arrives, so empty placeholders are never shown.
		scrollView.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(this, R.style.PopupTheme);

		linearLayoutQuestionAttachmentHolder = findViewById(R.id.linearLayoutQuestionAttachmentHolder);
		linearLayoutWorkoutAttachmentHolder = findViewById(R.id.linearLayoutWorkoutAttachmentHolder);
		linearLayoutSolutionHolder = findViewById(R.id.linearLayoutSolutionHolder);
		linearLayoutSolutionSection = findViewById(R.id.linearLayoutSolutionSection);
		SwitchCompat switchUnblock = findViewById(R.id.switchUnblock);
		SwitchCompat switchTurnCommentOff = findViewById(R.id.switchTurnCommentOff);
		SwitchCompat switchTurnCommentSectionOff = findViewById(R.id.switchTurnCommentSectionOff);

		setUpUploadImage();
		setUpResponseTextListener();


		registerActivityListener();
		Button buttonSubmit = findViewById(R.id.buttonSubmit);
		Button buttonSpam = findViewById(R.id.buttonSpam);
		Button buttonAdvance = findViewById(R.id.buttonAdvance);
		Button buttonLock = findViewById(R.id.buttonLock);

		LinearLayout linearLayoutOtherActions = findViewById(R.id.linearLayoutOtherActions);
		LinearLayout linearLayoutResponseSection = findViewById(R.id.linearLayoutResponseSection);

		TextView questionDateView = findViewById(R.id.textViewQuestionDate);
		Button buttonAddnlAns = findViewById(R.id.buttonAddnlAns);
		handleSections();
		setRichTextEditor();
		// The spam and out-of-syllabus buttons start hidden. Their confirmation handlers are still
		// wired below.
		buttonSpam.setVisibility(View.GONE);
		buttonAdvance.setVisibility(View.GONE);
		buttonSubmit.setOnClickListener(view -> performSubmit());
		buttonSpam.setOnClickListener(view -> confirmMarkAsSpam());
		buttonAdvance.setOnClickListener(view -> confirmMarkAsAdvanced());
		// Switches the submission type to ADDNL and opens the answer form with ignoreMode true, so
		// it appears even in coordinator mode.
		buttonAddnlAns.setOnClickListener(view -> {
			responseType = "ADDNL";
			showAnswerSection(true, true);
		});

		questionDateView.setText("");

		// loadData answers asynchronously through setData and the other listener callbacks
		// implemented below.
		presenter = new ResponseDoubtPresenter(doubtSeq, this);
		presenter.loadData();

		// When the doubt already has answers, the lock is requested directly. Otherwise both a
		// clarity and a level must be picked first and are sent through sendDoubtRating. For
		// example, a clarity of CLEAR with no level chosen shows the difficulty prompt.
		buttonLock.setOnClickListener(view -> {
			if (question.getResponseCount() > 0)
				presenter.blockDoubt(question);
			else {
				if (TextUtils.isEmpty(selectedQuestionClarity))
					MessageAlert.show(this, "Required", "Please select the question clarity", null);
				else if (selectedQuestionLevel == -1)
					MessageAlert.show(this, "Required", "Please select the question difficulty level", null);
				else
					presenter.sendDoubtRating(question, selectedQuestionLevel, selectedQuestionClarity);
			}
		});

		// Only a switch to on asks for confirmation. Switching it off here does nothing, and a
		// cancelled confirmation turns it off again through checkUnblockSwitch(false).
		switchUnblock.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) confirmUnblockDoubt();
		});

		// These listeners are the shared fields defined further down. setDoubtDetails detaches
		// them while it syncs the switch states, so that syncing does not send presenter requests.
		switchTurnCommentOff.setOnCheckedChangeListener(switchListener);
		switchTurnCommentSectionOff.setOnCheckedChangeListener(switchCommentSectionListener);
		setUpActivityResults();

		// In coordinator mode the mentor actions and the answer form start hidden.
		if (!TextUtils.isEmpty(mode) && mode.equals("coord")) {
			linearLayoutOtherActions.setVisibility(View.GONE);
			linearLayoutResponseSection.setVisibility(View.GONE);
		}
		// The comment toggles depend only on the COORDINATOR role and not on mode. Every other
		// user never sees them.
		switchTurnCommentOff.setVisibility(View.GONE);
		switchTurnCommentSectionOff.setVisibility(View.GONE);
		if (CachedData.getInstance().getLoggedInUser().getUserRoles().equals("COORDINATOR")) {
			switchTurnCommentOff.setVisibility(View.VISIBLE);
			switchTurnCommentSectionOff.setVisibility(View.VISIBLE);
		}
		// Runs after the layout is wired. The additional-answer block is computed here first and
		// again after every change to the answer section.
		setQuestionRatingUi();
		showAdditionalAnswerSection();
	}


	/**
	 * Clarity labels and stored values are parallel lists, so position 2 shows "Not Clear" and
	 * stores "NOT_CLEAR". Level positions are zero-based, so tapping the third option "3" stores 2
	 * + 1 = 3.
	 */
	private void setQuestionRatingUi() {

		AppRadioButton radioButtonQuestionClarity = findViewById(R.id.appRadioButtonQuestionClarity);
		AppRadioButton radioButtonQuestionLevel = findViewById(R.id.appRadioButtonQuestionLevel);

		radioButtonQuestionClarity.setTextSize(10);
		radioButtonQuestionClarity.setSpread(true);

		radioButtonQuestionLevel.setSpread(true);
		radioButtonQuestionLevel.setMarginRight(0);

		ArrayList<String> listQuestionClarity = new ArrayList<>();
		ArrayList<String> listQuestionClarityValues = new ArrayList<>();
		ArrayList<String> listQuestionLevel = new ArrayList<>();

		listQuestionClarity.add("Very Clear");
		listQuestionClarityValues.add("VERY_CLEAR");

		listQuestionClarity.add("Clear");
		listQuestionClarityValues.add("CLEAR");

		listQuestionClarity.add("Not Clear");
		listQuestionClarityValues.add("NOT_CLEAR");

		listQuestionClarity.add("Silly");
		listQuestionClarityValues.add("SILLY");

		listQuestionLevel.add("1");
		listQuestionLevel.add("2");
		listQuestionLevel.add("3");
		listQuestionLevel.add("4");
		listQuestionLevel.add("5");

		radioButtonQuestionClarity.setList(listQuestionClarity);
		radioButtonQuestionLevel.setList(listQuestionLevel);

		radioButtonQuestionClarity.setSelectionListener(position -> selectedQuestionClarity = listQuestionClarityValues.get(position));
		radioButtonQuestionLevel.setSelectionListener(position -> selectedQuestionLevel = position + 1);

	}

	/**
	 * Calls getSupportActionBar right after setSupportActionBar, so the action bar exists here.
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setTitle("Answer Doubt");
	}

	/**
	 * Sends the toolbar up arrow through onBackPressed, so the lock check there also applies to
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The error alert's action closes the activity, whatever the user answers.
	 */
	private void showDoubtMissingErrorAndQuit() {
		MessageAlert.show(this, getString(R.string.error), getString(R.string.doubt_seq_missing),
				action -> finish());
	}

	@Override
	public void showProgressDialog(boolean isVisible) {
		if (isVisible) {
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public void setData(Question question) {
		scrollView.setVisibility(View.VISIBLE);
		this.question = question;
		setDoubtDetails(question);
		setAnswerSection(question);
		showQuestionRatingSection();
		setCommentSection(question);
	}

	@Override
	public void showAlertMessage(String title, String msg, boolean finishActivity) {
		MessageAlert.show(this, title, msg, action -> {
			// With finishActivity false the alert only informs. With true, dismissing it also closes
			// the screen.
			if (finishActivity) finish();
		});
	}

	@Override
	public void checkUnblockSwitch(boolean checked) {
		SwitchCompat switchUnblock = findViewById(R.id.switchUnblock);
		switchUnblock.setChecked(checked);
	}

	@Override
	public void showAnswerSection(boolean show) {
		showAnswerSection(show, false);
	}

	/**
	 * When ignoreMode is true the section is shown or hidden as asked, even in coordinator mode.
	 * The additional-answer button relies on this. When ignoreMode is false, coordinator mode
	 * always hides it.
	 */
	public void showAnswerSection(boolean show, boolean ignoreMode) {
		LinearLayout linearLayoutResponseSection = findViewById(R.id.linearLayoutResponseSection);
		if (ignoreMode) {
			linearLayoutResponseSection.setVisibility(show ? View.VISIBLE : View.GONE);
			// Attachments are re-rendered with editable equal to show, so edit icons appear only
			// while the form is open.
			setDoubtAttachments(question, show);
		} else {
			if (TextUtils.isEmpty(mode) || !mode.equals("coord")) {
				linearLayoutResponseSection.setVisibility(show ? View.VISIBLE : View.GONE);
				setDoubtAttachments(question, show);
			} else {
				linearLayoutResponseSection.setVisibility(View.GONE);
				setDoubtAttachments(question, false);
			}
		}
		// The additional-answer block depends on whether the response section is visible, so it is
		// recomputed after every change.
		showAdditionalAnswerSection();
	}

	@Override
	public void showSwitch(boolean isVisible) {
		LinearLayout linearLayoutBlockSwitchLayout = findViewById(R.id.linearLayoutBlockSwitchLayout);

		if (TextUtils.isEmpty(mode) || !mode.equals("coord")) {
			linearLayoutBlockSwitchLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		} else
			linearLayoutBlockSwitchLayout.setVisibility(View.GONE);
	}

	@Override
	public void showUnblockDoubtSwitch(boolean visible) {
		LinearLayout layout = findViewById(R.id.linearLayoutUnblockSwitchLayout);
		if (!TextUtils.isEmpty(mode) && mode.equals("coord")) {
			layout.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else
			layout.setVisibility(View.GONE);
	}

	@Override
	public void blockPage(boolean blockPage) {
		isDoubtBlockedByMe = blockPage;
	}

	@Override
	public String getQuestionText() {
		RichEditor editor = findViewById(R.id.richTextEditor);
		return editor.getHtml();
	}

	@Override
	public void moveToSuccessPage() {
		Intent mIntent = new Intent(this, SuccessActivity.class);
		startActivity(mIntent);
		finish();
	}

	@Override
	public void moveToErrorPage(String errorMsg) {
		Intent mIntent = new Intent(this, ErrorActivity.class);
		mIntent.putExtra("msg", errorMsg);
		startActivity(mIntent);
	}

	@Override
	public void removeReply() {
		if (replyViewToRemove != null)
			replyViewToRemove.setVisibility(View.GONE);
	}

	@Override
	public void removeAnswer() {
		if (answerToRemove != null)
			answerToRemove.setVisibility(View.GONE);
	}

	@Override
	public void setCommentText(String comment) {
		if (editTextReplyText != null)
			editTextReplyText.setText(comment);
	}

	/**
	 * Fills the question card and status badges, then renders attachments read-only and the
	 * existing answers. For example, asker "Ravi" with class "9" shows "Ravi (Std 9)", while a
	 * class of null or "0" shows the name alone.
	 */
	private void setDoubtDetails(Question question) {

		TextView textViewQuestionText = findViewById(R.id.textViewQuestionText);
		TextView textViewWorkoutText = findViewById(R.id.textViewWorkoutText);
		TextView textViewAskedBy = findViewById(R.id.textViewAskedBy);
		ImageView imageViewQuestionProfilePic = findViewById(R.id.imageViewQuestionProfilePic);
		TextView textViewProfilePic = findViewById(R.id.textViewQuestionProfilePic);
		TextView textViewQuestionDate = findViewById(R.id.textViewQuestionDate);
		TextView textViewLike = findViewById(R.id.textViewLikeCount);
		TextView textViewOpen = findViewById(R.id.textViewOpen);
		TextView textViewAnswering = findViewById(R.id.textViewAnswering);
		TextView textViewLocked = findViewById(R.id.textViewLocked);
		TextView textViewAnswered = findViewById(R.id.textViewAnswered);
		TextView textViewTopic = findViewById(R.id.textViewTopic);
		TextView textViewSubject = findViewById(R.id.textViewSubject);
		TextView textViewLockedBy = findViewById(R.id.textViewLockedBy);
		SwitchCompat switchTurnCommentOff = findViewById(R.id.switchTurnCommentOff);
		SwitchCompat switchTurnCommentSectionOff = findViewById(R.id.switchTurnCommentSectionOff);

		textViewQuestionText.setText(question.getQuestionText());
		textViewWorkoutText.setText(question.getWorkoutText());
		textViewQuestionDate.setText(question.getDoubtCreatedOn_ddMMMYYYYhhmma());

		String askedBy = question.getAskedBy();
		if (question.getStudentClass() != null && !question.getStudentClass().equals("0")) {
			askedBy += " (Std " + question.getStudentClass() + ")";
		}
		textViewAskedBy.setText(askedBy);
		textViewProfilePic.setText(StringUtil.getProfileShortName(question.getAskedBy()));

		textViewLike.setText(String.valueOf(question.getLikeCount()));
		textViewSubject.setText(question.getSubjectName());
		textViewTopic.setText(question.getTopicName());

		// The lock message is always formatted, but it only becomes visible through
		// showHideBlockedMessage(true) below.
		textViewLockedBy.setText(getString(R.string.mentor_locked_message, question.getBlockedByName(), question.getBlockedOn()));

		// Every badge and the picture fallback are reset first, so after a reload exactly one
		// status badge shows.
		textViewProfilePic.setVisibility(View.VISIBLE);
		imageViewQuestionProfilePic.setVisibility(View.GONE);
		textViewOpen.setVisibility(View.GONE);
		textViewAnswering.setVisibility(View.GONE);
		textViewLocked.setVisibility(View.GONE);
		textViewAnswered.setVisibility(View.GONE);
		showHideBlockedMessage(false);

		// Detaches, sets and reattaches the listener. The switch reads as "off" and is checked
		// when comments are not allowed, without sending a request.
		switchTurnCommentOff.setOnCheckedChangeListener(null);
		switchTurnCommentOff.setChecked(!question.isCommentsAllowed());
		switchTurnCommentOff.setOnCheckedChangeListener(switchListener);

		switchTurnCommentSectionOff.setOnCheckedChangeListener(null);
		switchTurnCommentSectionOff.setChecked(!question.isCommentSectionDisplayed());
		switchTurnCommentSectionOff.setOnCheckedChangeListener(switchCommentSectionListener);

		// BLOCKED by the current user shows Answering. BLOCKED by someone else shows Locked plus
		// the lock message. ACTIVE shows Open, and any other status shows Answered.
		if (question.getStatus().equals("BLOCKED")) {
			if (question.getBlockedBy() == CachedData.getInstance().getLoggedInUser().getUserSeq())
				textViewAnswering.setVisibility(View.VISIBLE);
			else {
				textViewLocked.setVisibility(View.VISIBLE);
				showHideBlockedMessage(true);
			}
		} else if (question.getStatus().equals("ACTIVE")) {
			textViewOpen.setVisibility(View.VISIBLE);
		} else {
			textViewAnswered.setVisibility(View.VISIBLE);
		}

		// Initials show until the download finishes. A bitmap replaces them and is swapped for its
		// circular crop when ImageUtil returns one, and a null bitmap brings the initials back.
		if (!TextUtils.isEmpty(question.getAskedByProfilePicUrl())) {
			ImageDownloader imageDownloader = new ImageDownloader(question.getAskedByProfilePicUrl());
			imageDownloader.loadBitmapImage(bitmap -> {
				try {
					runOnUiThread(() -> {
						if (bitmap != null) {
							imageViewQuestionProfilePic.setVisibility(View.VISIBLE);
							textViewProfilePic.setVisibility(View.GONE);
							imageViewQuestionProfilePic.setImageBitmap(bitmap);

							Bitmap roundBitmap = ImageUtil.getCircleBitmap(bitmap);
							if (roundBitmap != null) {
								imageViewQuestionProfilePic.setImageBitmap(roundBitmap);
							}
						} else {
							imageViewQuestionProfilePic.setVisibility(View.GONE);
							textViewProfilePic.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
				}
			});
		}

		// Rendered read-only here. setAnswerSection may open the form and re-render them editable
		// right after.
		setDoubtAttachments(question, false);
		setDoubtResponse(question);
	}

	/**
	 * Clears and rebuilds both the question list and the workout list, skipping null entries, so
	 * calling it repeatedly never duplicates rows.
	 */
	private void setDoubtAttachments(Question question, boolean editable) {
		linearLayoutQuestionAttachmentHolder.removeAllViews();
		for (int i = 0; i < question.getAttachmentCount(); i++) {
			View layout = renderDoubtAttachmentView(question, i, editable, "DOUBT");
			if (layout != null)
				linearLayoutQuestionAttachmentHolder.addView(layout);
		}
		setWorkoutAttachments(question, editable);
	}

	private void setWorkoutAttachments(Question question, boolean editable) {
		linearLayoutWorkoutAttachmentHolder.removeAllViews();
		for (int i = 0; i < question.getWorkoutAttachmentCount(); i++) {
			View layout = renderDoubtAttachmentView(question, i, editable, "WORKOUT");
			if (layout != null)
				linearLayoutWorkoutAttachmentHolder.addView(layout);
		}
	}

	/**
	 * "WORKOUT" reads the workout list, and any other type reads the question attachments. Views
	 * are built at once, and their image fills in when its download completes.
	 */
	private View renderDoubtAttachmentView(Question question, int position, boolean editable, String type) {
		QuestionAttachments questionAttachment = type.equals("WORKOUT") ? question.getWorkoutAttachmentAt(position) : question.getAttachmentAt(position);
		View layout = null;
		if (questionAttachment != null) {
			layout = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
			ImageView imageView = layout.findViewById(R.id.imageView);
			ImageView imageViewEdit = layout.findViewById(R.id.imageViewEdit);
			TextView textView = layout.findViewById(R.id.textView);
			textView.setText(questionAttachment.getAttachmentDescription());

			ImageDownloader imageDownloader = new ImageDownloader(questionAttachment.getAttachmentUrl());

			// The bitmap is handed to the image viewer through a static field instead of the
			// intent, so each tap overwrites the previous one.
			imageDownloader.loadBitmapImage(bitmap -> runOnUiThread(() -> {
				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(view -> {
					ImageViewerActivity.bitmap = bitmap;
					Intent mIntent = new Intent(this, ImageViewerActivity.class);
					startActivity(mIntent);
				});

				// The edit icon appears only while the answer section is open, which is when
				// editable is true.
				if (editable) {
					imageViewEdit.setVisibility(View.VISIBLE);
				}
				// The listener is attached even when editable is false. Tapping it sends the
				// bitmap to the scribbler with callFor set to ANSWER, so the edited copy becomes a
				// new answer attachment.
				imageViewEdit.setOnClickListener(view -> {
					ScribblerActivity.bitmap = bitmap;
					callFor = "ANSWER";
					scribblerLauncher.launch(new Intent(this, ScribblerActivity.class));
				});
			}));
		}
		return layout;
	}

	/**
	 * With zero responses the whole solutions section is hidden. Otherwise every response is
	 * rendered in order after the old rows are cleared.
	 */
	private void setDoubtResponse(Question question) {
		linearLayoutSolutionHolder.removeAllViews();
		if (question.getResponseCount() == 0) {
			linearLayoutSolutionSection.setVisibility(View.GONE);
		} else {
			linearLayoutSolutionSection.setVisibility(View.VISIBLE);
			for (int i = 0; i < question.getResponseCount(); i++) {
				View layout = renderDoubtResponseView(question, i);
				if (layout != null)
					linearLayoutSolutionHolder.addView(layout);
			}
		}
	}

	/**
	 * Builds one collapsible answer card showing text parsed from HTML, date, author, initials,
	 * rating, status labels and attachments.
	 */
	private View renderDoubtResponseView(Question question, int position) {
		Response response = question.getResponseAt(position);
		View layout = null;
		if (response != null) {
			layout = getLayoutInflater().inflate(R.layout.doubt_response_row_mentor, null);
			TextView textViewResponseText = layout.findViewById(R.id.textViewResponseText);
			TextView textViewRespondedOn = layout.findViewById(R.id.textViewAnswerDate);
			TextView textViewRespondedBy = layout.findViewById(R.id.textViewRespondedBy);
			TextView textViewProfilePic = layout.findViewById(R.id.textViewProfilePic);
			TextView textViewRating = layout.findViewById(R.id.textViewResponseRating);
			TextView textViewAccepted = layout.findViewById(R.id.textViewAccepted);
			TextView textViewRejected = layout.findViewById(R.id.textViewRejected);
			TextView textViewRemovedByCoord = layout.findViewById(R.id.textViewRemovedByCoord);
			TextView textViewHideAnswer = layout.findViewById(R.id.textViewHideAnswer);
			ImageView imageViewAnswerSecArrow = layout.findViewById(R.id.imageViewAnswerSecArrow);
			LinearLayout linearLayoutAnswerHolder = layout.findViewById(R.id.linearLayoutRespAttachHolder);
			LinearLayout linearLayoutAnswerSectionHeader = layout.findViewById(R.id.linearLayoutAnswerSectionHeader);
			LinearLayout linearLayoutAnswerSection = layout.findViewById(R.id.linearLayoutAnswerSection);


			textViewResponseText.setText(StringUtil.parseHtml(response.getResponseText()));
			textViewRespondedOn.setText(response.getRespondedOn_ddMMyyyyhhmma());
			textViewRespondedBy.setText(response.getRespondedBy());
			textViewProfilePic.setText(StringUtil.getProfileShortName(response.getRespondedBy()));
			textViewRating.setText(String.valueOf(response.getRating()));
			textViewAccepted.setVisibility(View.GONE);
			textViewRejected.setVisibility(View.GONE);
			textViewRemovedByCoord.setVisibility(View.GONE);

			// The hide link appears only in coordinator mode, for an active NORMAL answer on a
			// question that also has an additional answer.
			if (!TextUtils.isEmpty(mode) && mode.equals("coord") && response.getResponseType().equals("NORMAL") && question.hasAdditionalAnswer() && response.getResponseStatus().equalsIgnoreCase("ACTIVE")) {
				textViewHideAnswer.setVisibility(View.VISIBLE);
			}

			// An active answer can show both the accepted and rejected labels if both flags are
			// set. A non-active answer shows only the removed label.
			if (response.getResponseStatus().equalsIgnoreCase("ACTIVE")) {
				if (response.isAccepted())
					textViewAccepted.setVisibility(View.VISIBLE);
				if (response.isRejected())
					textViewRejected.setVisibility(View.VISIBLE);
			} else
				textViewRemovedByCoord.setVisibility(View.VISIBLE);


			setResponseAttachments(response, linearLayoutAnswerHolder);
			// Captured so the confirmation can remember which card to hide once the presenter
			// reports success.
			final View answerView = layout;
			textViewHideAnswer.setOnClickListener(view -> confirmHideAnswer(response.getResponseSeq(), answerView));
			// Tapping the header toggles the answer body and flips the arrow between its up and
			// down icons.
			linearLayoutAnswerSectionHeader.setOnClickListener(view -> {
				if (linearLayoutAnswerSection.getVisibility() == View.VISIBLE) {
					linearLayoutAnswerSection.setVisibility(View.GONE);
					imageViewAnswerSecArrow.setImageDrawable((getDrawable(R.drawable.design_ic_down)));
				} else {
					linearLayoutAnswerSection.setVisibility(View.VISIBLE);
					imageViewAnswerSecArrow.setImageDrawable((getDrawable(R.drawable.design_ic_up)));
				}
			});
		}
		return layout;
	}

	/**
	 * The row is remembered only when the user picks Yes. removeAnswer hides it later, when the
	 * presenter calls back.
	 */
	private void confirmHideAnswer(int responseSeq, View layout) {
		ConfirmationAlert.show(this, "Confirmation",
				"Do you want to hide this answer?",
				"Yes, Hide Answer", "Cancel", action -> {
					if (action.equals(ConfirmationAlert.ACTION_YES)) {
						answerToRemove = layout;
						presenter.hideAnswer(responseSeq);
					}
				});
	}

	/**
	 * Clears the holder first, then adds one read-only row per attachment, skipping null entries.
	 */
	private void setResponseAttachments(Response response, LinearLayout imageHolderLayout) {
		imageHolderLayout.removeAllViews();
		for (int i = 0; i < response.getAttachmentCount(); i++) {
			View layout = renderResponseAttachmentView(response, i);
			if (layout != null)
				imageHolderLayout.addView(layout);
		}
	}

	/**
	 * Builds a read-only image row. Unlike question attachments there is no edit icon, only
	 * tap-to-view.
	 */
	private View renderResponseAttachmentView(Response response, int position) {
		ResponseAttachment responseAttachment = response.getAttachmentAt(position);
		View layout = null;
		if (responseAttachment != null) {
			layout = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
			ImageView imageView = layout.findViewById(R.id.imageView);
			TextView textView = layout.findViewById(R.id.textView);
			textView.setText(responseAttachment.getAttachmentDesc());

			ImageDownloader imageDownloader = new ImageDownloader(responseAttachment.getAttachmentPath());

			imageDownloader.loadBitmapImage(bitmap -> runOnUiThread(() -> {
				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(view -> {
					ImageViewerActivity.bitmap = bitmap;
					Intent mIntent = new Intent(this, ImageViewerActivity.class);
					startActivity(mIntent);
				});
			}));
		}
		return layout;
	}

	/**
	 * Does not clear the holder itself; setCommentSection empties it before calling. All of the
	 * question's replies go into that single holder.
	 */
	private void setResponseReply(Question question, LinearLayout holder) {
		for (int i = 0; i < question.getReplyCount(); i++) {
			View layout = renderResponseReplyView(question, i);
			if (layout != null)
				holder.addView(layout);
		}
	}

	/**
	 * Builds one comment row with its attachments. The remove link appears only in coordinator
	 * mode.
	 */
	private View renderResponseReplyView(Question question, int position) {
		ResponseReply responseReply = question.getReplyAt(position);
		View layout = null;
		if (responseReply != null) {
			layout = getLayoutInflater().inflate(R.layout.doubt_response_reply_row, null);
			TextView textViewReplyText = layout.findViewById(R.id.textViewReplyText);
			TextView textViewReplyBy = layout.findViewById(R.id.textViewName);
			TextView textViewProfilePic = layout.findViewById(R.id.textViewProfilePic);
			TextView textViewReplyOn = layout.findViewById(R.id.textViewReplyDate);
			TextView textViewRemoveComment = layout.findViewById(R.id.textViewRemoveComment);
			LinearLayout linearLayoutAnswerHolder = layout.findViewById(R.id.linearLayoutRespAttachHolder);

			if (!TextUtils.isEmpty(mode) && mode.equals("coord"))
				textViewRemoveComment.setVisibility(View.VISIBLE);

			textViewReplyText.setText(responseReply.getReplyText());
			textViewReplyBy.setText(responseReply.getReplyBy());
			textViewProfilePic.setText(StringUtil.getProfileShortName(responseReply.getReplyBy()));
			textViewReplyOn.setText(responseReply.getReplyOn_ddMMyyyyhhmma());

			final View replyView = layout;
			textViewRemoveComment.setOnClickListener(view -> confirmRemoveComment(responseReply.getReplySeq(), replyView));

			setReplyAttachments(responseReply, linearLayoutAnswerHolder);
		}
		return layout;
	}

	/**
	 * Remembers the row only on Yes. removeReply hides it once the presenter confirms the removal.
	 */
	private void confirmRemoveComment(int replySeq, View layout) {
		ConfirmationAlert.show(this, "Confirmation",
				"Do you want to remove this comment?",
				"Yes, Remove", "Cancel", action -> {
					if (action.equals(ConfirmationAlert.ACTION_YES)) {
						replyViewToRemove = layout;
						presenter.removeComment(replySeq);
					}
				});
	}

	/**
	 * Rebuilds the reply's image rows from scratch and skips null entries.
	 */
	private void setReplyAttachments(ResponseReply reply, LinearLayout holder) {
		holder.removeAllViews();
		for (int i = 0; i < reply.getAttachmentCount(); i++) {
			View layout = renderReplyAttachmentView(reply, i);
			if (layout != null)
				holder.addView(layout);
		}
	}

	/**
	 * Builds a read-only image row that opens the viewer when tapped.
	 */
	private View renderReplyAttachmentView(ResponseReply reply, int position) {
		ReplyAttachment replyAttachment = reply.getAttachmentAt(position);
		View layout = null;
		if (replyAttachment != null) {
			layout = getLayoutInflater().inflate(R.layout.image_description_list_row, null);
			ImageView imageView = layout.findViewById(R.id.imageView);
			TextView textView = layout.findViewById(R.id.textView);
			textView.setText(replyAttachment.getAttachmentDesc());

			ImageDownloader imageDownloader = new ImageDownloader(replyAttachment.getAttachmentPath());

			imageDownloader.loadBitmapImage(bitmap -> runOnUiThread(() -> {
				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(view -> {
					ImageViewerActivity.bitmap = bitmap;
					Intent mIntent = new Intent(this, ImageViewerActivity.class);
					startActivity(mIntent);
				});
			}));
		}
		return layout;
	}

	/**
	 * Empties the pending-attachment list at startup and points both answer image buttons to the
	 * ANSWER flow.
	 */
	private void setUpUploadImage() {

		LinearLayout layoutAttachmentHolder = findViewById(R.id.linearLayoutAttachmentHolder);
		Button buttonCamera = findViewById(R.id.buttonCamera);
		Button buttonBrowse = findViewById(R.id.buttonBrowse);

		layoutAttachmentHolder.removeAllViews();
		buttonCamera.setOnClickListener(view -> openCamera());
		buttonBrowse.setOnClickListener(view -> openGallery());
	}

	/**
	 * When the temporary file cannot be created the URI is null and the camera never opens.
	 * callFor is set either way.
	 */
	private void openCamera() {
		cameraUri = createTempCameraUriFile();
		callFor = "ANSWER";
		if (cameraUri != null)
			cameraLauncher.launch(cameraUri);
	}

	/**
	 * Asks the gallery for any image type and tags the result for the answer.
	 */
	private void openGallery() {
		callFor = "ANSWER";
		imageBrowseLauncher.launch("image/*");
	}

	/**
	 * Both pickers end in the scribbler. A cancelled pick (null uri) or a failed capture (false)
	 * ends the flow silently, with no description popup.
	 */
	private void setUpActivityResults() {
		imageBrowseLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
			if (uri != null) {
				runOnUiThread(() -> {
					ScribblerActivity.bitmap = ImageUtil.getBitmapFromUri(this, uri);
					scribblerLauncher.launch(new Intent(this, ScribblerActivity.class));
				});
			}
		});

		cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
			if (result) {
				runOnUiThread(() -> {
					ScribblerActivity.bitmap = ImageUtil.getBitmapFromUri(this, cameraUri);
					scribblerLauncher.launch(new Intent(this, ScribblerActivity.class));
				});
			}
		});
	}


	/**
	 * createTempFile makes a file in the default temp directory. It is deleted and recreated
	 * empty, marked for deletion when the JVM exits, and exposed through FileProvider, whose
	 * authority must match the provider declared for the app. Returns null on IOException.
	 */
	private Uri createTempCameraUriFile() {
		Uri fileUri = null;
		try {
			File file = File.createTempFile("temp_image_file", ".png");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			file.deleteOnExit();
			fileUri = FileProvider.getUriForFile(this, "com.belsalor.doubtclearingapp.provider", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileUri;
	}

	/**
	 * The presenter registers the attachment and returns the object. The remove button hands that
	 * same object back to the presenter and detaches the row, so the list and the screen stay in
	 * step.
	 */
	private void addImageRow(Bitmap bitmap, String imageDesc) {

		ResponseAttachment responseAttachment = presenter.setResponseAttachment(bitmap, imageDesc);
		LinearLayout layoutAttachmentHolder = findViewById(R.id.linearLayoutAttachmentHolder);
		@SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.image_desc_with_remove, null);
		ImageView imageView = layout.findViewById(R.id.imageView);
		ImageView imageViewRemove = layout.findViewById(R.id.imageViewRemove);
		TextView textView = layout.findViewById(R.id.textView);

		imageView.setImageBitmap(bitmap);
		textView.setText(imageDesc);

		imageViewRemove.setOnClickListener(view -> {
			presenter.removeAttachment(responseAttachment);
			layoutAttachmentHolder.removeView(layout);
		});

		imageView.setOnClickListener(view -> {
			ImageViewerActivity.bitmap = bitmap;
			Intent mIntent = new Intent(this, ImageViewerActivity.class);
			startActivity(mIntent);
		});

		layoutAttachmentHolder.addView(layout);
	}

	/**
	 * Each edit of the plain response field is pushed to the presenter, which therefore always
	 * holds the latest text.
	 */
	private void setUpResponseTextListener() {
		AppTextInputEditText editTextResponse = findViewById(R.id.editTextResponseText);
		editTextResponse.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				presenter.setResponseText(String.valueOf(editable));
			}
		});
	}

	/**
	 * presenter.isValid decides whether to continue. The confirmed submission sends responseType,
	 * NORMAL unless the additional-answer button switched it to ADDNL.
	 */
	private void performSubmit() {
		if (!presenter.isValid()) {
			return;
		}
		ConfirmationAlert.show(this, "Confirmation", "Do you want to submit this response?", "Yes", "No", action -> {
			if (action.equals(ConfirmationAlert.ACTION_YES)) {
				presenter.submitResponse(responseType);
			}
		});
	}

	/**
	 * Hides the lock switch and the answer form first. ACTIVE shows the lock switch, and BLOCKED
	 * by the current user opens the form and sets the back-press lock. Any other status, or a lock
	 * held by someone else, leaves both hidden.
	 */
	private void setAnswerSection(Question question) {
		showSwitch(false);
		showAnswerSection(false);
		if (question.getStatus().equals("ACTIVE")) {
			showSwitch(true);
		} else if (!question.getStatus().equals("REJECTED") && question.getStatus().equals("BLOCKED")) {
			CachedData cachedData = CachedData.getInstance();
			if (question.getBlockedBy() == cachedData.getLoggedInUser().getUserSeq()) {
				showAnswerSection(true);
				blockPage(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isDoubtBlockedByMe) {
			showAlertMessage("Alert", "You are blocked this doubt for answering. Please respond to the doubt before you move to another screen.",
					false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Nothing reaches the presenter unless Yes is chosen.
	 */
	private void confirmMarkAsSpam() {
		ConfirmationAlert.show(this, "Confirmation", "Do you want to mark this doubt as Silly Question?", "Yes", "No",
				action -> {
					if (action.equals(ConfirmationAlert.ACTION_YES)) {
						presenter.markDoubtAsSpam();
					}
				});
	}

	/**
	 * Follows the same confirmation pattern as confirmMarkAsSpam, calling markDoubtAsAdvanced
	 * instead.
	 */
	private void confirmMarkAsAdvanced() {
		ConfirmationAlert.show(this, "Confirmation", "Do you want to mark this doubt as Out of Syllabus?", "Yes", "No",
				action -> {
					if (action.equals(ConfirmationAlert.ACTION_YES)) {
						presenter.markDoubtAsAdvanced();
					}
				});
	}

	/**
	 * Cancelling puts the unblock switch back to off, so the switch never stays on without a
	 * matching request.
	 */
	private void confirmUnblockDoubt() {
		ConfirmationAlert.show(this, "Confirmation", "Do you want to unblock this doubt?", "Yes", "No",
				action -> {
					if (action.equals(ConfirmationAlert.ACTION_YES)) {
						presenter.unblockDoubt();
					} else
						checkUnblockSwitch(false);
				});
	}

	@Override
	public void checkBlockSwitch(boolean isChecked) {

	}

	@Override
	public Context getActivityContext() {
		return this;
	}

	/**
	 * Fires when the scribbler returns RESULT_OK and proposes a default description numbered after
	 * the pending images. For example, a comment with 2 pending images for that response suggests
	 * "Image 3", and an answer with none suggests "Image 1". The edited image is read from
	 * ScribblerActivity.resultBitmap.
	 */
	private void registerActivityListener() {
		scribblerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK) {

				int sqNo = callFor.equals("COMMENT") ? (commentAttachments != null && commentAttachments.containsKey(commentResponseSeq) ? commentAttachments.get(commentResponseSeq).size() : 0) + 1 : presenter.getResponseAttachmentCount() + 1;

				TextInputPopup textInputPopup = new TextInputPopup(this);
				textInputPopup.setPositiveBtnName("SUBMIT");
				textInputPopup.setNegativeBtnName("CANCEL");
				textInputPopup.show("Image Description", "Enter description", null, true, "Image " + sqNo,
						(action, description) -> {
							if (action.equals(TextInputPopup.ACTION_SUBMIT)) {
								if (callFor.equals("COMMENT"))
									addCommentImageRow(ScribblerActivity.resultBitmap, description);
								else
									addImageRow(ScribblerActivity.resultBitmap, description);
							}
						});
			}
		});
	}

	/**
	 * Tapping the header collapses or expands the question body and flips the arrow icon.
	 */
	private void handleSections() {
		LinearLayout linearLayoutQuestionSectionHeader = findViewById(R.id.linearLayoutQuestionSectionHeader);
		LinearLayout linearLayoutQuestionSection = findViewById(R.id.linearLayoutQuestionSection);
		ImageView imageViewQuestionSecArrow = findViewById(R.id.imageViewQuestionSecArrow);
		linearLayoutQuestionSectionHeader.setOnClickListener(view -> {
			if (linearLayoutQuestionSection.getVisibility() == View.VISIBLE) {
				linearLayoutQuestionSection.setVisibility(View.GONE);
				imageViewQuestionSecArrow.setImageDrawable((getDrawable(R.drawable.design_ic_down)));
			} else {
				linearLayoutQuestionSection.setVisibility(View.VISIBLE);
				imageViewQuestionSecArrow.setImageDrawable((getDrawable(R.drawable.design_ic_up)));
			}
		});
	}


	/**
	 * Shows or hides the red lock notice that setDoubtDetails formats.
	 */
	private void showHideBlockedMessage(boolean show) {
		LinearLayout linearLayoutError = findViewById(R.id.linearLayoutError);
		linearLayoutError.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only ever hides the rating block, once the doubt has at least one answer. Otherwise it keeps
	 * whatever visibility the layout gives it.
	 */
	private void showQuestionRatingSection() {
		LinearLayout questionRatingLayout = findViewById(R.id.linearLayoutQuestionRating);

		if (question.getResponseCount() > 0) {
			questionRatingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The image is always recorded under commentResponseSeq, even if no holder is set to draw the
	 * row. For example, a second image for response 12 is appended to that response's list, giving
	 * two.
	 */
	private void addCommentImageRow(Bitmap bitmap, String imageDesc) {
		@SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.image_desc_with_remove, null);
		ImageView imageView = layout.findViewById(R.id.imageView);
		ImageView imageViewRemove = layout.findViewById(R.id.imageViewRemove);
		TextView textView = layout.findViewById(R.id.textView);

		imageView.setImageBitmap(bitmap);
		textView.setText(imageDesc);

		imageView.setOnClickListener(view -> {
			ImageViewerActivity.bitmap = bitmap;
			Intent mIntent = new Intent(this, ImageViewerActivity.class);
			startActivity(mIntent);
		});
		if (commentAttachmentHolder != null)
			commentAttachmentHolder.addView(layout);

		// Adds to an existing list instead of replacing it, so the list object stored in the map
		// is the one later removals change.
		if (commentAttachments == null)
			commentAttachments = new HashMap<>();
		ReplyAttachment attachment = new ReplyAttachment();
		attachment.setAttachmentDesc(imageDesc);
		attachment.setAttachmentLocalBitmap(bitmap);
		ArrayList<ReplyAttachment> attachments = new ArrayList<>();
		if (commentAttachments.containsKey(commentResponseSeq))
			attachments = commentAttachments.get(commentResponseSeq);
		attachments.add(attachment);
		commentAttachments.put(commentResponseSeq, attachments);
		// Removing a row detaches its view and drops its image from the list sent with the reply.
		ArrayList<ReplyAttachment> rowList = attachments;
		imageViewRemove.setOnClickListener(view -> {
			commentAttachmentHolder.removeView(layout);
			rowList.remove(attachment);
		});
	}

	/**
	 * Only coordinators can see this block, and only while the response section is hidden, so it
	 * never sits beside an open answer form.
	 */
	private void showAdditionalAnswerSection() {
		LinearLayoutCompat linearLayoutAdditional = findViewById(R.id.linearLayoutAddAddnlAnsSection);
		LinearLayout linearLayoutResponseSection = findViewById(R.id.linearLayoutResponseSection);
		linearLayoutAdditional.setVisibility(View.GONE);
		if (CachedData.getInstance().getLoggedInUser().getUserRoles().equals("COORDINATOR")) {
			if (linearLayoutResponseSection.getVisibility() != View.VISIBLE)
				linearLayoutAdditional.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checked means comments are turned off, so "NO" is sent; unchecked sends "YES".
	 */
	private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			presenter.turnOffComment(isChecked ? "NO" : "YES");
		}
	};

	/**
	 * Follows the same inverted mapping for the whole comment section: checked sends "NO" and
	 * unchecked sends "YES".
	 */
	private final CompoundButton.OnCheckedChangeListener switchCommentSectionListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			presenter.hideCommentSection(isChecked ? "NO" : "YES");
		}
	};

	/**
	 * Resets the comment area, decides which reply controls show, and wires the reply buttons to
	 * the last answer. It then lists every existing reply.
	 */
	private void setCommentSection(Question question) {
		TextView textViewCommentCount = findViewById(R.id.textViewCommentCount);
		ImageView imageViewReplySecArrow = findViewById(R.id.imageViewReplySecArrow);
		editTextReplyText = findViewById(R.id.editTextReplyText);
		Button buttonCameraReply = findViewById(R.id.buttonCameraReply);
		Button buttonBrowseReply = findViewById(R.id.buttonBrowseReply);
		Button buttonSubmitReply = findViewById(R.id.buttonSubmitReply);
		LinearLayout layoutReplyArea = findViewById(R.id.linearLayoutReplyArea);
		LinearLayout layoutReplySecction = findViewById(R.id.linearLayoutReplySectionHeader);
		LinearLayout layoutReplySecctionLayout = findViewById(R.id.linearLayoutReplySection);
		LinearLayout layoutReplyLayout = findViewById(R.id.linearLayoutReplyLayout);
		LinearLayout layoutCommentHolder = findViewById(R.id.linearLayoutCommentAttachmentHolder);
		LinearLayout layoutReplyHolder = findViewById(R.id.linearLayoutReplyHolder);

		buttonCameraReply.setVisibility(View.GONE);
		buttonBrowseReply.setVisibility(View.GONE);
		layoutReplyArea.setVisibility(View.GONE);
		layoutReplyLayout.setVisibility(View.GONE);
		layoutCommentHolder.removeAllViews();
		layoutReplyHolder.removeAllViews();
		// The images picked for a reply go with the holder, so a posted reply's are not sent again.
		commentAttachments = null;

		// The reply area appears only when the comment section is displayed and at least one
		// answer exists.
		if (question.isCommentSectionDisplayed() && question.getResponseCount() > 0)
			layoutReplyArea.setVisibility(View.VISIBLE);
		// Replies and reply images always target the last answer. With three answers, that is the
		// one at index 2.
		final Response response = question.getResponseAt(question.getResponseCount() - 1);
		// The reply box, with its camera and browse buttons for reply images, needs comments
		// allowed and replies allowed.
		if (question.isCommentsAllowed() && question.isReplayAllowed()) {
			layoutReplyLayout.setVisibility(View.VISIBLE);
			buttonCameraReply.setVisibility(View.VISIBLE);
			buttonBrowseReply.setVisibility(View.VISIBLE);
		}
		// For example, four replies shows "Comments (4)".
		textViewCommentCount.setText("Comments (" + question.getReplyCount() + ")");
		layoutReplySecction.setOnClickListener(view -> {
			if (layoutReplySecctionLayout.getVisibility() == View.VISIBLE) {
				layoutReplySecctionLayout.setVisibility(View.GONE);
				imageViewReplySecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_down));
			} else {
				layoutReplySecctionLayout.setVisibility(View.VISIBLE);
				imageViewReplySecArrow.setImageDrawable(getDrawable(R.drawable.design_ic_up));
			}
		});
		// Blank or whitespace-only text is flagged and not sent. Otherwise the confirmed reply
		// carries the trimmed text plus any images filed under the last answer's sequence.
		buttonSubmitReply.setOnClickListener(view -> {
			if (TextUtils.isEmpty(editTextReplyText.getText().toString().trim())) {
				editTextReplyText.setError("Required");
				editTextReplyText.requestFocus();
			} else {
				ConfirmationAlert.show(this, "Confirmation", "Do you want to submit this reply?", "Yes", "No",
						action -> {
							if (action.equals(ConfirmationAlert.ACTION_YES)) {
								ArrayList<ReplyAttachment> attachments = new ArrayList<>();
								if (commentAttachments != null && commentAttachments.containsKey(response.getResponseSeq()))
									attachments = commentAttachments.get(response.getResponseSeq());
								presenter.submitReply(response.getResponseSeq(), editTextReplyText.getText().toString().trim(), attachments);
							}
						});
			}

		});
		// The holder and key are set before the launch, so the returning image lands in this
		// section and under this response.
		buttonCameraReply.setOnClickListener(view -> {

			commentAttachmentHolder = layoutCommentHolder;
			commentResponseSeq = response.getResponseSeq();

			cameraUri = createTempCameraUriFile();
			callFor = "COMMENT";
			if (cameraUri != null)
				cameraLauncher.launch(cameraUri);
		});

		// Sets up the same holder and key as the camera button, but picks from the gallery
		// instead.
		buttonBrowseReply.setOnClickListener(view -> {
			commentAttachmentHolder = layoutCommentHolder;
			commentResponseSeq = response.getResponseSeq();
			callFor = "COMMENT";
			imageBrowseLauncher.launch("image/*");
		});

		setResponseReply(question, layoutReplyHolder);
	}

	/**
	 * Sets the editor's size and padding and wires every toolbar button to one formatting command
	 * on the editor.
	 */
	private void setRichTextEditor() {
		RichEditor mEditor = findViewById(R.id.richTextEditor);
		mEditor.setEditorHeight(200);
		mEditor.setEditorFontSize(22);
		mEditor.setPadding(10, 10, 10, 10);

		mEditor.setOnTextChangeListener(text -> logEditorText());

		findViewById(R.id.action_undo).setOnClickListener(v -> {
			mEditor.undo();
			logEditorText();
		});

		findViewById(R.id.action_redo).setOnClickListener(v -> {
			mEditor.redo();
			logEditorText();
		});

		findViewById(R.id.action_bold).setOnClickListener(v -> {
			mEditor.setBold();
			logEditorText();
		});

		findViewById(R.id.action_italic).setOnClickListener(v -> {
			mEditor.setItalic();
			logEditorText();
		});

		findViewById(R.id.action_subscript).setOnClickListener(v -> {
			mEditor.setSubscript();
			logEditorText();
		});

		findViewById(R.id.action_superscript).setOnClickListener(v -> {
			mEditor.setSuperscript();
			logEditorText();
		});

		findViewById(R.id.action_strikethrough).setOnClickListener(v -> {
			mEditor.setStrikeThrough();
			logEditorText();
		});

		findViewById(R.id.action_underline).setOnClickListener(v -> {
			mEditor.setUnderline();
			logEditorText();
		});

		findViewById(R.id.action_heading1).setOnClickListener(v -> {
			mEditor.setHeading(1);
			logEditorText();
		});

		findViewById(R.id.action_heading2).setOnClickListener(v -> {
			mEditor.setHeading(2);
			logEditorText();
		});

		findViewById(R.id.action_heading3).setOnClickListener(v -> {
			mEditor.setHeading(3);
			logEditorText();
		});

		findViewById(R.id.action_heading4).setOnClickListener(v -> {
			mEditor.setHeading(4);
			logEditorText();
		});

		findViewById(R.id.action_heading5).setOnClickListener(v -> {
			mEditor.setHeading(5);
			logEditorText();
		});

		findViewById(R.id.action_heading6).setOnClickListener(v -> {
			mEditor.setHeading(6);
			logEditorText();
		});

		// Each color button keeps its own toggle. The first tap applies red, the next black, and
		// so on alternately.
		findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
			private boolean isChanged;

			@Override
			public void onClick(View v) {
				mEditor.setTextColor(isChanged ? Color.BLACK : Color.RED);
				isChanged = !isChanged;
				logEditorText();
			}
		});

		// Alternates the same way between a yellow highlight and white, starting with yellow.
		findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
			private boolean isChanged;

			@Override
			public void onClick(View v) {
				mEditor.setTextBackgroundColor(isChanged ? Color.WHITE : Color.YELLOW);
				isChanged = !isChanged;
				logEditorText();
			}
		});

		findViewById(R.id.action_indent).setOnClickListener(v -> {
			mEditor.setIndent();
			logEditorText();
		});

		findViewById(R.id.action_outdent).setOnClickListener(v -> {
			mEditor.setOutdent();
			logEditorText();
		});

		findViewById(R.id.action_align_left).setOnClickListener(v -> {
			mEditor.setAlignLeft();
			logEditorText();
		});

		findViewById(R.id.action_align_center).setOnClickListener(v -> {
			mEditor.setAlignCenter();
			logEditorText();
		});

		findViewById(R.id.action_align_right).setOnClickListener(v -> {
			mEditor.setAlignRight();
			logEditorText();
		});

		findViewById(R.id.action_blockquote).setOnClickListener(v -> {
			mEditor.setBlockquote();
			logEditorText();
		});

		findViewById(R.id.action_insert_bullets).setOnClickListener(v -> {
			mEditor.setBullets();
			logEditorText();
		});

		findViewById(R.id.action_insert_numbers).setOnClickListener(v -> {
			mEditor.setNumbers();
			logEditorText();
		});
	}

	private void logEditorText() {
	}

}

/*
 * Shows one mentor's profile, the doubt they currently hold locked, and a filterable list of their
 * doubts, and lets a coordinator open a doubt, unlock it, or suspend, remove or edit the mentor.
 * The activity is the view for MentorDoubtPresenter. onCreate builds the presenter from the
 * mentor_seq extra and asks it for the mentor details, the locked doubt, the subjects and the
 * first list. The presenter answers through the MentorDoubtListener callbacks, such as
 * setMentorDetails, setLockedQuestionData, setSubjects and setData. Both dropdowns read and write
 * selectedSubject and selectedType, so every reload carries both current filters. Row taps come
 * back from MentorDoubtAdapter as a position, which is looked up in the presenter.
 */
package com.belsalor.doubtclearingapp.mentorcoord.mentordoubts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.managementor.EditMentorsActivity;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

public class MentorDoubtActivity extends AppCompatActivity implements MentorDoubtListener {

    private MentorDoubtPresenter presenter;
    private ProgressBar progressBar;
    private TextView textViewError;
    private MentorDoubtAdapter adapter;
    private AutoCompleteTextView autoCompleteTextViewSubject;
    private AutoCompleteTextView autoCompleteTextViewStatusFilter;
    /**
     * Subject seq sent as the subject filter. It is -1 until a subject is picked, which is the
     * same value the first load passes.
     */
    private int selectedSubject = -1;
    /**
     * Read from the mentor_seq extra, and -1 when that extra is absent. It is given to the
     * presenter once and later passed on to EditMentorsActivity.
     */
    private int mentorSeq = -1;
    /**
     * Stored by setMentorDetails only so the edit screen can receive it. It stays null until the
     * mentor details have been delivered.
     */
    private String mentorName;
    /**
     * Status code sent with every load. It always holds one of the codes built in
     * setupDoubtFilterDropdown and starts at ALL.
     */
    private String selectedType = "ALL";
    /**
     * Checked in onResume: when true, the list is reloaded once with the current filters and the
     * flag is cleared. Because it is public and static, any class can set it without a reference
     * to this activity, and one value is shared by all instances.
     */
    public static boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentor_doubt);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();

        // A missing extra gives -1, and that -1 then reaches the presenter and every later call
        // that uses the seq.
        mentorSeq = getIntent().getIntExtra("mentor_seq", -1);
        presenter = new MentorDoubtPresenter(this,mentorSeq);

        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        textViewError = findViewById(R.id.textViewError);
        autoCompleteTextViewSubject = findViewById(R.id.autoCompleteTextViewSubject);
        autoCompleteTextViewStatusFilter = findViewById(R.id.autoCompleteTextViewStatusFilter);

        // setData writes straight into adapter, so the adapter is created before any load is
        // requested from the presenter.
        setUpRecyclerView();
        // Hidden at start and shown only by setLockedQuestionData, so a mentor with no locked
        // doubt keeps the section hidden.
        showHideLockedQuestionSection(false);
        setupMentorOptionMenu();

        setupDoubtFilterDropdown();
        presenter.loadMentorDetails(mentorSeq);
        presenter.loadLockedDoubtDetails(mentorSeq);
        presenter.loadSubject();

        presenter.loadData(-1, selectedType);
        // Cleared here so that a flag left true earlier does not trigger a second load in the
        // onResume that always follows onCreate.
        isLoad = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when flagged, keeping both filters. A plain return to this screen keeps the
        // list already shown.
        if ( isLoad ) {
            isLoad = false;
            presenter.loadData(selectedSubject, selectedType);
        }
    }

    private void setupToolbar() {
        Toolbar mToolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle("Mentor Details");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow acts like the back button, and the call still falls through to super.
        if( item.getItemId()==android.R.id.home ){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The divider takes the layout manager's orientation, which is vertical by default, so
        // lines are drawn between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new MentorDoubtAdapter(this);
        recyclerView.setAdapter(adapter);
        // Only the ROW action is handled. The position is resolved through the presenter, so this
        // relies on the list last passed to setData being in the same order as the presenter's
        // list.
        adapter.setAdapterListener((action, clickedPosition) -> {
            if ( action.equals("ROW") ) {
                Intent  doubtDetailsActivityIntent = new Intent(MentorDoubtActivity.this, ResponseDoubtActivity.class);
                doubtDetailsActivityIntent.putExtra("doubt_seq",presenter.getDoubtAt(clickedPosition).getQuestionSeq());
                doubtDetailsActivityIntent.putExtra("mode","coord");
                startActivity(doubtDetailsActivityIntent);
            }
        });
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPageError(boolean isShow) {
        textViewError.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setData(ArrayList<Question> data)
    {
        adapter.setQuestionList(data);
    }

    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(MentorDoubtActivity.this, title, message, null);
    }

    @Override
    public void setMentorDetails(Mentor mentor) {
        // Views are looked up on every call instead of being cached in fields, so this can run any
        // number of times.
        ImageView imageViewProfilePic = findViewById(R.id.imageViewProfilePic);
        TextView textViewProfileShortName = findViewById(R.id.textViewProfilePic);
        TextView textViewName = findViewById(R.id.textViewName);
        TextView textViewRating = findViewById(R.id.textViewRating);
        TextView textViewAnswerCount = findViewById(R.id.textViewAnswerCount);
        TextView textViewAcceptedCount = findViewById(R.id.textViewAcceptedCount);
        TextView textViewRejectedCount = findViewById(R.id.textViewRejectedCount);
        TextView textViewPendingCount = findViewById(R.id.textViewPendingCount);
        TextView textViewPoints = findViewById(R.id.textViewPoints);
        LinearLayout linearLayoutSubjectHolder = findViewById(R.id.linearLayoutSubjectHolder);

        // Initials are shown first. The picture replaces them only after a non-null bitmap
        // arrives.
        imageViewProfilePic.setVisibility(View.GONE);
        textViewProfileShortName.setVisibility(View.VISIBLE);

        // Kept for the Edit menu item. Until this runs, that item passes a null name.
        mentorName = mentor.getMentorName();
        textViewName.setText(mentor.getMentorName());
        textViewProfileShortName.setText(StringUtil.getProfileShortName(mentor.getMentorName()));
        textViewAnswerCount.setText(String.valueOf(mentor.getTotalAnswered()));
        textViewAcceptedCount.setText(String.valueOf(mentor.getAcceptedCount()));
        textViewRejectedCount.setText(String.valueOf(mentor.getRejectedCount()));
        textViewPendingCount.setText(String.valueOf(mentor.getPendingCount()));
        textViewPoints.setText(String.valueOf(mentor.getPointsEarned()));
        textViewRating.setText(String.valueOf(mentor.getRating()));

        // No download is started when the URL is null or empty, so the initials stay.
        if ( !TextUtils.isEmpty(mentor.getProfilePicUrl()) ) {
            ImageDownloader imageDownloader = new ImageDownloader(mentor.getProfilePicUrl());
            imageDownloader.loadBitmapImage((bitmap) -> {
                try {
                    // The view changes go through runOnUiThread, so they run on the main thread
                    // whichever thread delivers the download callback.
                    runOnUiThread(() -> {
                        if (bitmap != null) {
                            imageViewProfilePic.setVisibility(View.VISIBLE);
                            textViewProfileShortName.setVisibility(View.GONE);
                            // The raw bitmap is set first and then replaced by the circular one
                            // when getCircleBitmap returns non-null, so a failed crop still shows
                            // the square picture.
                            imageViewProfilePic.setImageBitmap(bitmap);
                            Bitmap bitmapCircle = ImageUtil.getCircleBitmap(bitmap);
                            if ( bitmapCircle != null)
                                imageViewProfilePic.setImageBitmap(bitmapCircle);
                        } else {
                            // A null bitmap puts the initials back in place of the picture.
                            imageViewProfilePic.setVisibility(View.GONE);
                            textViewProfileShortName.setVisibility(View.VISIBLE);
                        }
                    });
                } catch ( Exception ex ) {}
            });
        }

        // Cleared first so that a repeated call replaces the subject chips instead of adding a
        // second set.
        linearLayoutSubjectHolder.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for ( Subject subject : mentor.getSubjectList() ) {
            // Inflated with no parent, so no layout params come from the XML. They are set by
            // hand, with a 10 pixel right margin separating the chips.
            TextView textview = (TextView) inflater.inflate(R.layout.subject_display_layout, null, false);
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.setMargins(0,0,10,0);
            textview.setLayoutParams(linearLayoutParam);
            textview.setText(subject.getSubjectName());
            linearLayoutSubjectHolder.addView(textview);
        }
    }

    @Override
    public void showMentorDetailsProgress(boolean isShow) {
        ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmerFrameLayoutMentorDetails);
        LinearLayout linearLayout5 = findViewById(R.id.linearLayout5);

        // While loading, the details block is INVISIBLE rather than GONE, so it keeps its space
        // and the layout does not jump when the shimmer stops.
        if ( isShow ) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            linearLayout5.setVisibility(View.INVISIBLE);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
            linearLayout5.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void showHideLockedQuestionSection(boolean isShow) {
        LinearLayout linearLayoutLockedDoubt = findViewById(R.id.linearLayoutLockedDoubt);
        linearLayoutLockedDoubt.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubjects(ArrayList<Subject> subjects, ArrayList<String> subjectNames) {
        // Only the names are shown. The Subject list goes to the listener to turn a picked
        // position back into a seq.
        SpinnerAdapter subjectAdapter = new SpinnerAdapter(this, subjectNames);
        autoCompleteTextViewSubject.setAdapter(subjectAdapter);
        setUpSubjectListener(subjects);
    }

    private void setUpSubjectListener(final ArrayList<Subject> subjects ) {
        autoCompleteTextViewSubject.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes subjects, so subjects and subjectNames must be in the
            // same order. The chosen status filter is kept.
            selectedSubject = subjects.get(position).getSubjectSeq();
            presenter.loadData(selectedSubject, selectedType);
        });
    }

    @Override
    public void setLockedQuestionData(Question question) {
        TextView textViewLockedQuestionTime = findViewById(R.id.textViewLockedQuestionTime);
        TextView textViewLockedQuestionDate = findViewById(R.id.textViewLockedQuestionDate);
        TextView textViewLockedQuestionSubject = findViewById(R.id.textViewLockedQuestionSubject);
        TextView textViewLockedQuestionTopic = findViewById(R.id.textViewLockedQuestionTopic);
        TextView textViewLockedQuestionLikeCount = findViewById(R.id.textViewLockedQuestionLikeCount);
        TextView textViewLockedQuestionText = findViewById(R.id.textViewLockedQuestionText);
        Button buttonUnlock = findViewById(R.id.buttonUnlock);

        // getBlockedOn is split on single spaces. For example, a value with parts A B C gives the
        // date A and the time "B C", while a value with only A B gives the date A and an empty
        // time.
        textViewLockedQuestionTime.setText(getTimeFromDatetime(question.getBlockedOn()));
        textViewLockedQuestionDate.setText(getDateFromDatetime(question.getBlockedOn()));
        textViewLockedQuestionSubject.setText(question.getSubjectName());
        textViewLockedQuestionTopic.setText(question.getTopicName());
        textViewLockedQuestionLikeCount.setText(String.valueOf(question.getLikeCount()));
        textViewLockedQuestionText.setText(question.getQuestionText());

        // Each call sets a new click listener that captures this question, replacing the earlier
        // one, so Unlock always acts on the latest locked doubt.
        buttonUnlock.setOnClickListener((v)->{
            ConfirmationAlert.show(MentorDoubtActivity.this,
                    "Are you sure you want to unlock this question?",
                    "The mentor will lose the partially saved answer",
                    "Yes, UNLOCK",
                    "Cancel",
                    (action -> {
                        if ( action.equals(ConfirmationAlert.ACTION_YES)) {
                            // The unblock request goes to the presenter only after the user
                            // confirms with YES. Cancel does nothing.
                            presenter.unblockDoubt(question.getQuestionSeq());
                        }
                    }));
        });

        // Shown only after every field is filled, so no half-filled section appears.
        showHideLockedQuestionSection(true);
    }

    /**
     * The first space-separated part is returned. An empty string splits into one empty element,
     * so the result is then empty.
     */
    private String getDateFromDatetime(String datetime){
        String[] elements = datetime.split(" ");
        if ( elements.length > 0 ) {
            return elements[0];
        }
        return "";
    }

    /**
     * At least three parts are needed. The second and third are joined and any further parts are
     * ignored, so "A B C D" gives "B C".
     */
    private String getTimeFromDatetime(String datetime) {
        String[] elements = datetime.split(" ");
        if ( elements.length > 2 ) {
            return elements[1] + " " + elements[2];
        }
        return "";
    }

    private void setupMentorOptionMenu() {
        ImageView imageViewMentorMenu = findViewById(R.id.imageViewMentorMenu);

        imageViewMentorMenu.setOnClickListener( (view)-> {
            // The popup is anchored to the tapped menu icon.
            PopupMenu popup = new PopupMenu(MentorDoubtActivity.this, view);
            popup.getMenuInflater().inflate(R.menu.mentor_option_menu,popup.getMenu());
            popup.show();

            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menuSuspend) {
                    confirmSuspendMentor();
                }
                else if (item.getItemId() == R.id.menuRemove) {
                    confirmRemoveMentor();
                }
                else if (item.getItemId() == R.id.menuEdit) {
                    Intent intent = new Intent(MentorDoubtActivity.this, EditMentorsActivity.class);
                    // mentorSeq comes from the launch intent. mentorName is whatever
                    // setMentorDetails last stored.
                    intent.putExtra("mentor_seq", mentorSeq);
                    intent.putExtra("mentor_name", mentorName);
                    startActivity(intent);
                }
                // Returns true for every item, including ids none of the branches match, so every
                // click counts as handled.
                return true;
            });
        } );
    }

    private void confirmSuspendMentor() {
        ConfirmationAlert.show(MentorDoubtActivity.this,
                "Are you sure you want to suspend this mentor?",
                "",
                "Yes, Suspend",
                "Cancel",
                (action -> {
                    if ( action.equals(ConfirmationAlert.ACTION_YES)) {
                        // No seq is passed here. The presenter works with the mentorSeq it was
                        // given when it was built.
                        presenter.suspendMentor();
                    }
                }));
    }

    private void confirmRemoveMentor() {
        ConfirmationAlert.show(MentorDoubtActivity.this,
                "Are you sure you want to remove this mentor?",
                "",
                "Yes, Remove",
                "Cancel",
                (action -> {
                    if ( action.equals(ConfirmationAlert.ACTION_YES)){
                        presenter.removeMentor();
                    }
                }));
    }

    /**
     * Labels and codes are built as parallel lists, so a picked position maps to its code. For
     * example, position 2 is "Accepted" and gives ACCEPTED.
     */
    private void setupDoubtFilterDropdown() {
        final ArrayList<String> list = new ArrayList<>();
        final ArrayList<String> listCodes = new ArrayList<>();

        listCodes.add("ALL");
        list.add("All Answers");

        listCodes.add("PENDING");
        list.add("Pending");

        listCodes.add("ACCEPTED");
        list.add("Accepted");

        listCodes.add("REJECTED");
        list.add("Rejected");

        SpinnerAdapter statusAdapter = new SpinnerAdapter(this, list);
        autoCompleteTextViewStatusFilter.setAdapter(statusAdapter);
        autoCompleteTextViewStatusFilter.setOnItemClickListener((parent, view, position, id) -> {
            selectedType = listCodes.get(position);
            // The subject filter is kept, so the two dropdowns narrow the list together.
            presenter.loadData(selectedSubject, selectedType);
        });
    }

}

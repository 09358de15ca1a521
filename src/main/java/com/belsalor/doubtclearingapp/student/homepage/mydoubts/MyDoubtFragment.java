package com.belsalor.doubtclearingapp.student.homepage.mydoubts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.MyDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.popup.ConfirmationAlert;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.student.doubts.adddoubt.AddDoubtActivity;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;
import com.belsalor.doubtclearingapp.student.homepage.BackButtonListener;

import java.util.ArrayList;

public class MyDoubtFragment extends Fragment implements MyDoubtListener, BackButtonListener {

    // Reload flag
    public static boolean isLoadList;

    // Layout components
    private TextView textViewError;
    private TextView textViewAdd;
    private RelativeLayout relativeLayoutAddDoubtPopup;
    private LinearLayout linearLayoutSourceHolder;
    private AutoCompleteTextView autoCompleteTextViewSubject;
    private AutoCompleteTextView autoCompleteTextViewDoubt;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog progressDialog;

    // Counter Boxes
    private TextView textViewDoubtAsked;
    private TextView textViewDoubtResolved;
    private TextView textViewPointsEarned;

    // Network variables
    private MyDoubtPresenter presenter;

    // Adapter related
    private MyDoubtAdapter adapter;

    // Flag variables
    private boolean isScrollDownPossible = true;
    /**
     * Stays -1 until a subject is picked from the subject dropdown.
     */
    private int selectedSubject = -1;
    /**
     * Must be one of the ids in doubtFilterTextId; "ALL" matches the first dropdown entry.
     */
    private String selectedType = "ALL";
    public MyDoubtFragment() {
        // Required empty public constructor
    }

    public static MyDoubtFragment newInstance() {
        return new MyDoubtFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_doubt, container, false);

        // The presenter is created before the views are looked up, and the adapter is set up
        // before the first load, so setData always finds an adapter.
        presenter = new MyDoubtPresenter(this);

        // Set the UI variables
        textViewError = rootView.findViewById(R.id.textViewError);
        textViewAdd = rootView.findViewById(R.id.textViewAdd);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        textViewDoubtAsked = rootView.findViewById(R.id.textViewDoubtAsked);
        textViewDoubtResolved = rootView.findViewById(R.id.textViewDoubtResolved);
        textViewPointsEarned = rootView.findViewById(R.id.textViewPointsEarned);
        relativeLayoutAddDoubtPopup = rootView.findViewById(R.id.relativeLayoutAddDoubtPopup);
        linearLayoutSourceHolder = rootView.findViewById(R.id.linearLayoutSourceHolder);
        autoCompleteTextViewSubject = rootView.findViewById(R.id.autoCompleteTextViewSubject);
        autoCompleteTextViewDoubt = rootView.findViewById(R.id.autoCompleteTextViewDoubt);

        progressDialog = new ProgressDialog(getActivity(), R.style.PopupTheme);

        setUpRecyclerView(rootView); // Set up the doubt list


        // Set up the Array data for the Doubt Filter
        setupDoubtFilterDropdown();

        // Presenter , loading the subjects and network data.
        presenter.loadSubjects();
        presenter.loadType();
        // true is passed for a fresh load (start, refresh, filter change); false is passed only
        // from the scroll listener to load more.
        presenter.loadData(true, selectedSubject, selectedType);
        presenter.getCountData();

        // Set up view click listeners
        textViewAdd.setOnClickListener(view -> {
            showSourceList();
        });

        swipeRefresh.setOnRefreshListener(() -> {
            // A refresh reloads both the list and the counter boxes.
            presenter.loadData(true, selectedSubject, selectedType);
            presenter.getCountData();
        });

        return rootView;
    }


    private void showSourceList() {

        // The add button toggles: a second tap closes the popup, while opening goes through
        // presenter.checkForPendingDoubt instead of showing the popup directly.
        if (isAddDoubtChoicePopupShowing()) { // Shown so hide it
            showAddDoubtChoicePopup(false);
        } else {
            presenter.checkForPendingDoubt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the flag variable to true if list need to reloaded.
        // If true, perform reload operation and then set the variable to false.
        if (isLoadList) {
            // Cleared before reloading, so one request leads to exactly one reload.
            isLoadList = false;
            presenter.loadData(true, selectedSubject, selectedType);
            presenter.getCountData();
        }
    }


    private void setUpRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_layer));
        recyclerView.addItemDecoration(divider);

        adapter = new MyDoubtAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setAdapterListener((type, position) -> {

            if(type.equals("ROW")) {
                Intent intent = new Intent(getActivity(), ViewDoubtActivity.class);
                // Rows are read from the presenter, so its list must have the same order as the
                // one given to setData.
                intent.putExtra("doubt_seq", presenter.getMyDoubtAt(position).getQuestionSeq());
                // "YES" is sent only while the answer has not been viewed yet.
                intent.putExtra("update_view", presenter.getMyDoubtAt(position).isAnswerViewed() ? "NO" : "YES");
                startActivity(intent);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list is at the bottom. This runs on
                // every scroll state change there; paging is turned off before the request, so
                // only one page request is pending at a time and the reply turns it back on.
                if(!recyclerView.canScrollVertically(1) && isScrollDownPossible) {
                    // No further pages are loaded for the unrated filter.
                    if(selectedType.equals("UNRATED")) {
                        return;
                    }
                    isScrollDownPossible = false;
                    presenter.loadData(false, selectedSubject, selectedType);
                }
            }
        });
    }


    @Override
    public void showPageProgress(boolean show) {

        if (show) {

            swipeRefresh.setRefreshing(true);

        } else {

            swipeRefresh.setRefreshing(false);
        }
    }


    @Override
    public void showProgressBar(boolean show) {

        if (show) {

            progressDialog.setMessage("Loading...");
            progressDialog.show();

        } else {

            progressDialog.dismiss();
        }
    }


    @Override
    public void showPageError(boolean show, String message) {
        textViewError.setVisibility(show ? View.VISIBLE : View.GONE);

        // A null message keeps the text already shown and only changes visibility.
        if (message != null) {
            textViewError.setText(message);
        }

    }


    @Override
    public void setData(ArrayList<MyDoubts> myDoubtsArrayList) {
        adapter.setMyDoubtsArrayList(myDoubtsArrayList);
    }


    @Override
    public void showAlertMessage(String title, String message) {
        MessageAlert.show(getActivity(), title, message, null);
    }

    @Override
    public void showRatingWaitingPopup(String title, String message) {
        ConfirmationAlert.show(getActivity(), title, message, "Rate answer", "Later", action -> {
            if(action.equals(ConfirmationAlert.ACTION_YES)) {
                // With the filter set up here, "UNRATED" is at index 3. The check skips -1 (not
                // found) and index 0.
                int position = doubtFilterTextId.indexOf("UNRATED");

                if(position > 0) {
                    // Passing false sets the text without filtering, so the suggestion list does
                    // not drop down.
                    autoCompleteTextViewDoubt.setText(autoCompleteTextViewDoubt.getAdapter().getItem(position).toString(),
                            false);
                    // selectedType is updated as well, so later refreshes and scrolling use the
                    // same filter shown in the box.
                    selectedType = doubtFilterTextId.get(position);
                    presenter.loadData(true, selectedSubject, selectedType);
                }
            }

        });
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void onScrollLoadingEnabled(boolean canScrollDown) {
        isScrollDownPossible = canScrollDown;

    }

    @Override
    public void moveToAddDoubt(String typeId, String typeName) {
        Intent intent = new Intent(getActivity(), AddDoubtActivity.class);
        intent.putExtra("type_id", typeId);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
        // The popup is closed so it is not still open when the user returns to this screen.
        showAddDoubtChoicePopup(false);
    }


    @Override
    public void setPageCountValues(int asked, int resolved, int points) {
        textViewDoubtAsked.setText(String.valueOf(asked));
        textViewDoubtResolved.setText(String.valueOf(resolved));
        textViewPointsEarned.setText(String.valueOf(points));
    }


    @Override
    public void setTypeList(ArrayList<Metadata> typeList) {
        // Cleared first so that repeated calls do not stack duplicate choices.
        linearLayoutSourceHolder.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();

        for (Metadata type : typeList) {
            // Inflated with no parent, so layout params from the row XML are ignored; they are set
            // just below.
            TextView textView = (TextView) layoutInflater.inflate(R.layout.add_choice_text_selection, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, not dp, so the spacing changes with screen density.
            params.setMargins(52, 48, 52, 0);
            textView.setLayoutParams(params);
            textView.setText(type.getParamName());

            textView.setOnClickListener(view -> {
                moveToAddDoubt(type.getParamId(), type.getParamName());
            });

            linearLayoutSourceHolder.addView(textView);
        }
    }


    /**
     * Method to show the Popup view to add the Doubt.
     *
     * @param isShow - true if it has to show / false otherwise.
     */
    @Override
    public void showAddDoubtChoicePopup(boolean isShow) {
        // Update the visibility status of the popup
        relativeLayoutAddDoubtPopup.setVisibility(isShow ? View.VISIBLE : View.GONE);

        // Change the Add button icon based on the new change .
        Drawable addIcon = getResources().getDrawable(R.drawable.ic_baseline_add_24);
        // When hiding, the add icon is used again; the close icon appears only while the popup is
        // open.
        Drawable icon = isShow ? getResources().getDrawable(R.drawable.ic_baseline_close_24_white) : addIcon;

        textViewAdd.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }


    @Override
    public void setSubjects(ArrayList<Subject> subjectArrayList, ArrayList<String> subjectNames) {
        // Create an array adapter for the filter items and set into the dropdown.
        SpinnerAdapter arrayAdapter = new SpinnerAdapter(getActivity(), subjectNames);
        autoCompleteTextViewSubject.setAdapter(arrayAdapter);

        // The click index is used to read subjectArrayList, so entry i of subjectNames must label
        // entry i of subjectArrayList.
        setUpSubjectListener(subjectArrayList);
    }


    // Set the Subject item click listener
    private void setUpSubjectListener(ArrayList<Subject> subjectArrayList) {
        autoCompleteTextViewSubject.setOnItemClickListener((adapterView, view, index, l) -> {
            selectedSubject = subjectArrayList.get(index).getSubjectSeq();
            presenter.loadData(true, selectedSubject, selectedType);
        });
    }


    public boolean isAddDoubtChoicePopupShowing() {
        return relativeLayoutAddDoubtPopup.getVisibility() == View.VISIBLE ? true : false;
    }

    // ----------------------------------------------------------------------------------------
    // Defining the Doubt filter functionality
    // In this case the data is static so array lists are used to set the 'key' and 'value' for the
    // autocomplete box.
    // ----------------------------------------------------------------------------------------

    // Key for the filter drop down control
    private ArrayList<String> doubtFilterText = new ArrayList<>();
    /**
     * Parallel to doubtFilterText: entry i is the id sent to the presenter for the label at i.
     */
    private ArrayList<String> doubtFilterTextId = new ArrayList<>();

    private void setupDoubtFilterDropdown() {
        // The order matters: "ALL" must come first for the default selectedType, and the rating
        // popup looks up "UNRATED" by its index. The lists are fields, so they are cleared first
        // for a view created again for the same fragment.
        doubtFilterTextId.clear(); doubtFilterText.clear();
        doubtFilterTextId.add("ALL"); doubtFilterText.add("All My Doubts");
        doubtFilterTextId.add("SELF"); doubtFilterText.add("My Own Doubts");
        doubtFilterTextId.add("PLUS"); doubtFilterText.add("My +1 Doubts");
        doubtFilterTextId.add("UNRATED"); doubtFilterText.add("Not yet rated");

        // Create an array adapter for the filter items and set into the dropdown.
        SpinnerAdapter arrayAdapter = new SpinnerAdapter(getActivity(), doubtFilterText);
        autoCompleteTextViewDoubt.setAdapter(arrayAdapter);
        autoCompleteTextViewDoubt.setOnItemClickListener((adapterView, view, index, l) -> {
            selectedType = doubtFilterTextId.get(index);
            presenter.loadData(true, selectedSubject, selectedType);
        });
    }


    @Override
    public boolean onBackPressed() {
        if(isAddDoubtChoicePopupShowing()) {
            showAddDoubtChoicePopup(false);
            // true tells the caller that the back press was handled by closing the popup.
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Shows the student's bookmarked doubts as a paged, subject-filtered list that refreshes on swipe.
 * As the view in a presenter pair, it forwards user actions (first load, swipe, scrolling to the
 * bottom, picking a subject, tapping a row) to BookmarkPresenter, which calls back through
 * BookmarkListener to set the list, the total count, the errors, the spinner and the paging flag.
 * The fragment's paging flag and selected subject travel with every loadData call, so each refresh
 * or next page keeps the current filter.
 */
package com.belsalor.doubtclearingapp.student.homepage.bookmark;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.SpinnerAdapter;
import com.belsalor.doubtclearingapp.datamodel.BookmarkDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;

import java.util.ArrayList;

public class BookmarkFragment extends Fragment implements BookmarkListener {

	/**
	 * The scroll listener clears this when it asks for the next page, and the presenter clears it
	 * after a failed load or an empty page and sets it after a page with rows. It gates paging
	 * when the list reaches the bottom.
	 */
	private boolean isScrollDownPossible = true;
	/**
	 * -1 means no subject filter, which the presenter turns into a request without subject_seq.
	 * The first dropdown entry, "All Subjects", also carries -1, so choosing it clears the filter.
	 */
	private int selectedSubject = -1;

	private BookmarkPresenter presenter;
	private BookmarkAdapter adapter;
	private ProgressBar progressBar;
	private TextView textViewError, textViewPageHeaderNumber;
	private SwipeRefreshLayout swipeRefresh;

	private AutoCompleteTextView autoCompleteTextViewSubject;
	
	/**
	 * Static, so it is shared by every instance. Once something sets it to true, the next onResume
	 * of this fragment clears it and reloads the first page.
	 */
	public static boolean isLoadList = false;

	public static BookmarkFragment newInstance() {
		return new BookmarkFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookmark, container, false);

		// A new presenter is made each time the view is created, so its offset and list start
		// empty again with the new view.
		presenter = new BookmarkPresenter(this);

		progressBar = view.findViewById(R.id.progressBar);
		textViewError = view.findViewById(R.id.textViewError);
		textViewPageHeaderNumber = view.findViewById(R.id.textViewPageHeaderNumber);
		swipeRefresh = view.findViewById(R.id.swipeRefresh);
		autoCompleteTextViewSubject = view.findViewById(R.id.autoCompleteTextViewSubject);

		setUpRecyclerView(view);

		// The subject list and the first page are requested together. Their replies come back
		// through the same presenter callbacks, which tell them apart by API name.
		presenter.loadSubjects();
		presenter.loadData(true, selectedSubject);
		swipeRefresh.setOnRefreshListener(
				() -> presenter.loadData(true, selectedSubject)
		);

		return view;
	}

	private void setUpRecyclerView(View view) {
		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
				linearLayoutManager.getOrientation());
		Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider);
		dividerItemDecoration.setDrawable(horizontalDivider);
		recyclerView.addItemDecoration(dividerItemDecoration);

		adapter = new BookmarkAdapter(getActivity());
		recyclerView.setAdapter(adapter);

		// The adapter and the presenter hold the same list object after setData, so a row position
		// indexes the presenter's list directly.
		adapter.setAdapterListener((type, position) -> {
			if (type.equals("ROW")) {
				Intent intent = new Intent(getActivity(), ViewDoubtActivity.class);
				intent.putExtra("doubt_seq", presenter.getBookmarkDoubtAt(position).getQuestionSeq());
				startActivity(intent);
			}
		});

		// A scroll-state change while the list cannot scroll further down loads the next page.
		// Paging is turned off before the request, so the other state changes of the same fling
		// send nothing while it is pending; the presenter's reply turns it back on.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// canScrollVertically(1) is false both at the bottom of a long list and when all
				// rows fit on screen, so a short list can also ask for the next page on any
				// scroll-state change.
				if (!recyclerView.canScrollVertically(1)) {

					if (isScrollDownPossible) {
						isScrollDownPossible = false;
						presenter.loadData(false, selectedSubject);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so a single request to refresh produces only one
		// reload.
		if (isLoadList) {
			isLoadList = false;
			presenter.loadData(true, selectedSubject);
		}
	}

	@Override
	public void showProgressDialog(boolean show) {
		if (show) {
			swipeRefresh.setRefreshing(true);
		} else {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void showPageError(boolean show, String message) {
		// A null message keeps the text that was set before and only changes visibility.
		textViewError.setVisibility(show ? View.VISIBLE : View.GONE);
		if (message != null) textViewError.setText(message);
	}

	@Override
	public void setData(ArrayList<BookmarkDoubts> bookmarkDoubtsArrayList) {
	    adapter.setBookmarkDoubtsArrayList(bookmarkDoubtsArrayList);
	}

	@Override
	public void updateTotalRows(int total) {
	    // For example, a total of 12 shows as "(12)".
	    textViewPageHeaderNumber.setText("(" + total + ")");
	}

	@Override
	public void showAlertMessage(String title, String message) {
		MessageAlert.show(getActivity(), title, message, null);
	}

	@Override
	public Context getActivityContext() {
	    return getActivity();
	}

	/**
	 * This is the presenter's side of the paging flag described on isScrollDownPossible.
	 */
	@Override
	public void onScrollLoadingEnabled(boolean enabled) {
	    isScrollDownPossible = enabled;
	}

	@Override
	public void setSubjects(final ArrayList<Subject> subjectsArray, ArrayList<String> subjectNames) {
		SpinnerAdapter subjectAdapter = new SpinnerAdapter(getActivity(), subjectNames);
		autoCompleteTextViewSubject.setAdapter(subjectAdapter);

		setUpSubjectListener(subjectsArray);
	}

	/**
	 * The dropdown position indexes subjects, which is built in the same order as the names list,
	 * so position 0 gives the -1 "All Subjects" entry. Picking a subject reloads from the first
	 * page with that filter.
	 */
	private void setUpSubjectListener(final ArrayList<Subject> subjects) {
		autoCompleteTextViewSubject.setOnItemClickListener((parent, v, position, id) -> {
			selectedSubject = subjects.get(position).getSubjectSeq();
			presenter.loadData(true, selectedSubject);
		});
	}

}

/*
 * Binds bookmarked doubts to list rows showing the question, like count, subject and topic tags,
 * and an answered or unanswered label. The fragment supplies the list through
 * setBookmarkDoubtsArrayList and a click listener through setAdapterListener. Each row tap is
 * forwarded as type "ROW" with the holder's adapter position, which the fragment uses to look up
 * the doubt in the presenter's list.
 */
package com.belsalor.doubtclearingapp.student.homepage.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.BookmarkDoubts;

import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

	private ArrayList<BookmarkDoubts> bookmarkDoubtsArrayList;
	/**
	 * Each adapter keeps its own listener, read by its ViewHolders.
	 */
	private AdapterListener listener;
	private Context context;

	/**
	 * The holders read the outer adapter's listener when tapped, not a copy, so a listener set
	 * after the rows were created still receives the clicks.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textViewQuestion;
		public TextView textViewLikeCount;
		public TextView textViewSubject;
		public TextView textViewTopic;
		public TextView textViewAnswer;
		public TextView textViewUnAnswer;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
			textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);
			textViewAnswer = itemView.findViewById(R.id.textViewAnswer);
			textViewUnAnswer = itemView.findViewById(R.id.textViewUnAnswer);
			textViewSubject = itemView.findViewById(R.id.textViewSubject);
			textViewTopic = itemView.findViewById(R.id.textViewTopic);

			// The position is read at click time, so it reflects where the row sits now rather
			// than where it was first bound.
			itemView.setOnClickListener(v -> {
				if (listener != null) {
					listener.onClick("ROW", getAdapterPosition());
				}
			});
		}
	}

	public interface AdapterListener {
		public void onClick(String type, int position);
	}

	public BookmarkAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list reference and redraws every row. The presenter passes its own list
	 * here, so rows it appends later only appear after the next call to this method.
	 */
	public void setBookmarkDoubtsArrayList(ArrayList<BookmarkDoubts> bookmarkDoubtsArrayList) {
		this.bookmarkDoubtsArrayList = bookmarkDoubtsArrayList;
		notifyDataSetChanged();
	}

	public void setAdapterListener(AdapterListener adapterListener) {
		this.listener = adapterListener;
	}

	@Override
	public BookmarkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.bookmark_list_row, parent, false);

		return new ViewHolder(view);

	}

	@Override
	public void onBindViewHolder(BookmarkAdapter.ViewHolder holder, int position) {

		// The position is assumed valid for the current list, since getItemCount reports its size.
		BookmarkDoubts bookmarkDoubts = bookmarkDoubtsArrayList.get(position);

		holder.textViewQuestion.setText(bookmarkDoubts.getQuestionText());
		holder.textViewLikeCount.setText(String.valueOf(bookmarkDoubts.getLikeCount()));
		holder.textViewSubject.setText(bookmarkDoubts.getSubjectName());
		holder.textViewTopic.setText(bookmarkDoubts.getTopicName());
		// A subject or topic tag is hidden when its name is blank after trimming, so "  " hides
		// the tag while "Math" shows it.
		holder.textViewSubject.setVisibility(
				bookmarkDoubts.getSubjectName().trim().length() > 0 ? View.VISIBLE : View.GONE);
		holder.textViewTopic.setVisibility(
				bookmarkDoubts.getTopicName().trim().length() > 0 ? View.VISIBLE : View.GONE);
		// The two answer labels are set from the same flag, so exactly one of them is visible per
		// row.
		holder.textViewAnswer.setVisibility(bookmarkDoubts.isAnswered() ? View.VISIBLE : View.GONE);
		holder.textViewUnAnswer.setVisibility(bookmarkDoubts.isAnswered() ? View.GONE : View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		// Before any list has been set, the field is null and the list shows no rows.
		return (bookmarkDoubtsArrayList == null) ? 0 : bookmarkDoubtsArrayList.size();
	}
}

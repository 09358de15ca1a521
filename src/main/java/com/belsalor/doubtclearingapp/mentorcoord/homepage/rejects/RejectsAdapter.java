/*
 * Renders rejected doubts as list rows and reports taps back through one listener. The whole list
 * is handed in by setDoubtArrayList. Each row shows question, subject, topic, like count and
 * rating, plus a close control for doubts still in REJECTED status. A tap on the row reports "ROW"
 * and a tap on the close control reports "REMOVE", each with the row's adapter position at click
 * time.
 */
package com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.Question;

import java.util.ArrayList;

public class RejectsAdapter extends RecyclerView.Adapter<RejectsAdapter.ViewHolder> {
    /**
     * The action is either "ROW" or "REMOVE", and the position indexes the list last passed to
     * setDoubtArrayList.
     */
    public interface AdapterListener {
        public void onClick(String action, int position);
    }

    private ArrayList<Question> doubtArrayList;
    /**
     * Each RejectsAdapter keeps its own listener, read by its ViewHolders.
     */
    private AdapterListener listener;

    /**
     * Keeps the caller's list itself, so the caller's indexes line up with adapter positions.
     * Every row is redrawn.
     */
    public void setDoubtArrayList(ArrayList<Question> doubtArrayList) {
        this.doubtArrayList = doubtArrayList;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.reject_list_row, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        Question question = doubtArrayList.get(position);
        holder.textViewQuestion.setText(question.getQuestionText());
        holder.textViewSubject.setText(question.getSubjectName());
        holder.textViewTopic.setText(question.getTopicName());
        holder.textViewLikeCount.setText(String.valueOf(question.getLikeCount()));

        // Reset to hidden first because holders are recycled; otherwise a row bound earlier to a
        // REJECTED doubt would keep its close control. A null or empty status leaves it hidden.
        holder.textViewClose.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(question.getRejectedDoubtResolutionStatus()) && question.getRejectedDoubtResolutionStatus().equals("REJECTED")){
            holder.textViewClose.setVisibility(View.VISIBLE);

        }
        // A rating of zero or below shows "No Rating"; a positive rating is appended after "Answer
        // ".
        if (question.getRating() > 0){
            holder.textViewRating.setText("Answer " + question.getRating());
        }
        else {
            holder.textViewRating.setText("No Rating");

        }
    }
    @Override
    public int getItemCount() {
        // Zero rows until a list has been set.
        return (doubtArrayList == null ? 0: doubtArrayList.size());
    }


    /**
     * Not static, so its click handlers read the adapter's listener at click time, including a
     * listener set after the holder was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewQuestion;
        public TextView textViewSubject;
        public TextView textViewTopic;
        public TextView textViewLikeCount;
        public TextView textViewRating;
        public TextView textViewClose;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            textViewSubject = itemView.findViewById(R.id.textViewSubject);
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);
            textViewRating = itemView.findViewById(R.id.textViewRating);
            textViewClose = itemView.findViewById(R.id.textViewClose);

            itemView.setOnClickListener(v -> {
                if (listener != null){
                    listener.onClick("ROW", getAdapterPosition());
                }
            });
            textViewClose.setOnClickListener(v -> {
                if (listener != null){
                    listener.onClick("REMOVE", getAdapterPosition());
                }
            });
        }
    }
}

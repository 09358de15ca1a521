/*
 * Binds a list of Question rows and reports each row tap as the action "ROW" with that row's
 * position. setQuestionList swaps the whole list and redraws it, and a null list shows no rows.
 * Each row shows the subject, topic, question text, like count, a rating label and exactly one of
 * the accepted, rejected or pending badges.
 */
package com.belsalor.doubtclearingapp.mentorcoord.mentordoubts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.Question;

import java.util.ArrayList;

public class MentorDoubtAdapter extends RecyclerView.Adapter<MentorDoubtAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, because it is assigned without a copy. It is null
     * until setQuestionList is called.
     */
    private ArrayList<Question> questionList;
    private Context context;
    /**
     * Each adapter keeps its own listener, read by its ViewHolders.
     */
    private AdapterListener listener;

    public MentorDoubtAdapter(Context context) {
        this.context = context;
    }

    public void setQuestionList(ArrayList<Question> data) {
        // notifyDataSetChanged rebinds every row, since no difference between the old and new
        // lists is worked out.
        this.questionList = data;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener l) {
        listener = l;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textViewAccepted;
        public TextView textViewRejected;
        public TextView textViewPending;
        public TextView textViewSubject;
        public TextView textViewTopic;
        public TextView textViewLikeCount;
        public TextView textViewQuestion;
        public TextView textViewRating;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewAccepted = itemView.findViewById(R.id.textViewAccepted);
            textViewRejected = itemView.findViewById(R.id.textViewRejected);
            textViewPending = itemView.findViewById(R.id.textViewPending);
            textViewSubject = itemView.findViewById(R.id.textViewSubject);
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);
            textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            textViewRating = itemView.findViewById(R.id.textViewRating);

            // The listener field is read at click time, so a listener set after the holders were
            // created still applies. getAdapterPosition can return RecyclerView.NO_POSITION (-1)
            // while a layout change is pending.
            itemView.setOnClickListener((v) -> {
                if ( listener != null )
                    listener.onClick("ROW", this.getAdapterPosition());
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View view = inflater.inflate(R.layout.mentor_doubt_details_list_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Question question = questionList.get(position);
        viewHolder.textViewSubject.setText(question.getSubjectName());
        viewHolder.textViewTopic.setText(question.getTopicName());
        viewHolder.textViewQuestion.setText(question.getQuestionText());
        viewHolder.textViewRating.setText(question.getQuestionText());
        viewHolder.textViewLikeCount.setText(String.valueOf(question.getLikeCount()));

        // A rating of 0 or less shows "No Rating". A rating of 4 shows "Answer 4".
        if ( question.getRating() > 0 ) {
            viewHolder.textViewRating.setText("Answer " + question.getRating());
        } else {
            viewHolder.textViewRating.setText("No Rating");
        }

        // All three badges are hidden first because holders are reused between rows. Accepted
        // takes precedence over rejected, and a question that is neither shows pending.
        viewHolder.textViewAccepted.setVisibility(View.GONE);
        viewHolder.textViewRejected.setVisibility(View.GONE);
        viewHolder.textViewPending.setVisibility(View.GONE);
        if ( question.isAccepted() )
            viewHolder.textViewAccepted.setVisibility(View.VISIBLE);
        else if ( question.isRejected() )
            viewHolder.textViewRejected.setVisibility(View.VISIBLE);
        else
            viewHolder.textViewPending.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows, so no bind runs before setQuestionList is called.
        return (this.questionList == null) ? 0 : this.questionList.size();
    }

    public interface AdapterListener {
        void onClick(String type, int position);
    }
}

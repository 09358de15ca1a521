/*
 * Binds a list of MentorMyAnswerDoubt items to rows of the mentor_my_answer_list_row layout. Each
 * row shows the question, subject, topic, like count and a rating line, plus exactly one of the
 * accepted, rejected or pending labels. The list arrives through setMentorMyAnswerDoubtArrayList,
 * which replaces the held reference and redraws every row. Until that call the adapter reports
 * zero items. A tap anywhere on a row reaches the single AdapterListener as the control ID "ROW"
 * with the row's position.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.myanswers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.MentorMyAnswerDoubt;

import java.util.ArrayList;

public class MyAnswerAdapter
        extends RecyclerView.Adapter<MyAnswerAdapter.ViewHolder>{

    private Context context;
    /**
     * Null until setMentorMyAnswerDoubtArrayList is first called; the adapter keeps the caller's
     * list object itself, not a copy.
     */
    private ArrayList<MentorMyAnswerDoubt> mentorMyAnswerDoubtArrayList;

    /**
     * Each MyAnswerAdapter keeps its own listener, read by its ViewHolders.
     */
    private AdapterListener listener;

    public MyAnswerAdapter(Context context) {
     this.context=context;
    }

    public void setMentorMyAnswerDoubtArrayList(ArrayList<MentorMyAnswerDoubt> mentorMyAnswerDoubtArrayList) {
        this.mentorMyAnswerDoubtArrayList = mentorMyAnswerDoubtArrayList;
        // No per-item difference is computed, so every visible row is rebound after each new list.
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewQuestion;
        public TextView textViewAccepted;
        public TextView textViewRejected;
        public TextView textViewSubject;
        public TextView textViewTopic;
        public TextView textViewLikeCount;
        public TextView textViewRating;
        public TextView textViewPending;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            textViewAccepted = itemView.findViewById(R.id.textViewAccepted);
            textViewRejected = itemView.findViewById(R.id.textViewRejected);
            textViewSubject = itemView.findViewById(R.id.textViewSubject);
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);
            textViewRating = itemView.findViewById(R.id.textViewRating);
            textViewPending = itemView.findViewById(R.id.textViewPending);

            // The listener field is read when the tap happens, not when the holder is built, so a
            // listener set after rows exist still receives taps.
            itemView.setOnClickListener((View v)->{
                if(listener!=null){
                  // The position is looked up at tap time; RecyclerView gives NO_POSITION (-1)
                  // when the holder has no current position.
                  listener.onClick("ROW",getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyAnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.mentor_my_answer_list_row, parent, false);
        return new MyAnswerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // No null check is needed here: while the list is null, getItemCount returns 0 and no row
        // is bound.
        MentorMyAnswerDoubt mentorMyAnswerDoubt=mentorMyAnswerDoubtArrayList.get(position);
        holder.textViewQuestion.setText(mentorMyAnswerDoubt.getQuestionText());
        holder.textViewSubject.setText(mentorMyAnswerDoubt.getSubjectName());
        holder.textViewTopic.setText(mentorMyAnswerDoubt.getTopicName());
        holder.textViewLikeCount.setText(String.valueOf(mentorMyAnswerDoubt.getLikeCount()));

        // A positive rating is appended to "Answer "; zero or a negative value shows "No Rating"
        // instead.
        if(mentorMyAnswerDoubt.getRating()>0){
            holder.textViewRating.setText("Answer "+mentorMyAnswerDoubt.getRating());
        }else{
            holder.textViewRating.setText("No Rating");
        }


        // Holders are recycled, so all three labels are hidden first; otherwise a label shown for
        // an earlier row would stay visible.
        holder.textViewAccepted.setVisibility(View.GONE);
        holder.textViewRejected.setVisibility(View.GONE);
        holder.textViewPending.setVisibility(View.GONE);

        // Accepted is checked first, so a doubt flagged both accepted and rejected shows only the
        // accepted label; neither flag means pending.
        if(mentorMyAnswerDoubt.isAccepted()){
            holder.textViewAccepted.setVisibility(View.VISIBLE);
        }else if(mentorMyAnswerDoubt.isRejected()){
            holder.textViewRejected.setVisibility(View.VISIBLE);
        }else{
            holder.textViewPending.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mentorMyAnswerDoubtArrayList==null?0:mentorMyAnswerDoubtArrayList.size();
    }

    /**
     * controlID names the control that was tapped; this adapter only ever sends "ROW".
     */
    public interface AdapterListener {
        void onClick(String controlID, int position);
    }
}

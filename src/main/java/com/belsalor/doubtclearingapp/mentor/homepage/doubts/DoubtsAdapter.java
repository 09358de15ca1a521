/*
 * Binds a list of mentor doubts to RecyclerView rows, showing the question, like count, subject
 * and topic, and marking each row as locked or open. The list arrives through
 * setMentorDoubtsArrayList and may be null until then. Row taps go to an optional AdapterListener
 * with the type "ROW" and the row's adapter position.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.doubts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.MentorDoubts;

import java.util.ArrayList;

public class DoubtsAdapter extends RecyclerView.Adapter<DoubtsAdapter.ViewHolder> {

    private ArrayList<MentorDoubts> mentorDoubtsArrayList;

    private Context context;

    /**
     * Each DoubtsAdapter keeps its own listener; its ViewHolders read it directly.
     */
    private AdapterListener listener;

    public DoubtsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws every row. Later edits to that list appear
     * only after another notify call.
     */
    public void setMentorDoubtsArrayList(ArrayList<MentorDoubts> mentorDoubtsArrayList) {
        this.mentorDoubtsArrayList = mentorDoubtsArrayList;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.mentor_doubt_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is below getItemCount, so the list is not null here.
        MentorDoubts doubts = mentorDoubtsArrayList.get(position);
        holder.textViewQuestion.setText(doubts.getQuestionText());
        holder.textViewLikeCount.setText(String.valueOf(doubts.getLikeCount()));
        holder.textViewSubject.setText(doubts.getSubjectName());
        holder.textViewTopic.setText(doubts.getTopicName());

        // Rows are recycled, so all three status labels are reset before one is shown. Without
        // this, a reused row that was locked would keep its label for an open doubt. The answer
        // label stays hidden.
        holder.textViewOpen.setVisibility(View.GONE);
        holder.textViewLocked.setVisibility(View.GONE);
        holder.textViewAnswer.setVisibility(View.GONE);

        if (doubts.isLocked()) {
            holder.textViewLocked.setVisibility(View.VISIBLE);
        } else {
            holder.textViewOpen.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return mentorDoubtsArrayList == null ? 0 : mentorDoubtsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewQuestion;
        public TextView textViewOpen;
        public TextView textViewLocked;
        public TextView textViewAnswer;
        public TextView textViewSubject;
        public TextView textViewTopic;

        public TextView textViewLikeCount;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            textViewOpen = itemView.findViewById(R.id.textViewOpen);
            textViewLocked = itemView.findViewById(R.id.textViewLocked);
            textViewAnswer = itemView.findViewById(R.id.textViewAnswer);
            textViewSubject = itemView.findViewById(R.id.textViewSubject);
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);

            // The adapter's listener is read at click time, so a listener set after rows exist
            // still gets clicks. getAdapterPosition can return RecyclerView.NO_POSITION (-1) while
            // a change is waiting for layout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick("ROW", getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * type is "ROW" for the one click this adapter reports.
     */
    public interface AdapterListener {
        void onClick(String type, int position);
    }
}

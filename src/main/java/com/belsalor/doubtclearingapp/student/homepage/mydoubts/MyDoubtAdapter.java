/*
 * Shows a list of MyDoubts objects as rows of my_doubt_list_row, filling in the question, subject,
 * topic and like count, and toggling each row's labels and highlight from the doubt's flags. The
 * caller hands in the list with setMyDoubtsArrayList, which redraws every row. A row tap goes to
 * the AdapterListener as type "ROW" with the row's adapter position, and the caller reads its own
 * data at that position.
 */
package com.belsalor.doubtclearingapp.student.homepage.mydoubts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.MyDoubts;

import java.util.ArrayList;

public class MyDoubtAdapter extends RecyclerView.Adapter<MyDoubtAdapter.ViewHolder> {

    /**
     * Non-static inner class, so the click lambda reads the adapter's listener field when the tap
     * happens. A listener set after rows were built is still used.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewQuestion;
        public TextView textViewAnswer;
        public TextView textViewUnAnswer;
        public TextView textViewSubject;
        public TextView textViewTopic;
        public TextView textViewLikeCount;
        public ImageView imageViewLiked;
        public TextView textViewMyQ;
        public View rootView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            this.textViewAnswer = itemView.findViewById(R.id.textViewAnswer);
            this.textViewUnAnswer = itemView.findViewById(R.id.textViewUnAnswer);
            this.textViewSubject = itemView.findViewById(R.id.textViewSubject);
            this.textViewTopic = itemView.findViewById(R.id.textViewTopic);
            this.textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);
            this.imageViewLiked = itemView.findViewById(R.id.imageViewLiked);
            this.textViewMyQ = itemView.findViewById(R.id.textViewMyQ);
            this.rootView = itemView;

            // The position is read when the row is tapped, not when it was bound, so it follows
            // the row's current place in the adapter.
            rootView.setOnClickListener(view -> {
                // The holder reads its own adapter's listener.
                if(listener !=null) {
                    listener.onClick("ROW", getAdapterPosition());
                }
            });
        }
    }


    public interface AdapterListener {
        public void onClick(String type, int position);
    }


    private ArrayList<MyDoubts> myDoubtsArrayList;
    private Context context;
    private AdapterListener listener;

    public MyDoubtAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy. Changes the caller makes later are
     * shown only after another notify.
     */
    public void setMyDoubtsArrayList(ArrayList<MyDoubts> myDoubtsArrayList) {
        this.myDoubtsArrayList = myDoubtsArrayList;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.listener = adapterListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.my_doubt_list_row, parent, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Rows are recycled, so every view below is set on every bind. Here the list is never
        // null, because getItemCount returns 0 until a list is set.
        MyDoubts myDoubts = myDoubtsArrayList.get(position);

        viewHolder.textViewQuestion.setText(myDoubts.getQuestionText());
        viewHolder.textViewSubject.setText(myDoubts.getSubjectName());
        viewHolder.textViewTopic.setText(myDoubts.getTopicName());
        viewHolder.textViewLikeCount.setText(String.valueOf(myDoubts.getLikeCount()));


        // Reset UI
        viewHolder.imageViewLiked.setVisibility(View.GONE);
        viewHolder.textViewMyQ.setVisibility(View.GONE);

        // Liked icon / MyQ tag
        if(myDoubts.isAskedByMe()) {
            viewHolder.textViewMyQ.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageViewLiked.setVisibility(View.VISIBLE);
        }

        // Answer status
        viewHolder.textViewAnswer.setVisibility(myDoubts.isAnswered() ? View.VISIBLE : View.GONE);
        viewHolder.textViewUnAnswer.setVisibility(myDoubts.isAnswered() ? View.GONE : View.VISIBLE);

        // Subject & Topic
        int length = myDoubts.getSubjectName().trim().length();
        viewHolder.textViewSubject.setVisibility(length > 0 ? View.VISIBLE : View.GONE);

        length = myDoubts.getTopicName().trim().length();
        viewHolder.textViewTopic.setVisibility(length > 0 ? View.VISIBLE : View.GONE);

        // Background row color
        setBackgroundColor(viewHolder.rootView, myDoubts);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the first setMyDoubtsArrayList call, so RecyclerView never binds
        // against a null list.
        return (myDoubtsArrayList == null) ? 0 : myDoubtsArrayList.size();
    }

    private void setBackgroundColor(View rootView, MyDoubts myDoubts) {
        // White is set first on every bind, so a recycled row loses the highlight from its last
        // doubt. Only an answered doubt whose answer is not yet viewed gets designPageBackground.
        rootView.setBackgroundColor(context.getResources().getColor(R.color.white));

        if(myDoubts.isAnswered() && myDoubts.isAnswerViewed() == false) {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.designPageBackground));
        }
    }
}

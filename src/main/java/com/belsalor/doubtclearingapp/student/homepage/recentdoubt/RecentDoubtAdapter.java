/*
 * Shows recent doubts, one row each, with the question, like count, subject, topic, an answered or
 * unanswered label and one status icon. The list is supplied whole through
 * setRecentDoubtsArrayList. Taps on a row, the bookmark button or the like button go to an
 * AdapterListener as a source string and the row's adapter position.
 */
package com.belsalor.doubtclearingapp.student.homepage.recentdoubt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.RecentDoubts;

import java.util.ArrayList;

public class RecentDoubtAdapter extends RecyclerView.Adapter<RecentDoubtAdapter.ViewHolder> {

    private ArrayList<RecentDoubts> recentDoubtsArrayList;
    private Context context;
    /**
     * Each instance keeps its own listener, read by its ViewHolders.
     */
    private AdapterListener listener;

    /**
     * source is ROW, BOOKMARK or LIKE as sent by the ViewHolder; position comes from
     * getAdapterPosition and can be NO_POSITION (-1) while the row is being rebound or removed.
     */
    public interface  AdapterListener{
        void onAdapterClick(String source,int position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecentDoubtAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and every row is rebound; passing null shows an empty list.
     */
    public void setRecentDoubtsArrayList(ArrayList<RecentDoubts> recentDoubtsArrayList) {
        this.recentDoubtsArrayList = recentDoubtsArrayList;
        notifyDataSetChanged();
    }


    /**
     * Can be set after rows exist, because the click handlers read this field at tap time; while
     * none is set, taps are ignored.
     */
    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.recent_doubt_list_row, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentDoubts doubt = recentDoubtsArrayList.get(position);
        holder.textViewQuestion.setText(doubt.getQuestionText());
        // The int count is turned into a string first, because passing an int to setText would be
        // taken as a resource id.
        holder.textViewLikeCount.setText(String.valueOf(doubt.getLikeCount()));
        holder.textViewSubject.setText(doubt.getSubjectName());
        holder.textViewTopic.setText(doubt.getTopicName());


        // Exactly one of the answered and unanswered labels shows.
        holder.textViewAnswer.setVisibility(doubt.isAnswered() ? View.VISIBLE : View.GONE);
        holder.textViewUnAnswer.setVisibility(doubt.isAnswered() ? View.GONE : View.VISIBLE);

        // Subject and topic must be non-null, and a name of only spaces hides its label, since "
        // " trims to length 0.
        int subjectLength = doubt.getSubjectName().trim().length();
        holder.textViewSubject.setVisibility(subjectLength > 0 ? View.VISIBLE : View.GONE);

        int topicLength = doubt.getTopicName().trim().length();
        holder.textViewTopic.setVisibility(topicLength > 0 ? View.VISIBLE : View.GONE);

        // All four icons are cleared first, because a recycled row may still show the previous
        // doubt's icon.
        holder.imageViewFav.setVisibility(View.GONE);
        holder.imageViewBookmarked.setVisibility(View.GONE);
        holder.imageViewLike.setVisibility(View.GONE);
        holder.imageViewLiked.setVisibility(View.GONE);

        // Exactly one icon shows. For an answered doubt, liked wins, then bookmarked, else the
        // bookmark button; for an unanswered one, liked, else the like button. So an answered
        // doubt that is both liked and bookmarked shows only the liked icon, and an unanswered
        // bookmarked one shows the like button.
        if(doubt.isAnswered()){
            if(doubt.isLiked()){
                holder.imageViewLiked.setVisibility(View.VISIBLE);
            }else if(doubt.isBookmarked()){
                holder.imageViewBookmarked.setVisibility(View.VISIBLE);
            }else{
                holder.imageViewFav.setVisibility(View.VISIBLE);
            }
        }else{
            if(doubt.isLiked()){
                holder.imageViewLiked.setVisibility(View.VISIBLE);
            }else{
                holder.imageViewLike.setVisibility(View.VISIBLE);
            }
        }

    }

    // ViewHolder class to show every element of a row
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewQuestion,textViewAnswer,textViewUnAnswer,textViewTopic;
        public TextView textViewSubject,textViewLikeCount;
        public ImageView imageViewLiked,imageViewFav,imageViewBookmarked,imageViewLike;

        public ViewHolder(View v) {
            super(v);
            textViewQuestion = v.findViewById(R.id.textViewQuestion);
            textViewAnswer = v.findViewById(R.id.textViewAnswer);
            textViewUnAnswer = v.findViewById(R.id.textViewUnAnswer);
            textViewTopic = v.findViewById(R.id.textViewTopic);
            textViewSubject = v.findViewById(R.id.textViewSubject);
            textViewLikeCount = v.findViewById(R.id.textViewLikeCount);
            imageViewLiked = v.findViewById(R.id.imageViewLiked);
            // imageViewFav is the bookmark button and is bound to the imageViewBookmark view,
            // while imageViewBookmarked is the icon shown once a doubt is bookmarked.
            imageViewFav = v.findViewById(R.id.imageViewBookmark);
            imageViewBookmarked = v.findViewById(R.id.imageViewBookmarked);
            imageViewLike = v.findViewById(R.id.imageViewLike);

            v.setOnClickListener(view -> {
                if(listener!=null){
                    listener.onAdapterClick("ROW",getAdapterPosition());
                }
            });

            // Only the bookmark and like buttons get handlers; the liked and bookmarked icons have
            // none of their own.
            imageViewFav.setOnClickListener(view -> {
                if(listener!=null){
                    listener.onAdapterClick("BOOKMARK",getAdapterPosition());
                }
            });

            imageViewLike.setOnClickListener(view -> {
                if(listener!=null){
                    listener.onAdapterClick("LIKE",getAdapterPosition());
                }
            });
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // Before the first list is set, there are no rows.
        if (recentDoubtsArrayList == null)
            return 0;

        return recentDoubtsArrayList.size();
    }
}

/*
 * RecyclerView adapter for the coordinator's doubt list, with one row per MentorCoordAllDoubt.
 * Each row shows the question text, the like count and an icon that depends on whether the doubt
 * is answered. setAllDoubtList swaps in the whole list and refreshes every row. A tap on a row
 * reports "ROW" and the row position to the AdapterListener set by the activity.
 */
package com.belsalor.doubtclearingapp.mentorcoord.alldoubts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.MentorCoordAllDoubt;

import java.util.ArrayList;

public class AllDoubtAdapter extends RecyclerView.Adapter<AllDoubtAdapter.ViewHolder> {
    private Context context;
    /**
     * Null until the first setAllDoubtList call; getItemCount treats null as an empty list.
     */
    private ArrayList<MentorCoordAllDoubt> allDoubtList;
    /**
     * Each adapter keeps its own listener; its ViewHolders read it directly.
     */
    private AdapterListener listener;



    public AllDoubtAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and redraws all rows, since the whole list may have
     * changed.
     */
    public void setAllDoubtList(ArrayList<MentorCoordAllDoubt> allDoubtList) {
        this.allDoubtList = allDoubtList;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener){
        this.listener  = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is not attached to the parent here because RecyclerView adds it itself.
        View layoutView = inflater.inflate(R.layout.mentor_coord_all_doubt_list_row, parent, false);

        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Assign data in UI
        MentorCoordAllDoubt allDoubt = allDoubtList.get(position);
        holder.textViewQuestion.setText(allDoubt.getQuestionText());
        holder.textViewLikeCount.setText(String.valueOf(allDoubt.getLikeCount()));

        //Display correct icon based on question answer status
        setAnswerIcon(holder.imageViewAnswered,allDoubt);
    }

    @Override
    public int getItemCount() {
        if(allDoubtList == null)
            return 0;
        else
            return allDoubtList.size();
    }



    //Custom methods
    private void setAnswerIcon(ImageView imageViewAnswered, MentorCoordAllDoubt allDoubt) {
        // Answered doubts show the check icon and all others show the help icon, both loaded
        // through the adapter's context.
        if(allDoubt.isAnswered())
            imageViewAnswered.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_check_circle_24));
        else
            imageViewAnswered.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_help_24_primary));
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewQuestion;
        public TextView textViewLikeCount;
        public ImageView imageViewAnswered;


        public ViewHolder(View v) {
            super(v);
            textViewQuestion = v.findViewById(R.id.textViewQuestion);
            textViewLikeCount = v.findViewById(R.id.textViewLikeCount);
            imageViewAnswered = v.findViewById(R.id.imageViewAnswered);

            //attach listener
            v.setOnClickListener(v1 -> {
                if(listener != null)
                    listener.onClick("ROW", getAdapterPosition());
            });
        }
    }

    /**
     * The tag names the click source; rows send only "ROW".
     */
    public interface AdapterListener{
        public void onClick(String tag, int position);
    }
}

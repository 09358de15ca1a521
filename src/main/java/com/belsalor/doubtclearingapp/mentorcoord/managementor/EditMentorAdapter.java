/*
 * Shows a mentor's coordinators as rows of names, each with a remove icon whose clicks go to the
 * listener set through setAdapterListener, with the key "REMOVE" and the row position. setData
 * swaps in a new list and redraws all rows; until it is called the list is null and no rows are
 * shown.
 */
package com.belsalor.doubtclearingapp.mentorcoord.managementor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.Mentor;

import java.util.ArrayList;

public class EditMentorAdapter extends RecyclerView.Adapter<EditMentorAdapter.ViewHolder> {

    private ArrayList<Mentor> mentorList;
    /**
     * Each adapter keeps its own listener, which receives the clicks from its own rows.
     */
    private AdapterListener listener;
    private Context context;


    public EditMentorAdapter(Context context){

        this.context = context;

    }

    public void setData(ArrayList<Mentor> mentorList){

        this.mentorList = mentorList;
        // The whole list is replaced, so every row is redrawn rather than naming a finer change.
        notifyDataSetChanged();

    }

    public void setAdapterListener(AdapterListener listener){

        this.listener = listener;

    }

    @Override
    public EditMentorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View listItem= layoutInflater.inflate(R.layout.edit_mentor_list_row, viewGroup, false);
        return new EditMentorAdapter.ViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(EditMentorAdapter.ViewHolder viewHolder, int position) {


        Mentor currMentor = mentorList.get(position);
        viewHolder.textViewName.setText(currMentor.getMentorName());
        // Reset first because a recycled row may still have the icon hidden from an earlier bind.
        viewHolder.imageViewRemove.setVisibility(View.VISIBLE);
        // With a single coordinator left the icon is hidden, so the list can't be emptied from
        // here; with two rows both show it.
        if(mentorList.size()==1){
            viewHolder.imageViewRemove.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return mentorList==null? 0 : mentorList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewName;
        public ImageView imageViewRemove;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.textViewName);
            imageViewRemove = itemView.findViewById(R.id.imageViewRemove);
            // Clicks before setAdapterListener are dropped, and the position is read at click
            // time, not at bind time.
            imageViewRemove.setOnClickListener(view -> {

                if (listener != null)
                    listener.onClick("REMOVE", getAdapterPosition());


            });

        }

    }

    public interface AdapterListener {
        public void onClick(String key, int position);
    }

}

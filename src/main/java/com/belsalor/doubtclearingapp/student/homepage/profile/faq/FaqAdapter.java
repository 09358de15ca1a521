package com.belsalor.doubtclearingapp.student.homepage.profile.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.Faq;

import java.util.ArrayList;

/**
 * Rows show a question with its answer collapsed until the question is tapped.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    private ArrayList<Faq> faqList;
    /**
     * The context of this adapter, which its ViewHolders use for the arrow drawables.
     */
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public FaqAdapter(Context context) {
        this.context = context;
    }


    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void setFaqList(ArrayList<Faq> faqList) {
        this.faqList = faqList;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.faq_list_row, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Faq faq = faqList.get(position);
        holder.textViewQuestionText.setText(faq.getQuestion());
        holder.textViewAnswer.setText(faq.getAnswer());
        // A recycled row may have been expanded for another question, so each bind starts collapsed.
        holder.textViewAnswer.setVisibility(View.GONE);
        holder.imageViewArrow.setImageDrawable(context.getDrawable(R.drawable.design_ic_down));
    }

    // ViewHolder class to show every element of a row
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewQuestionText,textViewAnswer;
        public ImageView imageViewArrow;
        public LinearLayout linearLayoutQuestion;


        public ViewHolder(View v) {
            super(v);
            textViewQuestionText = v.findViewById(R.id.textViewQuestionText);
            textViewAnswer = v.findViewById(R.id.textViewAnswer);
            imageViewArrow = v.findViewById(R.id.imageViewArrow);
            linearLayoutQuestion = v.findViewById(R.id.linearLayoutQuestion);
            // Every new row starts collapsed with the down arrow.
            textViewAnswer.setVisibility(View.GONE);
            imageViewArrow.setImageDrawable(context.getDrawable(R.drawable.design_ic_down));

            // Toggle the answer when the question is tapped
            linearLayoutQuestion.setOnClickListener(view -> {
                if (textViewAnswer.getVisibility() == View.VISIBLE) {
                    textViewAnswer.setVisibility(View.GONE);
                    imageViewArrow.setImageDrawable(context.getDrawable(R.drawable.design_ic_down));
                } else {
                    textViewAnswer.setVisibility(View.VISIBLE);
                    imageViewArrow.setImageDrawable(context.getDrawable(R.drawable.design_ic_up));
                }
            });
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // Before the first setFaqList the list is null, so the count is zero.
        if (faqList == null)
            return 0;

        return faqList.size();
    }
}

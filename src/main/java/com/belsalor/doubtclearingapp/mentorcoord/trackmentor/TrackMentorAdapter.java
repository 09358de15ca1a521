package com.belsalor.doubtclearingapp.mentorcoord.trackmentor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;

import java.util.ArrayList;

/**
 * Binds Mentor objects to track_mentor_list_row. A row shows the counts, the last-locked date and
 * time, the subject tags, and a profile picture or the mentor's initials.
 */
public class TrackMentorAdapter extends RecyclerView.Adapter<TrackMentorAdapter.ViewHolder> {

    private ArrayList<Mentor> mentorList;
    /**
     * Each TrackMentorAdapter keeps its own listener, read by its ViewHolders.
     */
    private AdapterListener listener;
    private Context context;
    /**
     * Built from the constructor's context and used for the subject tags. Row layouts use the
     * parent's context instead.
     */
    private LayoutInflater inflater;

    public TrackMentorAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * The list is kept by reference and the whole list is redrawn. A null list shows zero rows.
     */
    public void setMentorList(ArrayList<Mentor> mentorList) {
        this.mentorList = mentorList;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewName;
        public TextView textViewDate;
        public TextView textViewTime;
        public TextView textViewAnswerCount;
        public TextView textViewAcceptedCount;
        public TextView textViewRejectedCount;
        public TextView textViewPoints;
        public TextView textViewRating;
        public TextView textViewProfilePic;
        public TextView textViewPendingCount;
        public ImageView imageViewProfilePic;
        public LinearLayout linearLayoutLastLocked;
        public LinearLayout linearLayoutSubjectHolder;

        public ViewHolder(View itemView) {
            super(itemView);


            textViewName = itemView.findViewById(R.id.textViewName);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewTime = itemView.findViewById(R.id.textViewTime);
            textViewAnswerCount = itemView.findViewById(R.id.textViewAnswerCount);
            textViewAcceptedCount = itemView.findViewById(R.id.textViewAcceptedCount);
            textViewRejectedCount = itemView.findViewById(R.id.textViewRejectedCount);
            textViewPoints = itemView.findViewById(R.id.textViewPoints);
            textViewRating = itemView.findViewById(R.id.textViewRating);
            textViewProfilePic = itemView.findViewById(R.id.textViewProfilePic);
            textViewPendingCount = itemView.findViewById(R.id.textViewPendingCount);

            imageViewProfilePic = itemView.findViewById(R.id.imageViewProfilePic);
            linearLayoutLastLocked = itemView.findViewById(R.id.linearLayoutLastLocked);
            linearLayoutSubjectHolder = itemView.findViewById(R.id.linearLayoutSubjectHolder);

            // INFO: Click listener for RecyclerView row.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                    // removed or laid out.
                    listener.onClick("ROW", getAdapterPosition());
                }
            });

        }

    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.track_mentor_list_row, parent, false);

        return new ViewHolder(itemView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        Mentor mentor = mentorList.get(position);

        // Set item views based on your views and data model
        viewHolder.textViewName.setText(mentor.getMentorName());

        viewHolder.textViewProfilePic.setText(StringUtil.getProfileShortName(mentor.getMentorName()));
        viewHolder.textViewAnswerCount.setText(String.valueOf(mentor.getTotalAnswered()));
        viewHolder.textViewAcceptedCount.setText(String.valueOf(mentor.getAcceptedCount()));
        viewHolder.textViewRejectedCount.setText(String.valueOf(mentor.getRejectedCount()));
        viewHolder.textViewPoints.setText(String.valueOf(mentor.getPointsEarned()));
        viewHolder.textViewRating.setText(String.valueOf(mentor.getRating()));
        viewHolder.textViewPendingCount.setText(String.valueOf(mentor.getPendingCount()));

        // Rows are recycled, so the picture and the last-locked block are hidden first, and the
        // initials shown. Otherwise a previous mentor's values would show.
        viewHolder.imageViewProfilePic.setVisibility(View.GONE);
        viewHolder.textViewProfilePic.setVisibility(View.VISIBLE);
        viewHolder.linearLayoutLastLocked.setVisibility(View.GONE);
        // "-" means no last-locked value. Any other value is split on spaces: for "a b c d" the
        // date is "a" and the time is "b c".
        if (!mentor.getLastLocked().equalsIgnoreCase("-")) {
            viewHolder.linearLayoutLastLocked.setVisibility(View.VISIBLE);
            viewHolder.textViewDate.setText(getDateFromLastLocked(mentor.getLastLocked()));
            viewHolder.textViewTime.setText(getTimeFromLastLocked(mentor.getLastLocked()));
        }

        setProfilePic(mentor,viewHolder);





        // Clears subject tags left from an earlier bind of this holder before adding the current
        // ones.
        viewHolder.linearLayoutSubjectHolder.removeAllViews();
        for (Subject subject : mentor.getSubjectList()){
            TextView textView = (TextView) inflater.inflate(R.layout.subject_display_layout, null, false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes raw pixels, so the gap is 10px and not 10dp.
            params.setMargins(0, 0, 10, 0);
            textView.setLayoutParams(params);

            textView.setText(subject.getSubjectName());
            viewHolder.linearLayoutSubjectHolder.addView(textView);
        }



    }

    private void setProfilePic(Mentor mentor, ViewHolder viewHolder){

        // The holder is tagged with the URL of the mentor it now shows.
        viewHolder.imageViewProfilePic.setTag(mentor.getProfilePicUrl());
        if (!TextUtils.isEmpty(mentor.getProfilePicUrl())) {
            // The download finishes later, so view changes are posted to the UI thread; this needs
            // context to be an Activity. Any exception inside, including a failed cast, is
            // swallowed and the initials stay shown. A download that ends after the holder was
            // bound to another mentor is dropped.
            new ImageDownloader(mentor.getProfilePicUrl()).loadBitmapImage(bitmap -> {
                try {
                    ((Activity)context).runOnUiThread(() -> {
                        if (!mentor.getProfilePicUrl().equals(viewHolder.imageViewProfilePic.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            viewHolder.imageViewProfilePic.setVisibility(View.VISIBLE);
                            viewHolder.textViewProfilePic.setVisibility(View.GONE);

                            // The plain bitmap is set first, so a picture still shows if
                            // getCircleBitmap returns null.
                            viewHolder.imageViewProfilePic.setImageBitmap(bitmap);

                            Bitmap circleBitmap = ImageUtil.getCircleBitmap(bitmap);
                            if (circleBitmap != null)
                                viewHolder.imageViewProfilePic.setImageBitmap(circleBitmap);


                        } else {
                            viewHolder.imageViewProfilePic.setVisibility(View.GONE);
                            viewHolder.textViewProfilePic.setVisibility(View.VISIBLE);

                        }

                    });
                } catch (Exception e) {/*Do nothing */}
            });
        }

    }

    private String getDateFromLastLocked(String lastLocked){

        // With no space, the whole string is the date. For example, "a" gives "a".
        String[] elements = lastLocked.split(" ");
        if (elements.length > 0) {
            return elements[0];
        } else {
            return "";
        }
    }

    private String getTimeFromLastLocked(String lastLocked){
        String[] elements = lastLocked.split(" ");
        // Needs at least three space-separated parts. For example, "a b" gives an empty time.
        if (elements.length > 2) {
            return elements[1] + " " + elements[2];
        } else {
            return "";
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // Zero until setMentorList is first called.
        return mentorList == null ? 0 : mentorList.size();
    }


    public interface AdapterListener {
        void onClick(String action, int position);
    }

}

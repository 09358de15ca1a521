package com.belsalor.doubtclearingapp.datamodel;

/**
 * A Question in the recent list, with its answered flag and whether the user bookmarked it or
 * gave it +1.
 */
public class RecentDoubts extends Question {

    private boolean isAnswered;
    private boolean isBookmarked;
    private boolean isLiked;

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }
}

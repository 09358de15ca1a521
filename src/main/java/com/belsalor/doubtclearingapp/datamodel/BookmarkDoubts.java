package com.belsalor.doubtclearingapp.datamodel;

/**
 * A bookmarked Question with its answered flag.
 */
public class BookmarkDoubts extends Question {

    private boolean isAnswered;

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }
}

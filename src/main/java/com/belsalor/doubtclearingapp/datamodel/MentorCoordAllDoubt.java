/*
 * Question subclass adding a like count that starts at zero and an answered flag that starts
 * false.
 */
package com.belsalor.doubtclearingapp.datamodel;

public class MentorCoordAllDoubt extends Question {
    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    private int likeCount = 0;

    private boolean isAnswered;

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }
}

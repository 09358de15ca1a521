/*
 * Question subclass adding an answered flag, an answer-viewed flag and a like count; both flags
 * start false, the count starts at zero, and the setters take any value without checks.
 */
package com.belsalor.doubtclearingapp.datamodel;

public class MyDoubts extends Question {

    private boolean isAnswered;
    private boolean isAnswerViewed;
    private int likeCount = 0;
    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public boolean isAnswerViewed() {
        return isAnswerViewed;
    }

    public void setAnswerViewed(boolean answerViewed) {
        isAnswerViewed = answerViewed;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

}

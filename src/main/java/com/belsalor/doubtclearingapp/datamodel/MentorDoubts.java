package com.belsalor.doubtclearingapp.datamodel;

/**
 * An unsolved Question in the mentor's list, locked when a mentor has blocked it.
 */
public class MentorDoubts extends Question {

    private boolean isLocked;

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}

/*
 * Mutable holder for a mentor's name, sequence number, profile picture URL, answer statistics and
 * subjects, filled through setters and read through getters. Numbers start at zero and strings at
 * null, and the setters do no checks, so fields such as rating and pcAccepted keep whatever the
 * caller sets. Only the subject list has any logic.
 */
package com.belsalor.doubtclearingapp.datamodel;

import java.util.ArrayList;

public class Mentor {

    private String mentorName;
    private int mentorSeq;
    /**
     * Kept as raw text; nothing here parses it as a time.
     */
    private String lastLocked;
    private int totalAnswered;
    private double rating;
    private double pcAccepted;
    private int acceptedCount;
    private int rejectedCount;
    private int pendingCount;
    private int pointsEarned;
    private String profilePicUrl;
    private ArrayList<Subject> subjectList;

    public int getMentorSeq() {
        return mentorSeq;
    }

    public void setMentorSeq(int mentorSeq) {
        this.mentorSeq = mentorSeq;
    }

    public String getMentorName() {
        return mentorName;
    }

    public void setMentorName(String mentorName) {
        this.mentorName = mentorName;
    }

    public String getLastLocked() {
        return lastLocked;
    }

    public void setLastLocked(String lastLocked) {
        this.lastLocked = lastLocked;
    }

    public int getTotalAnswered() {
        return totalAnswered;
    }

    public void setTotalAnswered(int totalAnswered) {
        this.totalAnswered = totalAnswered;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getPcAccepted() {
        return pcAccepted;
    }

    public void setPcAccepted(double pcAccepted) {
        this.pcAccepted = pcAccepted;
    }

    public int getAcceptedCount() {
        return acceptedCount;
    }

    public void setAcceptedCount(int acceptedCount) {
        this.acceptedCount = acceptedCount;
    }

    public int getRejectedCount() {
        return rejectedCount;
    }

    public void setRejectedCount(int rejectedCount) {
        this.rejectedCount = rejectedCount;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    /**
     * Never returns null: the first call creates and keeps an empty list, so subjects added to the
     * returned list stay with the mentor, and after setSubjectList(null) a new empty list is made
     * again.
     */
    public ArrayList<Subject> getSubjectList() {

        if(subjectList == null) {
            subjectList = new ArrayList<>();
        }

        return subjectList;
    }

    public void setSubjectList(ArrayList<Subject> subjectList) {
        this.subjectList = subjectList;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }
}

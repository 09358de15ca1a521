/*
 * Holds one response to a question: its text, time, author, rating, accept and reject flags, and
 * type and status strings. It also holds two lazily created lists, one of ResponseAttachment and
 * one of ResponseReply. Both lists stay null until their first add; until then the count methods
 * report 0, and getAttachmentAt and getReplyAt return null. Those getters also return null for any
 * negative or too-large index. Replies added here belong to this response only, apart from any
 * replies a Question holds itself.
 */
package com.belsalor.doubtclearingapp.datamodel;

import java.util.ArrayList;

/**
 * Represents a response to a question
 * A response may have its own attachment also
 */

public class Response {
    private int responseSeq;
    private String responseText;
    /**
     * The response time is stored as text exactly as set and is never parsed here.
     */
    private String respondedOn_ddMMyyyyhhmma;
    private ArrayList<ResponseAttachment> responseAttachmentList;
    private ArrayList<ResponseReply> responseReplyList;
    /**
     * isRated is separate from rating: setRating never sets isRated, so a rating of 0.0 has to be
     * read together with the flag to tell unrated from rated zero.
     */
    private boolean isRated,isFeedbackProvided;
    private double rating;
    private String respondedBy;
    /**
     * Independent flags; setting one never clears the other.
     */
    private boolean isAccepted, isRejected;
    private String responseType;
    private String responseStatus;


    public int getResponseSeq() {
        return responseSeq;
    }

    public void setResponseSeq(int responseSeq) {
        this.responseSeq = responseSeq;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getRespondedOn_ddMMyyyyhhmma() {
        return respondedOn_ddMMyyyyhhmma;
    }

    public void setRespondedOn_ddMMyyyyhhmma(String respondedOn_ddMMyyyyhhmma) {
        this.respondedOn_ddMMyyyyhhmma = respondedOn_ddMMyyyyhhmma;
    }

    /**
     * Creates the list on first use and appends without a duplicate check, so insertion order
     * defines the index used by getAttachmentAt.
     */
    public void addAttachment(ResponseAttachment attachment){
        if(responseAttachmentList==null){
            responseAttachmentList = new ArrayList<ResponseAttachment>();
        }
        responseAttachmentList.add(attachment);
    }

    public int getAttachmentCount(){
        if(responseAttachmentList==null){
            return 0;
        }else{
            return responseAttachmentList.size();
        }
    }

    /**
     * With 2 attachments, index 2 or -1 returns null rather than throwing.
     */
    public ResponseAttachment getAttachmentAt(int index){
        if(responseAttachmentList==null || index<0 || index>=responseAttachmentList.size()){
            return null;
        }else{
            return responseAttachmentList.get(index);
        }
    }
    /**
     * ResponseAttachment does not override equals, so only the very same object is removed, and
     * only its first occurrence; a null list or no match changes nothing.
     */
    public void removeAttachment(ResponseAttachment attachment){
        if(responseAttachmentList!=null) {
            responseAttachmentList.remove(attachment);
        }
    }

    /**
     * Creates the reply list on first use; replies keep the order in which they were added.
     */
    public void addReply(ResponseReply responseReply){
        if(responseReplyList==null){
            responseReplyList = new ArrayList<ResponseReply>();
        }
        responseReplyList.add(responseReply);
    }

    public int getReplyCount(){
        if(responseReplyList==null){
            return 0;
        }else {
            return responseReplyList.size();
        }
    }

    /**
     * Returns null both when no reply has been added yet and when the index is outside 0 to size
     * minus one.
     */
    public ResponseReply getReplyAt(int index){
        if(responseReplyList==null){
            return null;
        }else {
            if(index<0 || index>=responseReplyList.size()){
                return null;
            }else{
                return responseReplyList.get(index);
            }
        }
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public boolean isFeedbackProvided() {
        return isFeedbackProvided;
    }

    public void setFeedbackProvided(boolean feedbackProvided) {
        isFeedbackProvided = feedbackProvided;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getRespondedBy() {
        return respondedBy;
    }

    public void setRespondedBy(String respondedBy) {
        this.respondedBy = respondedBy;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
    }

    public boolean isRejected() {
        return isRejected;
    }

    public void setRejected(boolean rejected) {
        isRejected = rejected;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }
}

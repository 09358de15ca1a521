/*
 * Holds one question, here called a doubt, as a mutable bean. It carries its classification
 * (subject, topic, subtopic, type and source), its text and workout text, and two separate
 * attachment lists. It also holds the responses to it, a list of replies, and flags and status
 * values for the viewer and for moderation. Every list starts null and is created on the first
 * add, or on the first call to getQuestionAttachmentsList or getWorkoutAttachmentsList. Until then
 * the count methods report 0 and the indexed getters return null instead of throwing. The name
 * getters turn a missing classification object into an empty string, so callers can display them
 * without null checks.
 */
package com.belsalor.doubtclearingapp.datamodel;

import java.util.ArrayList;

/**
 * Represents a question (doubt) with its attachments, responses and replies
 */

public class Question {

    /**
     * Defaults to 0 until setQuestionSeq is called; nothing in this class checks that it is
     * unique.
     */
    private int questionSeq;
    private Subject subject;
    private Topic topic;
    private SubTopic subTopic;
    private String questionText;
    private String workoutText;
    /**
     * The creation time is kept as text exactly as set; no parsing or formatting happens in this
     * class.
     */
    private String doubtCreatedOn_ddMMMYYYYhhmma;
    /**
     * Question attachments and workout attachments live in separate lists, each with its own add,
     * count, get-at and remove methods, so an attachment added through addWorkoutAttachment never
     * counts toward getAttachmentCount.
     */
    private ArrayList<QuestionAttachments> questionAttachmentsList;
    private ArrayList<QuestionAttachments> workoutAttachmentsList;
    /**
     * Filled only through addResponse, in call order, which is the order getResponseAt indexes.
     */
    private ArrayList<Response> responseList;
    private boolean isAskedByMe;
    private Metadata type;
    private Metadata source;
    private String status;
    /**
     * An int that stays 0 when never set; blockedByName and blockedOn are set on their own, and
     * nothing here keeps the three consistent.
     */
    private int blockedBy;
    private double rating;
    private int likeCount;
    private boolean isBookmarkedByMe;
    private String askedBy;
    private String askedByProfilePicUrl;
    private boolean isGivenPlusOne;
    private String blockedByName;
    private String blockedOn;
    /**
     * Independent flags: setting one never clears the other, so both can be true at once.
     */
    private boolean isAccepted, isRejected;
    private boolean isCommentsAllowed, isCommentSectionDisplayed;
    /**
     * Replies held directly on the question, separate from the replies stored inside each
     * Response.
     */
    private ArrayList<ResponseReply> responseReplyList;
    private boolean isReplayAllowed;
    private boolean hasAdditionalAnswer;
    private String rejectedDoubtResolutionStatus;
    private String studentClass;


    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getWorkoutText() {
        return workoutText;
    }

    public void setWorkoutText(String workoutText) {
        this.workoutText = workoutText;
    }

    /**
     * Returns an empty string when no topic is set, so a question without a topic gives empty text
     * rather than a NullPointerException; otherwise it returns the topic's own name.
     */
    public String getTopicName(){
        if(topic==null){
            return "";
        }else {
            return topic.getTopicName();
        }
    }
    public void setTopic(Topic topic) {
        this.topic = topic;
    }
    public Topic getTopic() {
        return topic;
    }

    public SubTopic getSubTopic(){
        return subTopic;
    }

    public Metadata getType() {
        return type;
    }

    public Metadata getSource() {
        return source;
    }

    public String getSubTopicName(){
        if(subTopic==null ){
            return "";
        }else {
            return subTopic.getSubTopicName();
        }
    }

    public void setSubTopic(SubTopic subTopic) {
        this.subTopic = subTopic;
    }

    /**
     * Type and source are both Metadata and both are read through getParamName, with the same
     * empty-string rule when the object is missing.
     */
    public String getTypeName(){
        if(type==null){
            return "";
        }else {
            return type.getParamName();
        }
    }

    public void setType(Metadata type) {
        this.type = type;
    }

    public String getSourceName(){
        if(source==null){
            return "";
        }else {
            return source.getParamName();
        }
    }

    public void setSource(Metadata source){
        this.source=source;
    }

    /**
     * Creates the list on first use and never checks for duplicates, so adding the same attachment
     * twice stores it twice and raises the count by 2.
     */
    public void addAttachment(QuestionAttachments attachment){
        if(questionAttachmentsList==null){
            questionAttachmentsList = new ArrayList<QuestionAttachments>();
        }
        questionAttachmentsList.add(attachment);
    }

    public int getAttachmentCount(){
        if(questionAttachmentsList==null){
            return 0;
        }else{
            return questionAttachmentsList.size();
        }
    }

    /**
     * Bounds are checked here: with 3 attachments, index 3 or -1 returns null instead of letting
     * ArrayList throw IndexOutOfBoundsException, so callers must handle null.
     */
    public QuestionAttachments getAttachmentAt(int index){
        if(questionAttachmentsList==null || index<0 || index>=questionAttachmentsList.size()){
            return null;
        }else{
            return questionAttachmentsList.get(index);
        }
    }
    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument; a null list or
     * an attachment that is not found leaves everything unchanged.
     */
    public void removeAttachment(QuestionAttachments attachment){
        if(questionAttachmentsList!=null) {
            questionAttachmentsList.remove(attachment);
        }
    }

    /**
     * Unlike getAttachmentCount, this creates the list if it is missing and returns the live list
     * itself, so changes the caller makes go straight into this question and show up in
     * getAttachmentCount and getAttachmentAt.
     */
    public ArrayList<QuestionAttachments> getQuestionAttachmentsList() {
        if(questionAttachmentsList==null){
            questionAttachmentsList = new ArrayList<QuestionAttachments>();
        }
        return questionAttachmentsList;
    }

    /**
     * Same lazy creation and live-list return as getQuestionAttachmentsList, but for the workout
     * list.
     */
    public ArrayList<QuestionAttachments> getWorkoutAttachmentsList() {

        if(workoutAttachmentsList==null){
            workoutAttachmentsList = new ArrayList<QuestionAttachments>();
        }
        return workoutAttachmentsList;
    }

    public String getDoubtCreatedOn_ddMMMYYYYhhmma() {
        return doubtCreatedOn_ddMMMYYYYhhmma;
    }

    public void setDoubtCreatedOn_ddMMMYYYYhhmma(String doubtCreatedOn_ddMMMYYYYhhmma) {
        this.doubtCreatedOn_ddMMMYYYYhhmma = doubtCreatedOn_ddMMMYYYYhhmma;
    }

    public int getQuestionSeq() {
        return questionSeq;
    }

    public void setQuestionSeq(int questionSeq) {
        this.questionSeq = questionSeq;
    }

    public void addResponse(Response response) {
        if(responseList==null){
            responseList = new ArrayList<Response>();
        }
        responseList.add(response);
    }

    public int getResponseCount() {
        if(responseList==null){
            return 0;
        }else {
            return responseList.size();
        }
    }

    /**
     * Returns null for a missing list or an out-of-range index; for example, index 0 on a question
     * with no responses gives null.
     */
    public Response getResponseAt(int index) {
        if(responseList==null || index<0 ||index>=responseList.size() ){
            return null;
        }else {
            return responseList.get(index);
        }

    }

    /**
     * Uses the same empty-string rule as the other name getters, written as a conditional
     * expression.
     */
    public String getSubjectName() {
        return subject!=null?subject.getSubjectName():"";
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public boolean isAskedByMe() {
        return isAskedByMe;
    }

    public void setAskedByMe(boolean askedByMe) {
        isAskedByMe = askedByMe;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getBlockedBy() {
        return blockedBy;
    }

    public void setBlockedBy(int blockedBy) {
        this.blockedBy = blockedBy;
    }


    /**
     * A double that defaults to 0.0; no range is enforced.
     */
    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isBookmarkedByMe() {
        return isBookmarkedByMe;
    }

    public void setBookmarkedByMe(boolean bookmarkedByMe) {
        isBookmarkedByMe = bookmarkedByMe;
    }

    public String getAskedBy() {
        return askedBy;
    }

    public void setAskedBy(String askedBy) {
        this.askedBy = askedBy;
    }

    public String getAskedByProfilePicUrl() {
        return askedByProfilePicUrl;
    }

    public void setAskedByProfilePicUrl(String askedByProfilePicUrl) {
        this.askedByProfilePicUrl = askedByProfilePicUrl;
    }

    public boolean isGivenPlusOne() {
        return isGivenPlusOne;
    }

    public void setGivenPlusOne(boolean givenPlusOne) {
        isGivenPlusOne = givenPlusOne;
    }

    public String getBlockedByName() {
        return blockedByName;
    }

    public void setBlockedByName(String blockedByName) {
        this.blockedByName = blockedByName;
    }

    public String getBlockedOn() {
        return blockedOn;
    }

    public void setBlockedOn(String blockedOn) {
        this.blockedOn = blockedOn;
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

    /**
     * Lazily creates the workout list and appends to it without a duplicate check, just as
     * addAttachment does for question attachments.
     */
    public void addWorkoutAttachment(QuestionAttachments attachment){
        if(workoutAttachmentsList==null){
            workoutAttachmentsList = new ArrayList<QuestionAttachments>();
        }
        workoutAttachmentsList.add(attachment);
    }

    public int getWorkoutAttachmentCount(){
        if(workoutAttachmentsList==null){
            return 0;
        }else{
            return workoutAttachmentsList.size();
        }
    }

    /**
     * Same bounds rule as getAttachmentAt, applied to the workout list.
     */
    public QuestionAttachments getWorkoutAttachmentAt(int index){
        if(workoutAttachmentsList==null || index<0 || index>=workoutAttachmentsList.size()){
            return null;
        }else{
            return workoutAttachmentsList.get(index);
        }
    }
    public void removeWorkoutAttachment(QuestionAttachments attachment){
        if(workoutAttachmentsList!=null) {
            workoutAttachmentsList.remove(attachment);
        }
    }

    public boolean isCommentsAllowed() {
        return isCommentsAllowed;
    }

    public void setCommentsAllowed(boolean commentsAllowed) {
        isCommentsAllowed = commentsAllowed;
    }

    public boolean isCommentSectionDisplayed() {
        return isCommentSectionDisplayed;
    }

    public void setCommentSectionDisplayed(boolean commentSectionDisplayed) {
        isCommentSectionDisplayed = commentSectionDisplayed;
    }

    /**
     * Appends to the question-level reply list, creating it on first use; this never touches any
     * Response's replies.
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
     * A two-step check returns null when there is no list yet or when the index falls outside 0 to
     * size minus one.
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

    public boolean isReplayAllowed() {
        return isReplayAllowed;
    }

    public void setReplayAllowed(boolean replayAllowed) {
        isReplayAllowed = replayAllowed;
    }

    /**
     * Only reports the flag given to setHasAdditionalAnswer; it is not derived from the response
     * count.
     */
    public boolean hasAdditionalAnswer() {
        return hasAdditionalAnswer;
    }

    public void setHasAdditionalAnswer(boolean hasAdditionalAnswer) {
        this.hasAdditionalAnswer = hasAdditionalAnswer;
    }

    public String getRejectedDoubtResolutionStatus() {
        return rejectedDoubtResolutionStatus;
    }

    public void setRejectedDoubtResolutionStatus(String rejectedDoubtResolutionStatus) {
        this.rejectedDoubtResolutionStatus = rejectedDoubtResolutionStatus;
    }

    public String getStudentClass() {
        return studentClass;
    }

    public void setStudentClass(String studentClass) {
        this.studentClass = studentClass;
    }
}

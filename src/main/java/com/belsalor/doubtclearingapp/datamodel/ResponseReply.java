/*
 * Holds one reply: its sequence number, text, time, author, and a list of ReplyAttachment created
 * on the first addAttachment call. Until then getAttachmentCount returns 0 and getAttachmentAt
 * returns null. getAttachmentAt also returns null for any index outside 0 to size minus one.
 */
package com.belsalor.doubtclearingapp.datamodel;

import java.util.ArrayList;

public class ResponseReply {
    private int replySeq;
    private String replyText;
    /**
     * The reply time is stored as text exactly as set; it is never parsed here.
     */
    private String replyOn_ddMMyyyyhhmma;
    private ArrayList<ReplyAttachment> replyAttachmentList;
    private String replyBy;

    public int getReplySeq() {
        return replySeq;
    }

    public void setReplySeq(int replySeq) {
        this.replySeq = replySeq;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getReplyOn_ddMMyyyyhhmma() {
        return replyOn_ddMMyyyyhhmma;
    }

    public void setReplyOn_ddMMyyyyhhmma(String replyOn_ddMMyyyyhhmma) {
        this.replyOn_ddMMyyyyhhmma = replyOn_ddMMyyyyhhmma;
    }


    /**
     * Appends without a duplicate check, so the same attachment added twice is stored and counted
     * twice.
     */
    public void addAttachment(ReplyAttachment attachment) {
        if (replyAttachmentList == null) {
            replyAttachmentList = new ArrayList<ReplyAttachment>();
        }
        replyAttachmentList.add(attachment);
    }

    public int getAttachmentCount() {
        if (replyAttachmentList == null) {
            return 0;
        } else {
            return replyAttachmentList.size();
        }
    }

    public ReplyAttachment getAttachmentAt(int index) {
        if (replyAttachmentList == null || index < 0 || index >= replyAttachmentList.size()) {
            return null;
        } else {
            return replyAttachmentList.get(index);
        }
    }

    /**
     * ReplyAttachment has no equals override, so only the same object reference is removed, and
     * only its first occurrence; a missing list or no match leaves things unchanged.
     */
    public void removeAttachement(ReplyAttachment attachment) {
        if (replyAttachmentList != null) {
            replyAttachmentList.remove(attachment);
        }
    }

    public String getReplyBy() {
        return replyBy;
    }

    public void setReplyBy(String replyBy) {
        this.replyBy = replyBy;
    }
}

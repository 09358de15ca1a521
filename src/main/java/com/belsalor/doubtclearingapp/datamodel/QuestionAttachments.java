package com.belsalor.doubtclearingapp.datamodel;

import android.graphics.Bitmap;

/**
 * An image of a question or of its workout (type "DOUBT" or "WORKOUT"): the server's URL once
 * sent, or the local bitmap before.
 */
public class QuestionAttachments {

    private String attachmentDescription;
    private String attachmentUrl;
    private String attachmentType;
    private Bitmap attachmentLocalBitmap;

    public String getAttachmentDescription() {
        return attachmentDescription;
    }

    public void setAttachmentDescription(String attachmentDescription) {
        this.attachmentDescription = attachmentDescription;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public Bitmap getAttachmentLocalBitmap() {
        return attachmentLocalBitmap;
    }

    public void setAttachmentLocalBitmap(Bitmap attachmentLocalBitmap) {
        this.attachmentLocalBitmap = attachmentLocalBitmap;
    }
}

/*
 * Describes one file attached to a reply: a sequence number, a path, a description and an optional
 * in-memory Android Bitmap, each read and written through plain accessors with no checks.
 */
package com.belsalor.doubtclearingapp.datamodel;

import android.graphics.Bitmap;

public class ReplyAttachment {
    private int attachmentSeq;
    private String attachmentPath;
    private String attachmentDesc;
    /**
     * Kept in memory next to the path; nothing here links the two, so either one can be null while
     * the other is set.
     */
    private Bitmap attachmentLocalBitmap;

    public int getAttachmentSeq() {
        return attachmentSeq;
    }

    public void setAttachmentSeq(int attachmentSeq) {
        this.attachmentSeq = attachmentSeq;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getAttachmentDesc() {
        return attachmentDesc;
    }

    public void setAttachmentDesc(String attachmentDesc) {
        this.attachmentDesc = attachmentDesc;
    }

    public Bitmap getAttachmentLocalBitmap() {
        return attachmentLocalBitmap;
    }

    public void setAttachmentLocalBitmap(Bitmap attachmentLocalBitmap) {
        this.attachmentLocalBitmap = attachmentLocalBitmap;
    }
}

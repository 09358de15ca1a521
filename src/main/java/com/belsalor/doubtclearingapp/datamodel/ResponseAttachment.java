/*
 * Describes one file attached to a response: a sequence number, a path, a description and an
 * optional in-memory Android Bitmap, read and written through plain accessors that do no
 * validation.
 */
package com.belsalor.doubtclearingapp.datamodel;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Represents an attachment of a response
 */

public class ResponseAttachment {
    private int attachmentSeq;
    private String attachmentPath;
    private String attachmentDesc;
    /**
     * Kept in memory alongside the path; nothing here ties the two together, so either one may be
     * null while the other is set.
     */
    private Bitmap attachmentLocalBitmap;
    private Uri attachmentLocalUri;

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

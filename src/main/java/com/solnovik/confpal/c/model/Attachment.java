/*
 * Plain bean for one file of an attachment list: its own id comes from BaseBean, and
 * attachmentlistId ties it to the list it belongs to.
 */
package com.solnovik.confpal.c.model;

/**
 * A file of an attachment list (table attachment), e.g. a product document.
 */
public class Attachment extends BaseBean {
    private static final long serialVersionUID = 1739443552384596695L;

    private int attachmentlistId;
    private String description;
    /**
     * fileName and filePath are stored separately, and neither is derived from the other here.
     */
    private String fileName;
    private String filePath;
    /**
     * Stored as given; this class applies no unit and no range check to the size.
     */
    private int fileSize;
    /**
     * Kept as the raw string and never parsed here.
     */
    private String uploadTime;

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}

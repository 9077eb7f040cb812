/*
 * Methods a draft item exposes: title, local and web thumbnails, local id, an upload-failure flag
 * and a settable modify time.
 */
package com.cyveren.bean;

public interface DraftBean {
    boolean uploadFailed();

    String getTitle();

    String getLocalThumbImage();

    String getWebThumbImage();

    long getLocalId();

    String getModifyTime();

    void setModifyTime(String modifyTime);
}

/*
 * Pairs a title string with a MessageInfo.MessageData payload held in the field custom_content.
 * Both are stored as given, with no checks.
 */
package com.norbelia.android.domain;

/**
 * Unlike the other records here, it does not implement Serializable, so Java serialization of an
 * instance fails with NotSerializableException.
 */
public class MessageNotificationInfo {
    private String title;
    private MessageInfo.MessageData custom_content;

    public MessageNotificationInfo(String title, MessageInfo.MessageData custom_content) {
        this.title = title;
        this.custom_content = custom_content;
    }

    @Override
    public String toString() {
        return "MessageNotificationInfo{" +
                "title='" + title + '\'' +
                ", custom_content=" + custom_content +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MessageInfo.MessageData getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(MessageInfo.MessageData custom_content) {
        this.custom_content = custom_content;
    }
}

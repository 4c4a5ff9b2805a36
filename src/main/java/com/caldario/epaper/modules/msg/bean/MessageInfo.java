package com.caldario.epaper.modules.msg.bean;

import java.io.Serializable;

/**
 * One message, or in the message list the newest message of one sender and type with the count of
 * unread ones. Types: 12/14 a marked or commented work, 13 a work the teacher withdrew, 30 a
 * letter from the service (text and picture), others a new work. Dates are in seconds.
 */
public class MessageInfo implements Serializable {
    private long msgId;
    private int msgType;
    private int senderId;
    private String senderName;
    private String title;
    private String msgIntr;
    private long publishDate;
    private int noReadCount;
    private int isRead;
    private Content content;

    public long getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getTitle() {
        return title;
    }

    public String getMsgIntr() {
        return msgIntr;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public int getIsRead() {
        return isRead;
    }

    /** Never null: a message without content gets an empty one. */
    public Content getContent() {
        if (content == null) {
            content = new Content();
        }
        return content;
    }

    /** What the message is about. */
    public static class Content implements Serializable {
        private String wordId;
        private String doWorkId;
        private String workName;
        private long publishDate;
        private long effectiveDate;
        private String content;
        private String imgUrl;

        /** The id of the work ("wordId" as the server names it). */
        public String getWordId() {
            return wordId;
        }

        public String getDoWorkId() {
            return doWorkId;
        }

        public String getWorkName() {
            return workName;
        }

        public long getPublishDate() {
            return publishDate;
        }

        public long getEffectiveDate() {
            return effectiveDate;
        }

        public String getContent() {
            return content;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}

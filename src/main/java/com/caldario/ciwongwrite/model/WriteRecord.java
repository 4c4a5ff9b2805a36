/*
 * Holds one saved page of writing: page number, title, subject, word count, timestamp and text
 * content. Title, subject and word count are readable only, and timestamp writable only, through
 * the shown accessors.
 */
package com.caldario.ciwongwrite.model;

public class WriteRecord {
    private int pageNumber;
    private String title;
    private String subject;
    private int wordCount;
    private long timestamp;
    
    
    public int getPageNumber() {
        return pageNumber;
    }
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
    public String getTitle() {
        return title;
    }
    public String getSubject() {
        return subject;
    }
    public int getWordCount() {
        return wordCount;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    private String content;
    
    
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
}

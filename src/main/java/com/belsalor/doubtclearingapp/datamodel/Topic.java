/*
 * Holds a topic's number and name; the number is fixed once built, since only the name has a
 * setter.
 */
package com.belsalor.doubtclearingapp.datamodel;

/**
 * Holds a topic's sequence number and name.
 */
public class Topic {

    private int topicSeq;
    private String topicName;

    /**
     * Leaves topicSeq at 0 for good, because nothing else assigns it.
     */
    public Topic() {
    }

    public Topic(int topicSeq, String topicName) {
        this.topicSeq = topicSeq;
        this.topicName = topicName;
    }

    public int getTopicSeq() {
        return topicSeq;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
